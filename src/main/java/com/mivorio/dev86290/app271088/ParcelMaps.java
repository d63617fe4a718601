/*
 * Writes a map of string keys to Parcelable values into a Parcel as a key array followed by a
 * Bundle, and reads them back in that same order. readMap must mirror the layout that writeMap
 * produces.
 */
package com.mivorio.dev86290.app271088;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelMaps {
    private static final String[] EMPTY_STRINGS = new String[0];

    public static Map readMap(Parcel parcel, Class type) {
        Map map = new HashMap();

        if (parcel != null) {
            String[] keys = parcel.createStringArray();
            // The given class's loader is passed so the Bundle can unparcel values of that type.
            Bundle bundle = parcel.readBundle(type.getClassLoader());

            for (String key : keys) {
                // Each value is cast to type, so a stored value of another class throws
                // ClassCastException.
                map.put(key, type.cast(bundle.getParcelable(key)));
            }
        }

        return map;
    }

    public static void writeMap(Map map, Parcel parcel) {
        // A null or empty map still writes an empty array and an empty Bundle, which keeps the
        // layout readMap expects.
        if (map == null || map.size() <= 0) {
            parcel.writeStringArray(EMPTY_STRINGS);
            parcel.writeBundle(Bundle.EMPTY);
        } else {
            Set keys = map.keySet();
            Bundle bundle = new Bundle();

            for (String key : (Set<String>) keys) {
                bundle.putParcelable(key, (Parcelable) map.get(key));
            }

            parcel.writeStringArray((String[]) keys.toArray(new String[keys.size()]));
            parcel.writeBundle(bundle);
        }
    }
}
