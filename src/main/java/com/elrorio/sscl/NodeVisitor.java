/*
 * Declares one visit method for each kind of script node: the root, blocks, command lists, and the
 * send, wait, read, set, exec, print, connect and disconnect commands. ParseNode.accept takes an
 * implementation of this interface together with an argument.
 */
package com.elrorio.sscl;

/**
 * Every method has the same shape, taking a node and an Object argument and returning an Object,
 * and any of them may throw SSCLException to stop the visit.
 */
interface NodeVisitor {

    public Object visitBlock(Block block, Object arg) throws SSCLException;

    public Object visitScriptRoot(ScriptRoot cmd, Object arg) throws SSCLException;

    public Object visitCommandList(CommandList cmd, Object arg) throws SSCLException;

    public Object visitSendCommand(SendCommand cmd, Object arg) throws SSCLException;

    public Object visitSendRawCommand(SendRawCommand cmd, Object arg) throws SSCLException;

    public Object visitSendNoWaitCommand(SendNoWaitCommand cmd, Object arg) throws SSCLException;

    public Object visitSendWaitCommand(SendWaitCommand cmd, Object arg) throws SSCLException;

    public Object visitWaitCommand(WaitCommand cmd, Object arg) throws SSCLException;

    public Object visitReadPromptCommand(ReadPromptCommand cmd, Object arg) throws SSCLException;

    public Object visitReadPasswordCommand(ReadPasswordCommand cmd, Object arg) throws SSCLException;

    public Object visitSetStringCommand(SetStringCommand cmd, Object arg) throws SSCLException;

    public Object visitSetBooleanCommand(SetBooleanCommand cmd, Object arg) throws SSCLException;

    public Object visitSetIntCommand(SetIntCommand cmd, Object arg) throws SSCLException;

    public Object visitSetValueCommand(SetValueCommand cmd, Object arg) throws SSCLException;

    public Object visitExecCommand(ExecCommand cmd, Object arg) throws SSCLException;

    public Object visitPrintCommand(PrintCommand cmd, Object arg) throws SSCLException;

    public Object visitConnectCommand(ConnectCommand cmd, Object arg) throws SSCLException;

    public Object visitDisconnectCommand(DisconnectCommand cmd, Object arg) throws SSCLException;
}
