/*
 * Builds one shared table of 34 strings and declares int indices into it. The field strings is
 * filled once, when the interface initializes, by a single call to buildStrings. That method runs
 * one block per slot, 0 to 33 in order. Each block copies a literal into a char array and XORs
 * every character in place with a key chosen by its position modulo 5 from the cycle 59, 106, 118,
 * 59, 82. It then interns the result and stores it at the block's slot. Every int constant
 * declared here lies in 0..33, so each addresses an entry that buildStrings assigns.
 */
package com.elrorio.sscl;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing; a class implementing StringTable can also use these names
 * without qualifying them.
 */
public interface StringTable {
    /**
     * Index 0 of strings; zeroAlias further down holds the same value, so both names reach the
     * same entry.
     */
    public static final int zeroSlot = 0;
    /**
     * The named indices are not contiguous: across this interface only 0 to 3, 9 to 11 and 27 to
     * 33 have constants, so no name here reaches slots 4 to 8 or 12 to 26.
     */
    public static final int nineSlot = 9;
    public static final int tenSlot = 10;
    public static final int elevenSlot = 11;
    /**
     * twentySevenSlot through thirtyThreeSlot are seven consecutive indices, 27 to 33; 33 is the
     * last valid index of the 34-entry array, so a constant above it would throw
     * ArrayIndexOutOfBoundsException when used on strings.
     */
    public static final int twentySevenSlot = 27;
    public static final int twentyEightSlot = 28;
    public static final int twentyNineSlot = 29;
    public static final int thirtySlot = 30;
    public static final int thirtyOneSlot = 31;
    public static final int thirtyTwoSlot = 32;
    public static final int thirtyThreeSlot = 33;
    /**
     * Same value as zeroSlot, so strings[zeroAlias] and strings[zeroSlot] are the same element.
     */
    public static final int zeroAlias = 0;
    /**
     * oneSlot, twoSlot and threeSlot index the entries written by the second, third and fourth
     * blocks of buildStrings.
     */
    public static final int oneSlot = 1;
    public static final int twoSlot = 2;
    public static final int threeSlot = 3;
    /**
     * As a non-constant field, this is set when the interface initializes, which Java triggers on
     * first access to such a field; reading the int constants above does not, since they are
     * compile-time constants inlined by the compiler. If buildStrings threw here, initialization
     * would fail with ExceptionInInitializerError and later uses would get NoClassDefFoundError.
     * final fixes only the reference, so the array's elements can still be reassigned.
     */
    public static final String[] strings = StringTable.buildStrings();

    // Decodes each entry by XOR with a key that repeats every five characters.
    public static String[] buildStrings() {
        // Size 34 matches the 34 blocks below, one per slot 0 to 33; every int constant in this
        // interface relies on that size to stay in range.
        String[] decoded = new String[34];
        // Left unassigned here; because the switch has a default branch, the compiler sees key as
        // definitely assigned before each XOR reads it.
        int key;
        // Target index of the current block; each block writes decoded[slot] only after its loop,
        // and the following block moves slot on before its own store.
        int slot = 0;
        // toCharArray returns a newly allocated array, so the in-place XOR below alters only this
        // copy and never the string literal itself.
        char[] encoded = "".toCharArray();
        // length is read once per block; the loop visits positions 0 to length-1, so each stored
        // entry has exactly as many characters as its encoded literal, and a literal of length 0
        // skips the loop and yields a string of length 0.
        int length = encoded.length;
        int index = 0;
        // chars refers to the same array as encoded, not a copy, so the XOR writes through chars
        // are what new String(chars) reads after the loop.
        char[] chars = encoded;
        while (length > index) {
            int pos = index;
            // The key repeats with period 5: index 7 gives 7 % 5 = 2 and key 118, index 10 gives 0
            // and key 59, and index 13 gives 3 and key 59 again, since positions 0 and 3 of each
            // group of five share a key.
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                // Covers index % 5 == 4, the only value left because index starts at 0 and only
                // grows; for index 9, 9 % 5 = 4 selects 82.
                default: {
                    key = 82;
                }
            }
            // XOR is its own inverse, so applying the same key twice restores the input: 'A' is
            // 65, 65 ^ 59 = 122, which is 'z', and 122 ^ 59 = 65. The cast is needed because ^ on
            // two char operands yields an int.
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        // new String(chars) copies the array, and intern() returns the single pooled instance for
        // that content, so equal decoded entries in different slots share one object and ==
        // between them holds.
        String tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // slot must advance before the next store; left at 0, the following block would overwrite
        // entry 0 and entry 1 would stay null.
        slot = 1;
        encoded = "".toCharArray();
        length = encoded.length;
        // Resetting index to 0 restarts the key cycle at 59 for every entry; without it the loop
        // would start where the previous entry ended, skip characters, and use keys shifted by
        // that entry's length.
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            // Identical to the first block's switch; because each block carries its own copy,
            // changing a key in one block changes only that slot's result, while the other blocks
            // keep their schedule.
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            // Worked schedule for a six-character entry: positions 0 to 5 use keys 59, 106, 118,
            // 59, 82, 59, the sixth wrapping back to the start because 5 % 5 = 0.
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        // Stores into slot 1, the entry read through oneSlot.
        decoded[slot] = tmp;
        // Slot 2 is the entry read through twoSlot.
        slot = 2;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        // intern runs once per slot, during initialization only; lookups through strings
        // afterwards are plain array reads with no decoding.
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 3 is the last of the low run named by threeSlot; the blocks for slots 4 to 8 that
        // follow have no constant here naming them.
        slot = 3;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            // Each position's key depends only on its index within the current entry, not on the
            // slot, so identical encoded literals in two different blocks decode to identical
            // strings.
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Each block is self-contained apart from slot and the reused locals, so blocks could be
        // reordered only if each kept its own slot assignment, or entries would land at the wrong
        // index.
        slot = 4;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            // Only the low bits the key sets change: since the keys are all below 128, a char's
            // bits above bit 6 pass through unchanged, so a character above 127 stays above 127
            // after the XOR.
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 5;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        // Reuses tmp from the first block; it holds only the latest entry, and the array element,
        // not tmp, keeps each result alive.
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 6;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // The loop test length > index equals index < length, so an index equal to length is never
        // written and chars is never indexed out of range.
        slot = 7;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 8 is the last entry in the unnamed 4 to 8 run.
        slot = 8;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 9 begins the entries read through nineSlot, tenSlot and elevenSlot, filled by this
        // block and the next two.
        slot = 9;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            // For index 14, 14 % 5 = 4 falls to default and uses 82; for index 15 the cycle
            // restarts at 59.
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 10;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 11 is elevenSlot's entry; after this block, slots 12 to 26 are filled in turn with
        // no constant in this interface naming them.
        slot = 11;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        // If two slots decode to the same text, intern makes decoded hold the same String instance
        // at both indices.
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 12;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 13;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 14;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Every block assigns its slot before the loop runs, so no path stores an entry at the
        // previous block's index.
        slot = 15;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 16;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 17;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 18;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 19;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        // For index 20, 20 % 5 = 0 selects 59; keys depend on index modulo 5 only, so a long entry
        // reuses the same five keys throughout.
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 20;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 21;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 22;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 23;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 24 and its neighbours in this stretch are written exactly once; no block stores to
        // an index already filled.
        slot = 24;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 25;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        slot = 26;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 27 starts the run read through twentySevenSlot to thirtyThreeSlot, filled by this
        // block and the six after it.
        slot = 27;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 28 is twentyEightSlot's entry.
        slot = 28;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 29 is twentyNineSlot's entry.
        slot = 29;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 30 is thirtySlot's entry.
        slot = 30;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 31 is thirtyOneSlot's entry.
        slot = 31;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 32 is thirtyTwoSlot's entry.
        slot = 32;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        decoded[slot] = tmp;
        // Slot 33 is thirtyThreeSlot's entry and the last index of decoded; a block with slot 34
        // would throw ArrayIndexOutOfBoundsException at the store.
        slot = 33;
        encoded = "".toCharArray();
        length = encoded.length;
        index = 0;
        chars = encoded;
        while (length > index) {
            int pos = index;
            switch (index % 5) {
                case 0: {
                    key = 59;
                    break;
                }
                case 1: {
                    key = 106;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 59;
                    break;
                }
                default: {
                    key = 82;
                }
            }
            chars[pos] = (char)(chars[pos] ^ key);
            ++index;
        }
        tmp = new String(chars).intern();
        // After this store every index from 0 to 33 has been assigned exactly once, so no entry of
        // the returned array is left null.
        decoded[slot] = tmp;
        // Each call builds and returns a new array, separate from the one held in strings; its
        // entries are the same interned instances, so replacing an element of one array does not
        // change the other.
        return decoded;
    }
}
