/*
 * Maps string aliases to public key records in a map that callers can pass in, swap, or reach
 * directly through getEntries. The default and copying constructors create a LinkedHashMap, so
 * aliases are listed in the order they were first added. The copy gets its own map but keeps the
 * same record objects.
 */
package com.elrorio.util.keys;

import static com.elrorio.util.Preconditions.checkArgument;
import static com.elrorio.util.Preconditions.checkNotNull;

import java.util.Arrays;
import com.elrorio.util.PublicApi;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@PublicApi
public class PublicKeyMap {

    /**
     * Kept non-null by the constructor and by setEntries. getEntries returns this same map, not a
     * copy.
     */
    private Map<String, PublicKeyRecord> entries;

    private static final String[] TEXTS = { decode(""), decode("") };

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PublicKeyMap(Map<String, PublicKeyRecord> entries) {
        checkNotNull(entries);

        this.entries = entries;
    }

    public PublicKeyMap(PublicKeyMap other) {
        this(new LinkedHashMap<>(other.entries));
    }

    public PublicKeyMap() {
        this(new LinkedHashMap<>());
    }

    public Map<String, PublicKeyRecord> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, PublicKeyRecord> entries) {
        checkNotNull(entries);

        this.entries = entries;
    }

    /**
     * Builds a new array on each call, which is empty when there are no entries.
     */
    public String[] getAliases() {
        Collection<String> aliases = entries.keySet();

        return aliases.toArray(new String[aliases.size()]);
    }

    public boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * A missing alias fails the argument check instead of giving null, so use contains first when
     * absence is possible.
     */
    public PublicKeyRecord get(String alias) {
        checkArgument(contains(alias), TEXTS[0]);

        return entries.get(alias);
    }

    /**
     * A null alias or value is rejected, and an existing alias has its record replaced.
     */
    public void set(String alias, PublicKeyRecord value) {
        checkNotNull(alias);
        checkNotNull(value);

        entries.put(alias, value);
    }

    /**
     * Removing an absent alias has no effect.
     */
    public void remove(String alias) {
        entries.remove(alias);
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    @Override
    public String toString() {
        // Only the aliases are printed, so no key details appear in the text.
        return TEXTS[1] + Arrays.toString(getAliases()) + '}';
    }

}
