package com.elrorio.inet.ssh;

import com.elrorio.util.Checks;

import java.util.EventObject;

public abstract class SshScriptEvent extends EventObject {

  protected SshTask task;

  protected SshScriptEvent(SshScript script, SshTask task) {
    super(script);
    Checks.checkNotNull(task);
    this.task = task;
  }

  /**
   * Returns the SshTask object for the task associated with this event.
   * @return the task associated with this event
   */
  public SshTask getTask() {
    return task;
  }

  /**
   * Calls the appropriate handler method in the listener.
   * @param listener the SshScriptListener to invoke the handler method on
   */
  public abstract void accept(SshScriptListener listener);

}
