package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Receives {@link SshScriptEvent}s; no script event is defined yet, so it has no methods.
 */
public interface SshScriptListener extends EventListener {
}
