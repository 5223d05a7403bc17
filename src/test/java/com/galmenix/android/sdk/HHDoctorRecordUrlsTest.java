/*
 * Checks the record page URLs HHDoctor builds: BASE, a page name and a key parameter that
 * SecruityInfo.decrypt turns back into the query, with a followTime suffix on the detail page.
 * key() asserts the prefix, cuts off any followTime part and decrypts the rest. Empty inputs
 * return error strings instead of URLs.
 */
package com.galmenix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.mobsecurity.interfacejni.SecruityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HHDoctorRecordUrlsTest {
    private static final String BASE = "https://sec.records.example/patient_web/#/";

    private static String key(String url, String page) {
        assertTrue(url, url.startsWith(BASE + page + "?key="));
        // Splitting on the followTime separator keeps only the encrypted part; a URL without it
        // yields the whole remainder.
        String key = url.substring((BASE + page + "?key=").length()).split("&followTime=")[0];
        return SecruityInfo.decrypt(key);
    }

    @Test
    public void recordUrlsCarryTheEncryptedQuery() {
        Context ctx = RuntimeEnvironment.getApplication();
        String all = key(HHDoctor.getAllMedics(ctx, "1001"), "record_list");
        assertTrue(all, all.contains("updateUuid=1001") && all.contains("memberType=all") && all.contains("pid=3001"));

        String mine = key(HHDoctor.getMedicListUrl(ctx, "1001"), "record_list");
        assertTrue(mine.contains("updateUuid=1001"));
        // Leaving out memberType is what separates this URL from getAllMedics, which carries
        // memberType=all.
        assertFalse(mine.contains("memberType"));

        String detail = HHDoctor.getMedicDetailUrl(ctx, "1001", "o-9");
        assertTrue(detail.endsWith("&followTime=o-9"));
        assertTrue(key(detail, "record_detail").contains("updateUuid=1001"));
        assertEquals("2.7.0", HHDoctor.SDKVersion());
    }

    @Test
    public void emptyInputsGiveErrorTexts() {
        Context ctx = RuntimeEnvironment.getApplication();
        // An empty or null token and an empty medic id are reported through the returned string,
        // not by throwing.
        assertEquals("error: token is null", HHDoctor.getAllMedics(ctx, ""));
        assertEquals("error: token is null", HHDoctor.getMedicDetailUrl(ctx, null, "o-9"));
        assertEquals("error:medicId is null", HHDoctor.getMedicDetailUrl(ctx, "1001", ""));
    }
}
