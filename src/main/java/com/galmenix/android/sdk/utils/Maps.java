/*
 * Builds a mutable HashMap from one or two key-value pairs; the two-pair form reuses the one-pair
 * form, and a repeated key keeps the second value.
 */
package com.galmenix.android.sdk.utils;

import java.util.HashMap;

public class Maps {
    public static <K, V> HashMap<K, V> of(K k1, V v1) {
        HashMap<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> HashMap<K, V> of(K k1, V v1, K k2, V v2) {
        HashMap<K, V> map = of(k1, v1);
        map.put(k2, v2);
        return map;
    }
}
