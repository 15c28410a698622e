/*
 * Event that carries one received character and reaches listeners through dataReceived; getData
 * returns that same character as a one-character string.
 */
package com.elrorio.inet.ssh;

public class SshDataReceivedEvent extends SshEvent {

    private char dataChar;

    public SshDataReceivedEvent(Ssh ssh, char dataChar) {
        super(ssh);
        this.dataChar = dataChar;
    }

    public String getData() {
        return Character.toString(dataChar);
    }

    public char getDataChar() {
        return dataChar;
    }

    @Override
    public void accept(SshListener listener) {
        listener.dataReceived(this);
    }

}
