package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rating bar whose lit stars pop (scale up and back) when the rating changes.
 */
public class HHScaleRatingBar extends HHBaseRatingBar {

    public HHScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setRating(float rating) {
        // Colors and the listener are updated first; then each lit star jumps to 1.3 and shrinks
        // back over 200 ms.
        super.setRating(rating);
        for (int i = 0; i < rating && i < getChildCount(); i++) {
            View star = getChildAt(i);
            star.setScaleX(1.3f);
            star.setScaleY(1.3f);
            star.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
