/*
 * Builds a query-style string from a map, skipping null values.
 */
package com.galmenix.android.sdk.utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HHStringUtils {
    /**
     * k1=v1&k2=v2 with the keys sorted; encode URL-encodes the values. Null values are skipped.
     */
    public static String createLinkString(HashMap<String, Object> params, boolean encode) {
        // Sorting makes the output independent of HashMap order: {b=2, a="x y"} with encode gives
        // a=x+y&b=2.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null) continue;
            String v = String.valueOf(value);
            if (encode) {
                // If encoding fails, the raw value is kept.
                try {
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (Exception ignored) {
                }
            }
            // The separator goes only before later pairs, so skipped nulls leave no stray '&'; an
            // empty map gives "".
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=').append(v);
        }
        return sb.toString();
    }
}
