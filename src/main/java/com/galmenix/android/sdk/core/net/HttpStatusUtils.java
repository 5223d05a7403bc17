/*
 * Recognises HTTP status 401 in a response envelope's status field.
 */
package com.galmenix.android.sdk.core.net;

class HttpStatusUtils {
    static boolean isUnauthorized(int status) {
        return 401 == status;
    }
}
