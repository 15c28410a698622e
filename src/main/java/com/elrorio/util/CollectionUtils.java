/*
 * Static helpers: flatten concatenates arrays into one new list, and newMap returns an empty
 * HashMap.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** All elements of the arrays, in order. */
    public static <T> Collection<T> flatten(T[][] arrays) {
        List<T> result = new ArrayList<T>();
        // Keeps array order, then element order: {{a,b},{c}} gives [a,b,c], and empty inner arrays
        // add nothing.
        for (T[] array : arrays) {
            result.addAll(Arrays.asList(array));
        }
        return result;
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }
}
