/*
 * Fetches the user's member list: getMembers hands a MembersConfig and the caller's listener to
 * the inherited request, and the config gives the /member/list path and the reply type HHModel of
 * Members.
 */
package com.galmenix.android.sdk.module.member.data;

import android.content.Context;

import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads the user's member list; mData holds the Members.
 */
public class HHMembersDC extends HHDataController<Members> {

    public HHMembersDC(Context c) {
        super(c);
    }

    public void getMembers(HHDataControllerListener listener) {
        request(new MembersConfig(), listener);
    }

    private static class MembersConfig extends SDKNetConfig {
        MembersConfig() {
            // The parameter slot, which CommentConfig fills with its map, stays null here.
            super(null, null);
        }

        @Override
        public String serverApiPath() {
            return "/member/list";
        }

        @Override
        public Type parserJsonType() {
            // The empty anonymous subclass keeps the generic type HHModel<Members> at run time,
            // which a plain class literal would lose.
            return new TypeToken<HHModel<Members>>() {
            }.getType();
        }
    }
}
