/*
 * Dialog listing the share and save choices that reports the tapped row to a listener as a
 * numbered string.
 */
package com.brimetor.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brimetor.common.R;

/**
 * 图片操作："1" 分享，"2" 保存到相册
 */
public class CommonDialogFragment extends DialogFragment {

    /**
     * Held only as a field, so a dialog the system recreates has no listener until one is set
     * again, and a tap then just closes it.
     */
    private ActionListener mActionListener;

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.image_share), getString(R.string.image_save)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, which) -> {
                    if (mActionListener != null) {
                        // which counts from zero, so tapping the second row, save, gives which 1
                        // and sends "2".
                        mActionListener.onItemClick(String.valueOf(which + 1));
                    }
                })
                .create();
    }

    public interface ActionListener {
        void onItemClick(String type);
    }
}
