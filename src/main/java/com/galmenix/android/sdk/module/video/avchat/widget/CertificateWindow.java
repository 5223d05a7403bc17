/*
 * Full-screen popup that shows an image loaded from a URL, fitted inside the screen over a dark
 * backdrop. bind starts the Glide load into the image view, and showCertificate centres the window
 * over the anchor's window. A tap on the image closes it.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows the doctor's practising certificate over the call screen; a tap closes it.
 */
public class CertificateWindow extends PopupWindow {
    private final ImageView mImage;

    public CertificateWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setOnClickListener(v -> dismiss());
        setContentView(mImage);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
        // With a background drawable set, touches outside the content also dismiss the window.
        setOutsideTouchable(true);
    }

    public void bind(String url) {
        Glide.with(mImage.getContext()).load(url).apply(new RequestOptions().fitCenter()).into(mImage);
    }

    public void showCertificate(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
