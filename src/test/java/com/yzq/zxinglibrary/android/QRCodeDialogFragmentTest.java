/*
 * Robolectric tests show QRCodeDialogFragment from a bare FragmentActivity. With a uid argument,
 * its image decodes with ZXing to text that ends in the uid, and the close button dismisses the
 * dialog. With no arguments, the image is empty and the close button has no listener.
 */
package com.yzq.zxinglibrary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yzq.zxinglibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDialogFragmentTest {

    /**
     * args may be null; the idle lets the dialog be created before the isShowing check.
     */
    private QRCodeDialogFragment show(Bundle args) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QRCodeDialogFragment fragment = new QRCodeDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "QRCodeDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment;
    }

    @Test
    public void showsTheUidQrCodeAndClosesOnTheCloseButton() throws Exception {
        Bundle args = new Bundle();
        args.putString("uid", "42");
        QRCodeDialogFragment fragment = show(args);
        ImageView qr = fragment.getDialog().findViewById(R.id.img_qr);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The ARGB pixels go to RGBLuminanceSource, and HybridBinarizer makes them black and white
        // for QRCodeReader, so a decode proves the bitmap holds a readable code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("明眸汇我的42", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        fragment.getDialog().findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null dialog after the idle means the fragment was dismissed.
        assertNull(fragment.getDialog());
    }

    @Test
    public void withoutArgumentsShowsWithoutCloseListener() {
        // With null arguments there is no uid to encode.
        QRCodeDialogFragment fragment = show(null);
        assertFalse(fragment.getDialog().findViewById(R.id.img_close).hasOnClickListeners());
        assertNull(((ImageView) fragment.getDialog().findViewById(R.id.img_qr)).getDrawable());
    }
}
