/*
 * Dialog listing share targets that passes the chosen platform code to a listener.
 */
package com.brimetor.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brimetor.common.R;

/**
 * 分享面板，选中的平台（"wx"、"qq"）交给 MobShareUtil
 */
public class CommonShareDialogFragment extends DialogFragment {

    /**
     * Indexed by row number, so the codes must be in the same order as the items array: row 0
     * sends "wx" and row 1 sends "qq".
     */
    private static final String[] TYPES = {"wx", "qq"};
    private ActionListener mActionListener;

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.share_wx), getString(R.string.share_qq)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_to)
                .setItems(items, (dialog, which) -> {
                    // With no listener set, a tap only dismisses the dialog.
                    if (mActionListener != null) {
                        mActionListener.onItemClick(TYPES[which]);
                    }
                })
                .create();
    }

    public interface ActionListener {
        void onItemClick(String type);
    }
}
