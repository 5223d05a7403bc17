/*
 * Shrinks one image to a JPEG file. The constructor reads only the dimensions, plus EXIF data for
 * .jpg and .jpeg paths. compress then picks a sample size from those dimensions, decodes at that
 * size and applies the EXIF rotation. It finally writes quality-90 JPEG bytes over the target
 * file.
 */
package com.galmenix.android.sdk.module.common.luban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageCompressor {
    private int width;
    private int height;
    private File targetFile;
    private String sourcePath;
    private ExifInterface exifInterface;

    ImageCompressor(String imagePath, File targetFile) throws IOException {
        if (ImageFileUtils.isJpeg(imagePath)) {
                exifInterface = new ExifInterface(imagePath);
        }
        this.targetFile = targetFile;
        this.sourcePath = imagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so a huge
        // image costs nothing to measure.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);
        width = options.outWidth;
        height = options.outHeight;
    }

    private int computeSampleSize() {
        // Odd sizes round up to even; for example, 1001x750 becomes 1002x750.
        width = width % 2 == 1 ? width + 1 : width;
        height = height % 2 == 1 ? height + 1 : height;

        int longSide = Math.max(width, height);

        float scale = ((float) Math.min(width, height)) / longSide;

        // This branch covers aspect ratios between 16:9 and square. For example, 3000x4000 has
        // scale 0.75 and long side 4000, giving 2, while 9000x12000 gives 12000/1280 = 9.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 2000)
                return 1;
            else if (longSide >= 2000 && longSide < 4990)
                return 2;
            else if (longSide >= 4990 && longSide < 10240)
                return 4;
            else
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else if (scale <= 0.5625 && scale > 0.5) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // For elongated images the divisor grows as the ratio shrinks. For example, 2000x8000
            // has scale 0.25, and 8000/5120 = 1.5625 rounds up to 2.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    private Bitmap rotateBitmap(Bitmap source) {
        if (exifInterface == null) {
            return source;
        }

        Matrix matrix = new Matrix();
        int lastOrientation = 0;
        // Orientations other than 90, 180 and 270, including flips, leave the rotation at 0.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                lastOrientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                lastOrientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                lastOrientation = 270;
                break;
        }
        matrix.postRotate(lastOrientation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    File compress() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize();

        Bitmap tagBitmap = BitmapFactory.decodeFile(sourcePath, options);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Bitmap bitmap = rotateBitmap(tagBitmap);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
        }
        // Output is always JPEG at quality 90, even for PNG or WebP sources, although the target
        // file's suffix comes from the source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // The bitmap is recycled once encoded, since only the byte stream is needed afterwards.
        bitmap.recycle();

        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            fos.write(stream.toByteArray());
            fos.flush();
        }
        stream.close();

        return targetFile;
    }
}
