/*
 * Empty class whose type marks the package-visible constructor of
 * MessageCodec$EntryNotFoundException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

class MessageCodec$1 {
}
