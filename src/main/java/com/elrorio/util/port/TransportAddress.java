/*
 * Holds a host and port for a transport endpoint, optionally with an already resolved InetAddress.
 * When that address is present, it is preferred over the host name for conversion and comparison.
 * Host and port can be changed through setters, while the InetAddress is set only by the
 * constructors.
 */
package com.elrorio.util.port;

import com.elrorio.util.Marker;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Transport layer address.
 */
@Marker
public class TransportAddress
  implements Serializable
{

  private InetAddress inetAddress;
  private String host;
  private int port;

  public static TransportAddress forUrl(URL url)
  {
    // A URL without an explicit port reports -1, so the protocol's default port, such as 80 for
    // http, is used instead.
    return new TransportAddress(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
  }

  private TransportAddress(InetAddress inetAddress, String host, int port)
  {
    this.inetAddress = inetAddress;
    this.host = host;
    this.port = port;
  }

  public TransportAddress(String host, int port)
  {
    this(null, host, port);
  }

  public TransportAddress(InetAddress inetAddress, int port)
  {
    // A null address leaves the host null too; otherwise the host is the address's textual form.
    this(inetAddress, inetAddress != null ? inetAddress.getHostAddress() : null, port);
  }

  public TransportAddress(InetSocketAddress socketAddress)
  {
    this(socketAddress.getAddress(), socketAddress.getHostName(), socketAddress.getPort());
  }

  public TransportAddress(TransportAddress toClone)
  {
    this(toClone.inetAddress, toClone.host, toClone.port);
  }

  public TransportAddress() { }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * Converts this transport address to the corresponding inet address. If
   * this address was created using a host name then {@link UnknownHostException}
   * will be thrown if the host name cannot be resolved.
   */
  public InetAddress asInetAddress()
    throws UnknownHostException
  {
    // A host given by name is resolved on every call, because the result is never stored in
    // inetAddress.
    return inetAddress != null ? inetAddress : InetAddress.getByName(host);
  }

  public InetSocketAddress asSocketAddress()
  {
    return inetAddress != null ? new InetSocketAddress(inetAddress, port) : new InetSocketAddress(host, port);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TransportAddress that = (TransportAddress)o;

    if (port != that.port) return false;
    // Resolved addresses are compared directly only when both sides have one; otherwise sameHost
    // resolves both host names, which may need a lookup.
    return inetAddress != null && that.inetAddress != null 
      ? inetAddress.equals(that.inetAddress) 
      : AddressUtils.sameHost(host, that.host);

  }

  @Override
  public int hashCode()
  {
    // Hashes the textual address, resolving the host name when needed, so a name and an address
    // that resolve alike hash the same, as equals requires.
    return 31 * (inetAddress != null ? inetAddress.getHostAddress() : AddressUtils.normalizeHost(host)).hashCode() + port;
  }

  @Override
  public String toString()
  {
    return String.format(format, host, port);
  }

  private static final String format = "".intern();
}
