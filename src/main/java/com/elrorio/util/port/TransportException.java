package com.elrorio.util.port;

/**
 * Signals an exceptional condition in the transport layer
 */
public final class TransportException extends Exception
{

  public TransportException(String msg)
  {
    super(msg);
  }

}
