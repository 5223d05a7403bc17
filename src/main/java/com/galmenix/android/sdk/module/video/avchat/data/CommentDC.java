/*
 * Posts the two parts of the post-call survey: create sends the answer to the order's question to
 * /comment/answer, and satisfy sends the doctor rating and text to /comment/satisfy. Each builds a
 * parameter map and wraps it with its path in a CommentConfig, which emptyModelRequest sends with
 * the caller's listener. The reply is parsed as an HHModel of HHEmptyModel.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.galmenix.android.sdk.model.HHModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Sends the post-call survey: the answer to the order's question and the satisfaction rating.
 */
public class CommentDC extends HHDataController<HHEmptyModel> {

    public CommentDC(Context context) {
        super(context);
    }

    public void create(String orderId, int questionId, String answer, HHDataControllerListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("questionId", questionId);
        params.put("answer", answer);
        // The answer endpoint and the satisfy endpoint share one config class and differ only in
        // path and parameters.
        emptyModelRequest(new CommentConfig("/comment/answer", params), listener);
    }

    public void satisfy(String orderId, String doctorId, String content, int rating, HHDataControllerListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("doctorId", doctorId);
        params.put("content", content);
        params.put("rating", rating);
        emptyModelRequest(new CommentConfig("/comment/satisfy", params), listener);
    }

    static class CommentConfig extends SDKNetConfig {
        /**
         * The path is fixed for each instance, so each request needs its own config.
         */
        private final String mPath;

        CommentConfig(String path, HashMap<String, Object> params) {
            // The map goes into the parameter slot; the second argument stays null, as it does in
            // the member list config.
            super(params, null);
            mPath = path;
        }

        @Override
        public Type parserJsonType() {
            // The anonymous subclass keeps the generic reply type at run time for the parser.
            return new TypeToken<HHModel<HHEmptyModel>>() {
            }.getType();
        }

        @Override
        public String serverApiPath() {
            return mPath;
        }
    }
}
