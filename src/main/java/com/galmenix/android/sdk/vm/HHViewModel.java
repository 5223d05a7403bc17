/*
 * Holds a context for subclasses and shows toasts and one non-cancelable progress dialog on it,
 * doing nothing once the context is a finishing or destroyed activity. showProgress creates the
 * dialog lazily and reuses it; dismissProgrss always drops it, so the next showProgress builds a
 * fresh one. release() only dismisses the dialog.
 */
package com.galmenix.android.sdk.vm;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.orhanobut.logger.Logger;

/**
 * Base view model: the context, toasts and a progress dialog.
 */
public class HHViewModel {
    protected Context mContext;
    private HHTipDialog mProgress;

    public HHViewModel(Context context) {
        mContext = context;
    }

    public void errorTips(String tips) {
        toast(tips);
    }

    /**
     * The resource id is resolved through the context; a null context shows nothing.
     */
    public void errorTips(int resId) {
        if (mContext != null) toast(mContext.getString(resId));
    }

    public void successTips(String tips) {
        toast(tips);
    }

    private void toast(String tips) {
        if (mContext == null || TextUtils.isEmpty(tips) || HHActivityCompat.isDead(mContext)) return;
        Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        // Failures while building or showing, such as a window whose activity has gone, are
        // logged, not thrown.
        try {
            if (HHActivityCompat.isDead(mContext)) return;
            if (mProgress == null) {
                mProgress = new HHTipDialog.Builder(mContext).setIconType(1).create();
                mProgress.setCancelable(false);
            }
            // Calling twice in a row shows the dialog once.
            if (!mProgress.isShowing()) mProgress.show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void dismissProgrss() {
        try {
            if (mProgress != null && !HHActivityCompat.isDead(mContext)) mProgress.dismiss();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        // Cleared even if dismiss was skipped or threw.
        mProgress = null;
    }

    public void release() {
        dismissProgrss();
    }
}
