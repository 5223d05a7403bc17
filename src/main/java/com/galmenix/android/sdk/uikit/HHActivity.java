/*
 * Base screen whose subclasses supply only a layout id; both init hooks do nothing by default.
 * Toolbar, keep-screen-on and toast helpers act on this activity's own window.
 */
package com.galmenix.android.sdk.uikit;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the SDK's screens: setContentView(bindContentLayout()), then initView(), then initData().
 */
public abstract class HHActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindContentLayout());
        // Views exist only after setContentView, so initView must come after it, and initData
        // after initView can rely on the views being bound.
        initView();
        initData();
    }

    protected abstract int bindContentLayout();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initActionBar(Toolbar toolbar) {
        // A null toolbar leaves the action bar as it was.
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void keepScreenOn() {
        // Stays on for this window until the flag is cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void successTips(String tips) {
        showToast(tips);
    }

    public void errorTips(String tips) {
        showToast(tips);
    }

    private void showToast(String tips) {
        // Null or empty text, or a finishing activity, shows nothing; successTips and errorTips
        // behave the same.
        if (TextUtils.isEmpty(tips) || isFinishing()) return;
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }
}
