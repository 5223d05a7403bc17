/*
 * Shows a dialog holding a QR code built from the "uid" argument, centred at 250 by 300 dp, with a
 * close button that dismisses it. Layout, style and cancel settings are handed to
 * AbsDialogFragment through the overrides.
 */
package com.yzq.zxinglibrary.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yzq.zxinglibrary.R;
import com.yzq.zxinglibrary.encode.CodeCreator;

public class QRCodeDialogFragment extends AbsDialogFragment {

    private ImageView img_close;
    private ImageView img_qr;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_my_qr_code;

    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        final float scale= mContext.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = window.getAttributes();
        // Converts dp to pixels and rounds to nearest: at density 2.0, 250 * 2 + 0.5 = 500.5,
        // truncated to 500.
        params.width = (int) (250 * scale + 0.5f);;
        params.height =  (int) (300 * scale + 0.5f);;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        img_close= (ImageView) findViewById(R.id.img_close);
        img_qr= (ImageView) findViewById(R.id.img_qr);
        Bundle bundle=getArguments();
        // Without arguments the close button gets no listener and no QR image is set.
        if (bundle==null){
            return;
        }
        final String uid=bundle.getString("uid");
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Encodes a fixed prefix plus uid as a 400 by 400 bitmap; a missing "uid" key appends the
        // text "null".
        Bitmap bitmap= CodeCreator.createQRCode("明眸汇我的"+uid,400,400,null);
        img_qr.setImageBitmap(bitmap);

    }
}
