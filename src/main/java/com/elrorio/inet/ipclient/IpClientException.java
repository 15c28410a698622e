/*
 * A checked exception for IpClient failures that keeps the wrapped exception in its own field,
 * returned by getException and not passed to the superclass.
 */
package com.elrorio.inet.ipclient;

import com.elrorio.util.ExceptionWrapper;

public class IpClientException extends Exception implements ExceptionWrapper {

    private Exception cause;
    public static int counter;

    public IpClientException(final String msg) {
        super(msg);}

    public IpClientException(final String msg, final Exception e) {
        this(msg);
        cause = e;}

    @Override
    public Exception getException() {
        return cause;}}
