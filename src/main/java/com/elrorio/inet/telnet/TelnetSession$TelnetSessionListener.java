/*
 * Ignores every connection and option event and acts only on received text, which goes to the
 * debug output of the session's connection.
 */
package com.elrorio.inet.telnet;

/**
 * Prints the received data to the session's debug stream while debugging is on.
 */
class TelnetSession$TelnetSessionListener implements TelnetListener {

    private TelnetSession session = null;

    public TelnetSession$TelnetSessionListener(TelnetSession owner, TelnetSession session) {
        this.session = session;
    }

    public void connected(TelnetConnectedEvent event) {
    }

    public void disconnected(TelnetDisconnectedEvent event) {
    }

    public void doOption(DoOptionEvent event) {
    }

    public void dontOption(DontOptionEvent event) {
    }

    public void willOption(WillOptionEvent event) {
    }

    public void wontOption(WontOptionEvent event) {
    }

    public void doSubOption(DoSubOptionEvent event) {
    }

    public void dataReceived(TelnetDataReceivedEvent event) {
        // The Telnet is fetched from the session through TelnetSession.accessTelnet on every
        // event.
        Telnet telnet = TelnetSession.accessTelnet(this.session);
        // The debug flag and stream checked here belong to the Telnet, not to any task. The text
        // is printed with print, so no line breaks are added.
        if (telnet.getDebug() && telnet.getDebugStream() != null)
            telnet.getDebugStream().print(event.getData());
    }
}
