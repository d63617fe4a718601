package com.mivorio.dev86290.app271088;

import java.lang.reflect.Array;

/**
 * Helper util to support implementation of hashCode methods.
 */
public final class HashCodes {
    /**
     * Combine hash with a new hash code
     * @param hash the hash to combine
     * @param n the object whose hash code is combined; arrays are combined element by element
     * @return the combined hash
     */
    public static int combineHash(int hash, Object n) {
        // Null adds 0 after multiplying by 37. Arrays, nested ones included, are folded element by
        // element, so equal contents hash alike. An empty array leaves hash unchanged.
        if (n == null) {
            return hash * 37 + 0;
        } else {
            if (n.getClass().isArray()) {
                int length = Array.getLength(n);
                for (int i = 0; i < length; i++) {
                    hash = combineHash(hash, Array.get(n, i));
                }
                return hash;
            }
            return (n.hashCode() + (hash * 37));
        }
    }
}
