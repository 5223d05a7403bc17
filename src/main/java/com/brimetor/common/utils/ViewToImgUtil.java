/*
 * Saves a bitmap as a JPEG in a public Pictures folder named after the app, and checks the storage
 * and contacts permissions. Saving reports success or failure with a toast. The checks return at
 * once and leave any permission request to finish in the activity's result callback.
 */
package com.brimetor.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brimetor.common.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片存入相册与相关权限
 */
public class ViewToImgUtil {

    /**
     * Request codes the activity receives in onRequestPermissionsResult for the storage and
     * contacts requests.
     */
    private static final int REQUEST_STORAGE = 400;
    private static final int REQUEST_CONTACTS = 401;

    public static void saveBitmapToSdCardActivity(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The millisecond timestamp keeps file names from repeating between saves.
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            // If the folder cannot be made, opening the file fails and the failure toast shows.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // Scanning makes the new file show up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            ToastUtil.show(R.string.save_image_success);
        } catch (Exception e) {
            L.e("ViewToImgUtil", "保存图片失败 " + e);
            ToastUtil.show(R.string.save_image_failed);
        }
    }

    /**
     * 已有读写存储权限返回 true；没有时（context 为页面）申请
     */
    public static boolean verifyStoragePermissions(Context context) {
        return verify(context, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean verifyReadContactsPermissions(Context context) {
        return verify(context, REQUEST_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    private static boolean verify(Context context, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    // Asks for the whole set in one request as soon as any one is missing, then
                    // returns false without waiting for the answer.
                    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                }
                return false;
            }
        }
        return true;
    }
}
