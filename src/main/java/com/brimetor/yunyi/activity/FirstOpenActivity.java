/*
 * Shows a swipeable welcome guide of full-screen images, one per entry in a fixed drawable list,
 * through a ViewPager whose adapter is built in main(). Only the last page reacts to taps: it
 * stores true under "tiFirstLoad" in SpUtil, opens MainActivity and closes this screen.
 * LauncherActivity reads that same key to decide whether to route here or straight to
 * MainActivity.
 */
package com.brimetor.yunyi.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimetor.common.activity.AbsActivity;
import com.brimetor.common.utils.SpUtil;
import com.brimetor.main.activity.MainActivity;
import com.brimetor.yunyi.R;

/**
 * 欢迎页
 */
public class FirstOpenActivity extends AbsActivity {
    /**
     * Drawables in page order; getCount() follows this array's length, and its last entry is the
     * page that ends the guide.
     */
    private final int[] pagers = {R.mipmap.img_first_open_1, R.mipmap.img_first_open_2,
            R.mipmap.img_first_open_3, R.mipmap.img_first_open_4};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_open;
    }

    @Override
    protected void main() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pagers.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
                // Each page object returned by instantiateItem is the ImageView itself, so an
                // identity check is enough to match them.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setImageResource(pagers[position]);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only the final page gets a listener; with four images that is position 3.
                if (position == pagers.length - 1) {
                    imageView.setOnClickListener(v -> {
                        // Once this stores true, LauncherActivity's forwardMainActivity sends
                        // later launches to MainActivity instead of back here.
                        SpUtil.getInstance().setBooleanValue("tiFirstLoad", true);
                        MainActivity.forward(mContext);
                        finish();
                    });
                }
                // The view must be attached to the container before it is returned, or the pager
                // shows an empty page.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }
        };

        ViewPager viewPager = findViewById(R.id.vp_first_open);
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, every page stays instantiated, so each ImageView
        // is built once and no page is ever dropped.
        viewPager.setOffscreenPageLimit(pagers.length);
    }

    public static void forward(Context context) {
        context.startActivity(new Intent(context, FirstOpenActivity.class));
    }
}
