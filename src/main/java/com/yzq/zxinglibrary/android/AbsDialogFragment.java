/*
 * Builds the fragment's dialog from four subclass answers: the layout to inflate, the dialog
 * theme, whether it may be cancelled, and how to set up its window. Views are reached through
 * findViewById, which needs mRootView and so works only after onCreateDialog.
 */
package com.yzq.zxinglibrary.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 对话框基类：内容为 getLayoutId() 的布局
 */
public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The context is the host activity.
        mContext = getActivity();
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(mContext, getDialogStyle());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mRootView);
        // Both back-press and outside-touch cancelling follow canCancel.
        setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        // Runs after setContentView, so the window already holds the content when subclasses
        // adjust it.
        setWindowAttributes(dialog.getWindow());
        return dialog;
    }

    protected abstract int getLayoutId();

    protected abstract int getDialogStyle();

    protected abstract boolean canCancel();

    protected abstract void setWindowAttributes(Window window);

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
