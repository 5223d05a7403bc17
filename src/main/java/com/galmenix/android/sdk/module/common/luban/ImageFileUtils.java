/*
 * Path-based helpers for the compression flow. They judge files by the text after the last dot and
 * by size on disk, not by content.
 */
package com.galmenix.android.sdk.module.common.luban;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ImageFileUtils {
    private static List<String> extensions;

    static {
        extensions = new ArrayList<>();
        extensions.add("jpg");
        extensions.add("jpeg");
        extensions.add("png");
        extensions.add("webp");
        extensions.add("gif");
    }

    static String getFileSuffix(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf(".") < 0)
            return ".jpg";

        // The dot is kept and the case is preserved, so photo.PNG gives .PNG.
        return path.substring(path.lastIndexOf("."), path.length());
    }

    static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // With no dot, lastIndexOf is -1, so the whole path is compared as the extension.
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        return extensions.contains(extension.toLowerCase());
    }

    static boolean isJpeg(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf(".") < 0)
            return false;

        String suffix = path.substring(path.lastIndexOf("."), path.length());
        suffix = suffix.toLowerCase();

        // The check uses contains, so a suffix such as .jpgx also counts as JPEG.
        return suffix.contains("jpg") || suffix.contains("jpeg");
    }

    // size is in kilobytes; a non-positive size always compresses
    static boolean shouldCompress(int size, String filePath) {
        if (size > 0) {
            File file = new File(filePath);
            // When a threshold is set, a missing file is reported as not needing compression.
            if (!file.exists()) {
                return false;
            }
            // size << 10 turns kilobytes into bytes; for example, 100 gives 102400, and a file of
            // exactly that size is left alone.
            if (file.length() <= (size << 10)) {
                return false;
            }
        }
        return true;
    }
}
