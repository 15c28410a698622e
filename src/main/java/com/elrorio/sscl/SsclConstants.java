/*
 * Assigns each kind of script node a fixed integer code from 0 to 16 and builds a table of
 * seventeen strings, one slot per code number. The int fields are compile-time constants, so other
 * code can use them as switch labels or as indexes into strings. initStrings fills the table once,
 * when the interface is initialized. It runs the same five-value XOR loop over each literal, then
 * interns the result before storing it. The array is the only state shared here.
 */
package com.elrorio.sscl;

public interface SsclConstants {
    /**
     * The codes are dense and start at zero, so the highest code, 16, plus one gives the 17 slots
     * allocated in initStrings. Adding a code means growing that array and adding a block.
     */
    int SCRIPT_ROOT = 0;
    int COMMAND_LIST = 1;
    int SEND_COMMAND = 2;
    int SEND_RAW_COMMAND = 3;
    int SEND_NO_WAIT_COMMAND = 4;
    int SEND_WAIT_COMMAND = 5;
    int WAIT_COMMAND = 6;
    int READ_PROMPT_COMMAND = 7;
    int READ_PASSWORD_COMMAND = 8;
    int SET_STRING_COMMAND = 9;
    int SET_BOOLEAN_COMMAND = 10;
    int SET_INT_COMMAND = 11;
    int SET_VALUE_COMMAND = 12;
    int EXEC_COMMAND = 13;
    int PRINT_COMMAND = 14;
    int CONNECT_COMMAND = 15;
    int DISCONNECT_COMMAND = 16;

    /**
     * Interface fields are implicitly public, static and final, so final fixes only this reference
     * and the elements stay writable. Reading the int constants above does not run this
     * initializer, because compile-time constants are inlined where they are used. The first
     * access to strings does run it.
     */
    String[] strings =
            initStrings();

    // Each entry is XOR-decoded with a repeating five-value key.
    static String[] initStrings() {
        // The size is fixed at 17 to match codes 0 to 16. Each block below writes exactly one
        // slot, indexes 0 through 16 in order, so no slot is left null.
        String[] array = new String[17];
        
        {
            // Each block decodes into a fresh char array, so the loop can XOR elements in place
            // without touching the literal itself.
            char[] chars = "".toCharArray();
            
            // The loop visits every char once, and an input of length n gives an output of length
            // n, since XOR changes values but never the count.
            for (int index = 0; index < chars.length; ++index) {
                // index is never negative, so index % 5 lands in 0 to 4 and the key repeats every
                // five chars. For example, index 7 gives 2 and uses 62, and index 13 gives 3 and
                // uses 125.
                switch (index % 5) {
                    case 0:
                        // The compound assignment casts the int result of the XOR back to char.
                        // Applying the same key value twice restores the original char.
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
                    // default covers remainder 4, the only value left after cases 0 to 3.
                    default:
                        chars[index] ^= 15;
                        break;
                }
            }
            // intern returns the JVM's canonical instance for this content, so equal strings share
            // one object and compare equal with ==.
            array[0] = new String(chars).intern();
        }
        {
            // Slot 1, numerically equal to COMMAND_LIST, repeats the block above with only the
            // destination index changed. The key restarts at 93 for each literal because index
            // begins at 0.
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
            // Slot 2 matches the value of SEND_COMMAND. A char at index 10 would take key 93
            // again, since 10 % 5 is 0.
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
            // Slot 3 lines up with SEND_RAW_COMMAND. The blocks are independent, so reordering
            // them changes nothing as long as each keeps its own array index.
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
            // Slot 4 pairs with SEND_NO_WAIT_COMMAND by number. A char at index 4 or 9 falls to
            // the default branch and uses key 15.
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
            // Slot 5 corresponds numerically to SEND_WAIT_COMMAND. The local chars array is scoped
            // to this brace block, which lets every block reuse the same name.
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
            // Slot 6 has the value of WAIT_COMMAND. A char at index 1, 6 or 11 is XORed with 69.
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
            // Slot 7 shares its number with READ_PROMPT_COMMAND. The text becomes a String only
            // after the loop finishes, so a partly processed value is never stored.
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
            // Slot 8 matches READ_PASSWORD_COMMAND. Key 62 applies at indexes 2, 7 and 12,
            // following the same remainder rule as every block.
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
            // Slot 9 corresponds to SET_STRING_COMMAND by value. Changing a key number in this
            // block alone would alter only the text stored at this slot.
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
            // Slot 10 has the value of SET_BOOLEAN_COMMAND. Index 10 is where the key sequence
            // begins its third cycle.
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
            // Slot 11 lines up with SET_INT_COMMAND. new String(chars) copies the array, so later
            // writes to chars cannot reach the stored string.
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
            // Slot 12 matches SET_VALUE_COMMAND. Every XOR result stays within char range, because
            // both operands fit in 16 bits.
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
            // Slot 13 shares its number with EXEC_COMMAND. A char at index 13 would use key 125,
            // as 13 % 5 is 3.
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
            // Slot 14 pairs with PRINT_COMMAND. A char at index 14 falls to default and key 15,
            // since 14 % 5 is 4.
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
            // Slot 15 matches the value of CONNECT_COMMAND. The five keys are identical in all
            // seventeen blocks, so they form one shared sequence.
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
            // Slot 16 is the last slot, equal to DISCONNECT_COMMAND, the highest code. Writing to
            // index 17 would throw ArrayIndexOutOfBoundsException because the array holds 17
            // entries.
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
        
        // The filled array is returned as is, and the strings field holds this same instance, so
        // every reader sees one shared table.
        return array;
    }
}
