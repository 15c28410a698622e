package com.elrorio.inet.util;

/**
 * Simple implementation the Base64 encoding and decoding algorithms.
 */
public class Base64
implements Codec {
   //~ Instance/static variables

   private static final String[] strings;

   private static char[] encodeTable;
   private static byte[] decodeTable;

   int lineLength = 72;

   //~ Methods

   /**
    * Encodes a byte array into an encoded char array, inserting CR LF
    * after every line length characters.
    *
    * @param       data  the bytes to encode.
    * @return character array representation of encoded data.
    */
   @Override
   public char[] encode(byte[] data) {
      char[] out = new char[((data.length + 2) / 3) * 6];
      int cols = 0;
      int j = 0;
      for (int i = 0; i < data.length; i += 3) {
         boolean quad = false;
         boolean trip = false;
         int val = (0xFF & ((int) data[i])) << 8;
         if (i + 1 < data.length) {
            val |= 0xFF & ((int) data[i + 1]);
            trip = true;
         }
         val <<= 8;
         if (i + 2 < data.length) {
            val |= 0xFF & data[i + 2];
            quad = true;
         }

         // index 64 of the table is the padding character
         out[j + 3] = encodeTable[quad ? (val & 0x3F) : 64];
         val >>= 6;
         out[j + 2] = encodeTable[trip ? (val & 0x3F) : 64];
         val >>= 6;
         out[j + 1] = encodeTable[val & 0x3F];
         val >>= 6;
         out[j + 0] = encodeTable[val & 0x3F];
         cols += 4;
         if (cols == lineLength) {
            out[j + 4] = '\r';
            out[j + 5] = '\n';
            j += 2;
            cols = 0;
         }
         j += 4;
      }

      char[] reval = new char[j];
      System.arraycopy(out, 0, reval, 0, j);
      return reval;
   }

   /**
    * Decodes an encoded char array into a byte array, skipping characters
    * that are not part of the encoding alphabet.
    *
    * @param       data  the characters to decode
    * @return an byte array representation of the decoded data
    * @exception Error if the number of decoded bytes does not match
    * the expected length
    */
   @Override
   public byte[] decode(char[] data) {
      int len = data.length;
      for (int i = 0; (i < data.length); i++) {
         if (((data[i] > 255) ? -1 : decodeTable[data[i]]) < 0) {
            len--;
         }
      }

      /*
       * real length is length without characters outside the alphabet
       */
      int size = (len / 4) * 3;
      if ((len % 4) == 3) {
         size += 2;
      }
      if ((len % 4) == 2) {
         size += 1;
      }
      byte[] out = new byte[size];

      int b = 0;
      int shift = 0;
      int j = 0;
      for (int i = 0; i < data.length; i++) {
         int c = ((data[i] > 255) ? -1 : decodeTable[data[i]]);
         if (c < 0) {
            continue;
         }
         b <<= 6;
         shift += 6;
         b |= c;
         if (shift >= 8) {
            shift -= 8;
            out[j++] = (byte) ((b >> shift) & 0xFF);
         }
      }
      if (j != out.length) {
         throw new Error(strings[1] + j + strings[0] + out.length + "");
      }
      return out;
   }

   static
   {
      String[] string_array = new String[2];
      string_array[0] = decipher(toCipherChars(""));
      string_array[1] = decipher(toCipherChars(""));
      strings = string_array;
      encodeTable = decipher(toCipherChars("")).toCharArray();
      decodeTable = new byte[256];
      for (int i = 0; (i < 256); i++) {
         decodeTable[i] = -1;
      }
      for (int i = 65; (i <= 90); i++) {
         decodeTable[i] = (byte) (i - 65);
      }
      for (int i = 97; (i <= 122); i++) {
         decodeTable[i] = (byte) (26 + i - 97);
      }
      for (int i = 48; (i <= 57); i++) {
         decodeTable[i] = (byte) (52 + i - 48);
      }
      decodeTable[43] = 62;
      decodeTable[47] = 63;
   }

   private static char[] toCipherChars(String v) {
      char[] chars = v.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= '\u000f';
      }
      return chars;
   }

   private static String decipher(char[] chars) {
      for (int index = 0; (index < chars.length); index++) {
         char currentChar = chars[ index];
         int key;
         switch (index % 5) {
            case 0:
               key = 123;
               break;
            case 1:
               key = 65;
               break;
            case 2:
               key = 81;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 15;
               break;
         }
         chars[ index] = (char) (currentChar ^ key);
      }
      return (new String (chars)).intern();
   }

   public void setLineLength(int v) {
      lineLength = v;
   }

   public int getLineLength() {
      return lineLength;
   }
}
