/*
 * Dialog with a no-title window holding a dark rounded panel: a progress spinner above a loading
 * text. Builder keeps only the context; each create() call builds a new dialog and new views.
 */
package com.galmenix.android.sdk.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

/**
 * Small modal tip: icon type 1 is the loading spinner.
 */
public class HHTipDialog extends Dialog {
    public HHTipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            return this;
        }

        public HHTipDialog create() {
            HHTipDialog dialog = new HHTipDialog(mContext);
            // Must run before setContentView; requesting a window feature after content is added
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = mContext.getResources().getDisplayMetrics().density;
            // 20dp in pixels, truncated: at density 2 this is 40 px of padding, and the text sits
            // 20 px below the spinner.
            int pad = (int) (20 * density);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            // Black at alpha 0xCC, about 80% opaque.
            bg.setColor(0xCC000000);
            bg.setCornerRadius(8 * density);
            layout.setBackground(bg);
            // A spinner over the loading text, whatever the icon type.
            layout.addView(new ProgressBar(mContext));
            TextView text = new TextView(mContext);
            text.setTextColor(Color.WHITE);
            text.setText(R.string.hh_tip_loading);
            text.setPadding(0, pad / 2, 0, 0);
            layout.addView(text);
            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                // A GradientDrawable with no colour draws nothing, so the default dialog frame is
                // replaced and only the rounded panel shows.
                dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
            }
            return dialog;
        }
    }
}
