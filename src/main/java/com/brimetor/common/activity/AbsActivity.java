/*
 * Base page that sets the layout a subclass names, then runs the subclass's main() for setup.
 */
package com.brimetor.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and mContext are in place before main() runs, so main() can look up views.
        setContentView(getLayoutId());
        mContext = this;
        main();
    }

    protected abstract int getLayoutId();

    protected abstract void main();

    /**
     * 查找控件并把本页设为它的点击监听
     */
    protected View findClickView(int id) {
        View view = findViewById(id);
        // Only pages that implement OnClickListener get registered as the listener, and an id that
        // is not found returns null.
        if (view != null && this instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) this);
        }
        return view;
    }
}
