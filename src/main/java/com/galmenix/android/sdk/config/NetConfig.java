package com.galmenix.android.sdk.config;

import java.util.HashMap;

/**
 * Network settings of the SDK: the server address, base headers, action source.
 */
public class NetConfig {
    /** Placeholder; setServerHost gives the real address. */
    private static String serverHost = "https://sdk-api.example";

    public static String getServerHost() {
        return serverHost;
    }

    /**
     * getRequestUrl reads this on every request, so a new host applies to URLs built afterwards.
     */
    public static void setServerHost(String host) {
        serverHost = host;
    }

    /**
     * Returns a new map on every call, so a caller may add headers without affecting other
     * requests.
     */
    public static HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Read on each call, so a product id set later still reaches new requests.
        headers.put("pid", SdkSettings.getSdkProductId());
        return headers;
    }

    public static String getActionSource() {
        return "android_sdk";
    }

    public static String getEncryptKey(boolean inTest) {
        return inTest ? "YOUR_TEST_ENCRYPT_KEY" : "YOUR_ENCRYPT_KEY";
    }
}
