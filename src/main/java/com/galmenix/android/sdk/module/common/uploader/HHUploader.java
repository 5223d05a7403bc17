/*
 * Process-wide singleton that uploads files one request each. bindOrder sets the context and order
 * id; addFilePath reads the file, sends it Base64-encoded in a JSON body to /record/upload, and
 * passes the result to every registered listener. Failed paths are kept in an error list until
 * they are queued again. bindOrder must run before addFilePath, since the request uses the stored
 * context and order id.
 */
package com.galmenix.android.sdk.module.common.uploader;

import android.content.Context;
import android.util.Base64;

import com.galmenix.android.sdk.core.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHModel;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads case photos to the SDK server for the order of the running call, one request per file,
 * and tells its listeners (on the main thread) about progress, success and failure.
 */
public class HHUploader {
    private static final HHUploader sUploader = new HHUploader();
    private final List<HHUploadListener> mListeners = new ArrayList<>();
    /**
     * Paths whose last attempt failed; queuing a path again removes it before sending.
     */
    private final List<String> mErrorList = new ArrayList<>();
    private Context mContext;
    private String mOrderId;

    public static HHUploader getUploader() {
        return sUploader;
    }

    /**
     * The order that the next files belong to.
     */
    public void bindOrder(Context context, String orderId) {
        // Keeping only the application context means this static singleton never holds the
        // caller's activity.
        mContext = context.getApplicationContext();
        mOrderId = orderId;
    }

    /**
     * Queues a file, or queues it again after a failure.
     */
    public void addFilePath(String path) {
        mErrorList.remove(path);
        // Listeners hear progress 0 first; iterating over a copy lets a listener remove itself
        // during the callback.
        for (HHUploadListener l : new ArrayList<>(mListeners)) l.onProgress(0, path);
        UploadConfig config;
        try {
            // Reading the file can throw; that is reported as an ordinary failure, synchronously
            // and with no request sent.
            config = new UploadConfig(mOrderId, new File(path));
        } catch (IOException e) {
            onFail(path, e.toString());
            return;
        }
        HHNetFetch.request(mContext, config, (HHUploadResponse r) -> onSuccess(path, r),
                error -> onFail(path, HHNetErrorHelper.getMessage(error)));
    }

    public List<String> getErrorList() {
        // Returns the live list, not a copy.
        return mErrorList;
    }

    public void addListener(HHUploadListener listener) {
        // Duplicate registrations are ignored, so each listener gets each event once.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(HHUploadListener listener) {
        mListeners.remove(listener);
    }

    private void onSuccess(String path, HHUploadResponse response) {
        // The path is taken from the request so listeners can match the reply to their own file.
        response.filePath = path;
        for (HHUploadListener l : new ArrayList<>(mListeners)) {
            // Each listener sees progress 100 just before the success event.
            l.onProgress(100, path);
            l.onSuccess(response);
        }
    }

    private void onFail(String path, String error) {
        // A path is listed once, however often it fails.
        if (!mErrorList.contains(path)) mErrorList.add(path);
        for (HHUploadListener l : new ArrayList<>(mListeners)) l.onFail(error, path);
    }

    private static class UploadConfig extends SDKNetConfig {
        UploadConfig(String orderId, File file) throws IOException {
            super(null, null);
            // The buffer is sized to the file length; the loop below keeps reading until it is
            // full or the stream ends, since one read may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            }
            HashMap<String, Object> body = new HashMap<>();
            body.put("orderId", orderId);
            body.put("name", file.getName());
            // NO_WRAP keeps the Base64 text on one line inside the JSON.
            body.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            // Setting mBody makes the base class choose POST.
            mBody = body;
        }

        @Override
        public String serverApiPath() {
            return "/record/upload";
        }

        @Override
        public Type parserJsonType() {
            return new TypeToken<HHModel<HHUploadResponse>>() {
            }.getType();
        }
    }
}
