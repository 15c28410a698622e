/*
 * Compares host names by the addresses they resolve to, falling back to case-insensitive text when
 * resolution throws. It also steps and expands addresses: nextAddress adds one with carry, and
 * resolveAll turns an IPv4 CIDR block into its address list through toInetAddress. The static
 * initializer builds the CIDR pattern and the mismatch message once through unmaskString, so both
 * exist before any resolveAll call.
 */
package com.elrorio.util.port;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressUtils
{

  private static final Pattern cidrPattern;
  
  public static boolean sameHost(String host1, String host2)
  {
    try
    {
      InetAddress inetHost1 = InetAddress.getByName(host1);
      InetAddress inetHost2 = InetAddress.getByName(host2);
      return inetHost1.equals(inetHost2);
    }
    catch (Throwable e)
    {
      // Any failure, including an unresolvable name, falls back to a text match ignoring case, and
      // a null host1 never matches.
      return host1 != null && host1.equalsIgnoreCase(host2);
    }
  }

  public static boolean sameHostAndPort(String host1, int port1, String host2, int port2)
  {
    return port1 == port2 && sameHost(host1, host2);
  }

  public static boolean sameEndpoint(TransportAddress thisAddr, TransportAddress thatAddr)
  {
    return thisAddr.getPort() == thatAddr.getPort() 
      &&   sameHost(thisAddr.getHost(), thatAddr.getHost());
  }

  public static InetAddress nextAddress(InetAddress address)
    throws UnknownHostException
  {
    byte[] bytes = address.getAddress();
    int i;
    for (i = bytes.length-1; i >= 0; i--)
    {
      if ((bytes[i] & 0xff) == 255)
      {
        bytes[i] = 0;
      }
      else
      {
        break;
      }
    }
    // Every byte was 255, so there is no next address and the exception reports the overflow.
    if (i < 0)
    {
      throw new UnknownHostException();
    }

    bytes[i] += 1;
    return InetAddress.getByAddress(bytes);
  }

  /**
   * Resolves the provided host to an InetAddress array. A host in IPv4 CIDR
   * notation yields every address of the block, in ascending order.
   */
  public static InetAddress[] resolveAll(String host) throws UnknownHostException
  {
    Matcher m = cidrPattern.matcher(host);
    if (m.matches())
    {
      // Groups 1 to 4 are read as the octets and group 5 as the mask length, and each octet keeps
      // only its low 8 bits.
      int a = Integer.parseInt(m.group(1)) & 0xff;
      int b = Integer.parseInt( m.group( 2 ) ) & 0xff;
      int c = Integer.parseInt( m.group( 3 ) ) & 0xff;
      int d = Integer.parseInt( m.group( 4 ) ) & 0xff;
      int start = ( a << 24 ) | ( b << 16 ) | ( c << 8 ) | d;
      int mask = Integer.parseInt( m.group( 5 ) );
      
      if ( ( start & (0xffffffff << ( 32 - mask ) ) ) != start )
        throw new IllegalArgumentException( mismatchMessage );
      
      int addrCount = 1 << ( 32 - mask );
      InetAddress[] addrs = new InetAddress[ addrCount ];
      for ( int i= 0; i < addrCount; i++ )
      {
        addrs[ i ] = toInetAddress( start );
        start += 1;
      }
      return addrs;
    }
    else
    {
      return new InetAddress[] { InetAddress.getByName( host ) };
    }
  }

  public static InetAddress toInetAddress(int ip) throws UnknownHostException
  {
    byte[] rawIp = new byte[4];
    // Splits the int into four bytes, most significant first, so 0x0A000001 becomes 10.0.0.1.
    rawIp[0] = ( byte ) ( ip >>> 24 & 0xFF );
    rawIp[1] = ( byte ) ( ip >>> 16 & 0xFF );
    rawIp[2] = ( byte ) ( ip >>> 8 & 0xFF );
    rawIp[3] = ( byte ) ( ip & 0xFF );
    return InetAddress.getByAddress( rawIp );
  }

	/**
   * Returns the textual IP address that the given host resolves to.
   *
   * @return The resolved host address, or the initial host name if it
   * cannot be resolved.
	 */
  public static String normalizeHost(final String host)
	{
    try
    {
      return InetAddress.getByName(host).getHostAddress();
  	}
    catch (Throwable e)
    {
      return host;
    }
  }

  private AddressUtils() { }

  private static final String mismatchMessage;

  static
  {
    mismatchMessage = unmaskString(toMaskedChars(""));
    cidrPattern = Pattern.compile(unmaskString(toMaskedChars("")));
  }

  // A one-character string carries an extra mask on its character.
  private static char[] toMaskedChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x7A;
    return chars;
  }

  private static String unmaskString(char[] maskedChars)
  {
    char[] chars = new char[maskedChars.length];
    char[] src = maskedChars;
    for (int i=0; i < src.length; i++)
    {
      char from = src[i];
      // Each character is XORed with one of five keys chosen by its index modulo 5, and the
      // resulting string is interned.
      switch (i % 5)
      {
        case 0: 
          from ^= 0x36;
          break;
        case 1: 
          from ^= 0x79;
          break;
        case 2: 
          from ^= 0x32;
          break;
        case 3: 
          from ^= 0x55;
          break;
        default: 
          from ^= 0x7A;
          break;
      }
      chars[i] = from;
    }
    return new String(chars).intern();
  }

}
