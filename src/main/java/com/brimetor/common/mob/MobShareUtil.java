/*
 * Shares a title, description and link as plain text through Android's send intent. The intent
 * goes straight to one chat app's package, or to the system chooser when the type is neither "wx"
 * nor "qq".
 */
package com.brimetor.common.mob;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.brimetor.common.R;
import com.brimetor.common.utils.ToastUtil;
import com.brimetor.yunyi.AppContext;

/**
 * 分享链接：用系统分享发给平台的应用（"wx" 微信，"qq" QQ，其他让用户选）
 */
public class MobShareUtil {

    /**
     * @param callback 调用方都传 null
     */
    public void execute(String type, ShareData data, Runnable callback) {
        Context context = AppContext.sInstance;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
        // Null parts appear as "null" in the shared text.
        send.putExtra(Intent.EXTRA_TEXT, data.getTitle() + "\n" + data.getDes() + "\n" + data.getWebUrl());
        Intent intent;
        if ("wx".equals(type)) {
            intent = send.setPackage("com.tencent.mm");
        } else if ("qq".equals(type)) {
            intent = send.setPackage("com.tencent.mobileqq");
        } else {
            intent = Intent.createChooser(send, context.getString(R.string.share_to));
        }
        // A new task lets the start succeed without an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.share_app_not_install);
        }
    }
}
