package com.elrorio.util.port;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.Checks;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AddressRange
  implements Serializable
{

  public static final char SEPARATOR = '/';

  /**
   * Factory method for creating address range from an address/mask pair. The
   * range starts at the given address and ends at the address that has all
   * bits after the mask set.
   *
   * @param address the first address of the range
   * @param maskLength the number of bits in the subnet mask. The maximum value is
   * 32 for IPv4 addresses or 128 for IPv6 addresses.
   */
  public static AddressRange of(InetAddress address, int maskLength)
  {
    if (address instanceof Inet4Address) 
    {
      return ofIpv4((Inet4Address)address, maskLength);
    }
    else if (address instanceof Inet6Address) 
    {
      return ofIpv6((Inet6Address)address, maskLength);
    }
    throw new IllegalArgumentException(messages[5] + address.getClass());
  }

  /**
   * Factory method for parsing address range from strings of the form
   * address/maskLength.
   */
  public static AddressRange parse(String addr)
  {
    try 
    {
      int pos = addr.lastIndexOf(SEPARATOR);
      String first = addr.substring(0, pos);
      String last = addr.substring(pos+1);
      return of(InetAddress.getByName(first), Integer.parseInt(last));
    }
    catch(Exception e) 
    {
      throw new IllegalArgumentException(e);
    }
  }

  private static AddressRange ofIpv4(Inet4Address address, int maskLength)
  {
    Checks.checkInRange(maskLength, 0L, 32L, messages[2]);
    try
    {
      ByteCodec codec = new ByteCodec();
      int endInt = codec.readInt(address.getAddress(), 0) | (int) ( 0xFFFFFFFFL >>> maskLength );
      InetAddress end = Inet4Address.getByAddress(codec.writeInt(endInt, new byte[4], 0));
      return new AddressRange(address, end);
    }
    catch(UnknownHostException e) 
    {
      throw new IllegalArgumentException(e);
    }
  }

  private static AddressRange ofIpv6(Inet6Address address, int maskLength)
  {
    Checks.checkInRange(maskLength, 0L, 128L, messages[2]);
    try
    {
      BigInteger endInt = new BigInteger(1, address.getAddress())
                            .or(new BigInteger(messages[4], 16).shiftRight(maskLength));
      // bit 128 makes toByteArray give 17 bytes: a leading 1 and the 16 address bytes
      InetAddress end = Inet6Address.getByAddress(Arrays.copyOfRange(endInt.setBit(128).toByteArray(), 1, 17));
      return new AddressRange(address, end);
    }
    catch(UnknownHostException e) 
    {
      throw new IllegalArgumentException(e);
    }
  }

  public AddressRange(InetAddress start, InetAddress end)
  {
    Checks.checkNotNull(start);
    Checks.checkNotNull(end);
    Checks.checkArgument(start.getClass() == end.getClass(), messages[3]);
    Checks.checkArgument(AddressComparator.isLessThanOrEqual(start, end), messages[3]);
    this.start = start;
    this.end = end;
  }

  public boolean contains(InetAddress address)
  {
    return AddressComparator.isLessThanOrEqual(start, address) &&
           AddressComparator.isLessThanOrEqual(address, end);
  }

  public List<InetAddress> addresses()
    throws UnknownHostException
  {
    List<InetAddress> addrs = new LinkedList<InetAddress>();
    InetAddress cur = start;
    while(AddressComparator.isLessThanOrEqual(cur, end)) 
    {
      addrs.add(cur);
      if (cur.equals(end)) break;
      cur = AddressUtils.nextAddress(cur);
    }
    return addrs;
  }

  @Override
  public String toString()
  {
    return messages[0] + start +
           messages[1] + end +
           '}';
  }

  public final InetAddress start;
  public final InetAddress end;

  private static final String[] messages = { "", "", "", "", "", "" };

}
