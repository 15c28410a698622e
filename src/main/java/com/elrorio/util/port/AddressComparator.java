/*
 * Orders InetAddress values by their raw bytes, read as unsigned numbers, so IPv4 and IPv6
 * addresses can be sorted and range-checked. The static helpers and compare all go through
 * compareAddresses.
 */
package com.elrorio.util.port;

import java.net.InetAddress;
import java.util.Comparator;

public class AddressComparator
  implements Comparator<InetAddress>
{

  public static int compareAddresses(InetAddress address1, InetAddress address2)
  {
    byte[] thisAddress = address1.getAddress();
    byte[] otherAddress = address2.getAddress();

    // Length is checked first, so a 4-byte IPv4 address always sorts before a 16-byte IPv6
    // address, whatever their values.
    if (thisAddress.length < otherAddress.length)
      return -1;
    if (thisAddress.length > otherAddress.length)
      return 1;

    for (int i=0; i < thisAddress.length; i++)
    {
      // Masking with 0xff reads each byte as unsigned, so 200 (stored as -56) ranks above 10.
      int thisByte = thisAddress[i] & 0xff;
      int otherByte = otherAddress[i] & 0xff;
      if (thisByte != otherByte)
        return thisByte < otherByte ? -1 : 1;
    }
    return 0;
  }

  public static boolean isLessThanOrEqual(InetAddress address1, InetAddress address2)
  {
    return compareAddresses(address1, address2) <= 0;
  }

  public static boolean isGreaterThanOrEqual(InetAddress address1, InetAddress address2)
  {
    return compareAddresses(address1, address2) >= 0;
  }

  @Override
  public int compare(InetAddress o1, InetAddress o2)
  {
    return compareAddresses(o1, o2);
  }

}
