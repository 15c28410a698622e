package com.elrorio.inet.ipclientssh;

import java.util.EventListener;

/**
 * Told when both directions of a tunnelled connection have ended.
 */
public interface SshTunnelerConnection$SshServiceEndListener extends EventListener {

    void serviceEnded(SshTunnelerConnection$SshTunnelerEvent event);
}
