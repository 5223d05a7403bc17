/*
 * Runs the splash screen: it shows a static image, then requests the remote config either after
 * 1.5 s or when the skip text is tapped, whichever comes first. The config callback initializes
 * the beauty SDK and then checks the uid, token, mobile and mid saved in SpUtil. Missing values or
 * a LoginInvalidEvent log the user out. Valid ones are confirmed with a base-info request and
 * saved into CommonAppConfig. Both outcomes end in forwardMainActivity, which opens the welcome
 * guide or MainActivity and finishes. onDestroy unregisters from EventBus, cancels both tagged
 * requests and clears the pending delayed runnable.
 */
package com.brimetor.yunyi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.activity.AbsActivity;
import com.brimetor.common.bean.ConfigBean;
import com.brimetor.common.bean.UserBean;
import com.brimetor.common.event.LoginInvalidEvent;
import com.brimetor.common.glide.ImgLoader;
import com.brimetor.common.http.CommonHttpUtil;
import com.brimetor.common.interfaces.CommonCallback;
import com.brimetor.common.utils.SpUtil;
import com.brimetor.main.activity.MainActivity;
import com.brimetor.main.http.MainHttpUtil;
import com.brimetor.main.utils.LoginUtil;
import com.brimetor.yunyi.AppContext;
import com.brimetor.yunyi.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherActivity extends AbsActivity implements View.OnClickListener {

    protected Context mContext;
    private TextView mJump;
    private boolean isStartActivity = false;
    private Handler mHandler;
    private Runnable runnable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void main() {
        Intent intent = getIntent();
        // intent 不为空 并且具有 LAUNCHER 属性，则代表从外部重新点击APP启动的
        // 再根据 intent 的具体 Action类型 判断是否是 MAIN 启动的
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_MAIN)) {
                // Returning here, before mHandler is created, means onDestroy's null check skips
                // the handler cleanup for this path.
                finish();
                return;
            }
        }

        setStatusBar();
        mContext = this;
        ImageView imageView = findViewById(R.id.img);
        ImgLoader.display(mContext, R.mipmap.screen2, imageView);
        mJump = (TextView) findClickView(R.id.text_jump);
        // Registered so a LoginInvalidEvent posted while this screen is up reaches
        // onLoginInvalidEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        runnable = () -> {
            if (!isStartActivity) {
                isStartActivity = true;
                getConfig();
            }
        };
        // Config is fetched automatically after 1.5 s unless the skip button already started it;
        // isStartActivity lets only the first of the two paths, and only one tap, request it.
        mHandler.postDelayed(runnable, 1500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_jump:
                // Set before getConfig so neither the delayed runnable, if it fires later, nor
                // another tap requests config a second time.
                if (!isStartActivity) {
                    isStartActivity = true;
                    getConfig();
                }
                break;
        }
    }

    private void getConfig() {
        // The callback holds the activity only weakly, so a slow request does not keep a closed
        // splash screen in memory.
        CommonHttpUtil.getConfig(new GetConfigCallback(new WeakReference<>(this)));
    }

    public void checkUidAndToken() {
        // Values come back in key order: index 0 uid, 1 token, 2 mobile, 3 mid.
        String[] uidAndToken = SpUtil.getInstance().getMultiStringValue(
                "uid", "token", "mobile", "mid");
        final String uid = uidAndToken[0];
        final String token = uidAndToken[1];
        final String mobile = uidAndToken[2];
        final String mid = uidAndToken[3];
        // Any single empty value counts as logged out; for example uid and token present but mid
        // empty still goes to loginInvalid.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(mid)) {
            loginInvalid();
            return;
        }
        MainHttpUtil.getBaseInfo(uid, token, new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                // Only a non-null user saves the login info and leaves the splash screen.
                if (bean != null) {
                    CommonAppConfig.getInstance().setLoginInfo(uid, token, mobile, mid, false);
                    forwardMainActivity();
                }
            }
        });
    }

    /**
     * ThreadMode.MAIN makes loginInvalid, which starts an activity and finishes this one, run on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        loginInvalid();
    }

    /**
     * 登录失效
     */
    private void loginInvalid() {
        LoginUtil.logout();
        forwardMainActivity();
    }

    private void forwardMainActivity() {
        // Until FirstOpenActivity's last page stores true under "tiFirstLoad", users are sent
        // through the welcome guide first.
        if (!SpUtil.getInstance().getBooleanValue("tiFirstLoad")) {
            FirstOpenActivity.forward(mContext);
        } else {
            MainActivity.forward(mContext);
        }
        // Finishing keeps the back button from returning to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels use the same tag names as the two requests this screen starts, so late replies
        // do not act on a destroyed activity.
        MainHttpUtil.cancel("getBaseInfo");
        CommonHttpUtil.cancel("getConfig");
        if (mHandler != null) {
            // A null token removes every pending runnable, so the delayed getConfig cannot fire
            // after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    private void setStatusBar() {
        // These window APIs exist only from Lollipop; older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays the content out behind the status bar; with the transparent color below, the
            // splash image shows through it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Static so it carries no hidden reference to the activity; the WeakReference is its only
     * link.
     */
    static class GetConfigCallback extends CommonCallback<ConfigBean> {
        private WeakReference<LauncherActivity> mLauncherActivity;

        public GetConfigCallback(WeakReference<LauncherActivity> activity) {
            this.mLauncherActivity = activity;
        }

        @Override
        public void callback(ConfigBean bean) {
            if (bean != null) {
                String beautyKey = bean.getBeautyKey();
                // The beauty SDK is initialized even if the activity has already been destroyed,
                // since this runs before the activity lookup.
                AppContext.sInstance.initBeautySdk(beautyKey);
                LauncherActivity activity = mLauncherActivity.get();
                if (activity != null) {
                    activity.checkUidAndToken();
                }
            }
        }
    }
}
