/*
 * Downloads an image over a blocking connection and decodes it into a Bitmap, using one shared
 * instance.
 */
package com.brimetor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载网络图片（在子线程调用），失败返回 null
 */
public class BitmapUtil {

    private static BitmapUtil sInstance;

    public static synchronized BitmapUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapUtil();
        }
        return sInstance;
    }

    public Bitmap getBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data it cannot decode, and the stream is closed
                // either way.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            L.e("BitmapUtil", "下载图片失败 " + e);
            return null;
        }
    }
}
