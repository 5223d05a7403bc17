/*
 * Builds the member-picker dialog from a Members list and starts a call for the chosen member
 * through HHDoctor.callForUser.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.member.data.Members;

import java.util.List;

/**
 * The "who is calling" dialog: picking a member starts the call for that member's id.
 */
public class CallDialog {

    public static void show(Context context, Members members) {
        final List<Members.Member> list = members.members;
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            Members.Member m = list.get(i);
            // Each row is formatted from the member's name and relation, and row index equals list
            // index, which the click handler relies on to find the id.
            names[i] = context.getString(R.string.hh_call_member_item, m.name, m.relation);
        }
        // Cancel only dismisses the dialog without calling.
        new AlertDialog.Builder(context)
                .setTitle(R.string.hh_call_choose_member)
                .setItems(names, (dialog, which) -> HHDoctor.callForUser(context, list.get(which).id))
                .setNegativeButton(R.string.hh_callflow_cancel, null)
                .show();
    }
}
