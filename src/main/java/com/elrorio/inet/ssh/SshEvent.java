/*
 * Base for events whose source is an Ssh; each subclass's accept calls the matching SshListener
 * method.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public abstract class SshEvent extends EventObject {

    public static int controlFlag;
    
    protected SshEvent(Ssh ssh) {
        super(ssh);
    }
    
    public abstract void accept(SshListener listener);
    
}
