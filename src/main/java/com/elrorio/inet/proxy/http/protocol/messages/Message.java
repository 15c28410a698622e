/*
 * Abstract base for the connect request and response above, carrying one static counter that every
 * subclass reads and updates.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

public abstract class Message{

    public static int counter;
}
