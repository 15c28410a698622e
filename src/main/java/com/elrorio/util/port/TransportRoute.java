package com.elrorio.util.port;

import com.elrorio.util.Checks;
import com.elrorio.util.TimeInterval;

/**
 * Transport layer route from a local to a remote address.
 */
public class TransportRoute
{

  private TransportAddress local;
  private TransportAddress remote;
  private long timeout;

  public TransportRoute(TransportAddress local, TransportAddress remote, long timeout)
  {
    this.local = local;
    Checks.checkNotNull(remote);
    this.remote = remote;
    Checks.checkNotLessThan(timeout, 0L, messages[4]);
    this.timeout = timeout;
  }

  public TransportRoute(TransportAddress local, TransportAddress remote, TimeInterval timeout)
  {
    this(local, remote, timeout.toMillis());
  }

  public TransportRoute(TransportAddress remote, long timeout)
  {
    this(null, remote, timeout);
  }

  public TransportRoute(TransportAddress remote, TimeInterval timeout)
  {
    this(remote, timeout.toMillis());
  }

  public TransportRoute() { }

  public TransportAddress getLocal()
  {
    return local;
  }

  public void setLocal(TransportAddress local)
  {
    this.local = local;
  }

  public TransportAddress getRemote()
  {
    return remote;
  }

  public void setRemote(TransportAddress remote)
  {
    Checks.checkNotNull(remote);
    this.remote = remote;
  }

  public long getTimeout()
  {
    return timeout;
  }

  public void setTimeout(long timeout)
  {
    Checks.checkNotLessThan(timeout, 0L, messages[4]);
    this.timeout = timeout;
  }

  /**
   * Returns the {@link #timeout timeout}, if the {@link #timeout} is
   * greater than zero, otherwise it returns the specified default.
   *
   * @param defaultTimeout value to return if the {@link #timeout} is not
   * greater than zero.
   */
  public long timeoutOrDefault(long defaultTimeout)
  {
    Checks.checkGreaterThan(defaultTimeout, 0L, messages[0]);
    return timeout > 0 ? timeout : defaultTimeout;
  }

  /**
   * Note: equality of transport routes is determined based to the equality of
   * their remote endpoints.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TransportRoute that = (TransportRoute)o;
    return remote.equals(that.remote);
  }

  @Override
  public int hashCode()
  {
    return remote.hashCode();
  }

  @Override
  public String toString()
  {
    return messages[3] + local + messages[1] + remote + messages[2] + timeout + "";
  }

  private static final String[] messages = { "", "", "", "", "" };

}
