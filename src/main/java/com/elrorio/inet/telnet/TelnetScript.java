package com.elrorio.inet.telnet;

import java.io.Serializable;
import java.util.Vector;

/**
 * Maintains an ordered list of telnet tasks.
 * 
*/
public class TelnetScript implements Serializable 
{
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    // Debug messages written around the taskEnd event (index 1 before, index 0 after).
    private static final String[] DEBUG_MESSAGES = { decode(""), decode("") };
    
    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    /*
    Objects
    */
    
    TelnetTask firstTask=null;
    TelnetTask lastTask=null;
    Telnet telnet=null;
    private String terminator;
    private transient Vector listeners = new Vector();

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public TelnetScript(Telnet telnet){
        this.telnet=telnet;
    }

    public TelnetScript(Telnet telnet, String terminator)
    {
        this(telnet);
        this.terminator=terminator;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Returns true if the task list is empty.
     * 
     * @return true if the task list is empty.
     */
    public boolean isEmpty(){
        return firstTask==null;
    }
    
    /**
     * Empties the task list.
     */
    public void clear(){
        firstTask=null;
        lastTask=null;
        
    }
    
    /**
     * Adds given task to the end of the task list.
     * 
     * @param task task to add to task list.
     */
    public synchronized void addTask(TelnetTask task){
        task.setScript(this);
        if(terminator!=null)task.setTerminator(terminator);

        if (isEmpty())
        {
            firstTask = task;
            lastTask = firstTask;
            firstTask.setStatus(1);
            telnet.addTelnetListener(firstTask);
            if(firstTask.getStartPrompt() == null)firstTask.execute();
        }
        else
        {
            task.previousTask = lastTask;
            task.nextTask = null;
            lastTask = task;
            lastTask.previousTask.nextTask = lastTask;
            if( (lastTask.previousTask).isComplete())
            {
                lastTask.setStatus(1);
                telnet.addTelnetListener(lastTask); 
                if(lastTask.getStartPrompt() == null)lastTask.execute();
            }
        }
    }

    /**
     * Returns given task from the task list, if it exists, or null if it does not.
     * 
     * @param name ID of task to retrieve from task list.
     * 
     * @return task whose ID matches <code>name</code>, or <code>null</code> if no match is found.
     */
    public synchronized TelnetTask getTask(String name){
        TelnetTask ct;
        TelnetTask t = null;
        for(ct=firstTask;ct!=null;ct=ct.nextTask){
            String n=ct.getName();
            if(n!=null && n.equals(name)){
               t=ct;
               break;
            }
        }
        return t;
    }
    
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new Vector();
    }

    ///////////////////////////////////////////////////////////////////////////
    // TelnetScriptListener part
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Register given listener to receive telnet script events.
     * 
     * @param l TelnetScriptListener to add to list of listeners.
     */
    public synchronized  void addTelnetScriptListener(TelnetScriptListener l) {
        listeners.addElement(l);
    }

    /**
     * Deregister given listener from receiving telnet script events.
     *  
     * @param l listener to remove from list of listeners.
     */
    public synchronized void removeTelnetScriptListener(TelnetScriptListener l) {
        if(listeners.contains(l)){
            listeners.removeElement(l);
        }
    }

    /**
     * Fires taskStart event.
     * 
     * @param task telnet task involved in event.
     */
    protected void fireTaskStart(TelnetTask task){
        Vector list = new Vector();
        TelnetTaskStartEvent event = new TelnetTaskStartEvent(this,task);
        synchronized(this){
            list = (Vector) listeners.clone();
        }
        for(int i=0; i<list.size(); i++) {
            ((TelnetScriptListener)list.elementAt(i)).taskStart(event);
        }
    }

    /**
     * Fires taskTimeout event.
     * 
     * @param task telnet task involved in event.
     */
    protected void fireTaskTimeout(TelnetTask task){
        Vector list = new Vector();
        TelnetTaskTimeoutEvent event = new TelnetTaskTimeoutEvent(this,task);
        synchronized(this){
            list = (Vector) listeners.clone();
        }
        for(int i=0; i<list.size(); i++) {
            ((TelnetScriptListener)list.elementAt(i)).taskTimeout(event);
        }
    }

    /**
     * Fires taskEnd event.
     * 
     * @param task telnet task involved in event.
     */
    protected void fireTaskEnd(TelnetTask task){
        telnet.debug(DEBUG_MESSAGES[1]);
        Vector list = new Vector();
        TelnetTaskEndEvent event = new TelnetTaskEndEvent(this,task);
        synchronized(this){
            list = (Vector) listeners.clone();
        }
        for(int i=0; i<list.size(); i++) {
            ((TelnetScriptListener)list.elementAt(i)).taskEnd(event);
        }
        telnet.debug(DEBUG_MESSAGES[0]);
    }

    /**
     * Fires taskFailed event.
     * 
     * @param task task involved in event
     * @param e exception involved in event.
     */
    protected void fireTaskFailed(TelnetTask task, Exception e){
        Vector list = new Vector();
        TelnetTaskFailedEvent event = new TelnetTaskFailedEvent(this,task,e);
        synchronized(this){
            list = (Vector) listeners.clone();
        }
        for(int i=0; i<list.size(); i++) {
            ((TelnetScriptListener)list.elementAt(i)).taskFailed(event);
        }
    }

    /**
     * Returns true if all tasks in script are completed, false otherwise.
     * 
     * @return true if all tasks in script are completed, false otherwise.
     */
    public boolean isComplete(){
        synchronized(this){
            if(lastTask==null)return true;
            else{
                return lastTask.isComplete();
            }
        }
    }

    /**
     * Decodes an obfuscated string literal with a repeating five-value XOR key.
     */
    private static String decode(String encoded){
        char[] chars = encoded.toCharArray();
        for(int i=0; i<chars.length; i++){
            int key;
            switch(i % 5){
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
