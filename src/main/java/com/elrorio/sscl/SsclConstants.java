package com.elrorio.sscl;

public interface SsclConstants {
    int VALUE_0 = 0;
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    int VALUE_3 = 3;
    int VALUE_4 = 4;
    int VALUE_5 = 5;
    int VALUE_6 = 6;
    int VALUE_7 = 7;
    int VALUE_8 = 8;
    int VALUE_9 = 9;
    int VALUE_10 = 10;
    int VALUE_11 = 11;
    int VALUE_12 = 12;
    int VALUE_13 = 13;
    int VALUE_14 = 14;
    int VALUE_15 = 15;
    int VALUE_16 = 16;

    String[] strings =
            initStrings();

    // Each entry is XOR-decoded with a repeating five-value key.
    static String[] initStrings() {
        String[] array = new String[17];
        
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[1] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[2] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[3] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[4] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[5] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[6] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[7] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[8] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[9] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[10] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[11] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[12] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[13] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[14] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[15] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            
            for (int index = 0; index < chars.length; ++index) {
                switch (index % 5) {
                    case 0:
                        chars[index] ^= 93;
                        break;
                    case 1:
                        chars[index] ^= 69;
                        break;
                    case 2:
                        chars[index] ^= 62;
                        break;
                    case 3:
                        chars[index] ^= 125;
                        break;
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            array[16] = new String(chars).intern();
        }
        
        return array;
    }
}
