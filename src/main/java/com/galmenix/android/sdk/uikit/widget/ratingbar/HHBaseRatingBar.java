/*
 * Horizontal row of five text stars built in the constructor; a click on a star calls setRating
 * with that star's position, 1 to 5. setRating colours the stars, then tells the single listener,
 * which setOnRatingChangeListener replaces.
 */
package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars; a tap on star n sets the rating to n and tells the listener.
 */
public class HHBaseRatingBar extends LinearLayout {
    private static final int STARS = 5;
    private static final int COLOR_ON = 0xFFFFA000;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    private OnRatingChangeListener mListener;
    protected float mRating;

    public HHBaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STARS; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            star.setTextColor(COLOR_OFF);
            // Padding is in raw pixels, not dp.
            star.setPadding(8, 0, 8, 0);
            // Captured per star, so the third star always passes 3.
            final int rating = i + 1;
            star.setOnClickListener(v -> setRating(rating));
            addView(star);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    /**
     * Star i is lit when i < rating: 3 lights the first three, 2.5 also lights three, 0 lights
     * none. The listener hears every call, even when the rating is unchanged, and subclasses can
     * override this to add effects.
     */
    protected void setRating(float rating) {
        mRating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? COLOR_ON : COLOR_OFF);
        }
        // Runs after colouring, so the listener sees the stars already updated.
        if (mListener != null) mListener.onRatingChange(this, rating);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(HHBaseRatingBar ratingBar, float rating);
    }
}
