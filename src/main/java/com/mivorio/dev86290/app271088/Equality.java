package com.mivorio.dev86290.app271088;

/**
 * Helper util for writing equals methods.
 */
public final class Equality {
    /**
     * Equivalent to obj0.equals(obj1), but handles null-checking
     *
     * @return true <==> obj0 and obj1 are both null or obj0.equals(obj1)
     */
    public static boolean isEqual(Object obj0, Object obj1) {
        // Two nulls are equal, and a null never equals a non-null value.
        if (obj0 == null) {
            return obj1 == null;
        } else {
            return obj0.equals(obj1);
        }
    }

    public static boolean isEqualLong(long lhs, long rhs) {
        return (lhs == rhs);
    }
}
