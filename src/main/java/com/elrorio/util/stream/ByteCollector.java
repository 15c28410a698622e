/*
 * Collects written bytes in memory and, on close, passes a copy of them to the target resource
 * through ByteArrayResource.setData.
 */
package com.elrorio.util.stream;

import java.io.ByteArrayOutputStream;

class ByteCollector extends ByteArrayOutputStream {
    final ByteArrayResource target;
    ByteCollector(ByteArrayResource target) {
        this.target = target;
    }
    @Override public void close() {
        ByteArrayResource.setData(target, toByteArray());
    }
}
