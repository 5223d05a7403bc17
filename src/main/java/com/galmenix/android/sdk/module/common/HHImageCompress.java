/*
 * Wraps CompressRequest with a 100 KB threshold, collects the output paths and reports a single
 * outcome: success once every input has a result, or the first error.
 */
package com.galmenix.android.sdk.module.common;

import android.content.Context;

import com.galmenix.android.sdk.module.common.luban.CompressRequest;
import com.galmenix.android.sdk.module.common.luban.OnCompressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses picked photos (files up to 100 KB are kept as they are) and reports the output paths
 * in the order given, or the first error.
 */
public class HHImageCompress {
    public interface HHImageCompressListener {
        void onError(String errorMsg);

        void onSuccess(List<String> files);
    }

    public static void compress(Context context, List<String> paths, HHImageCompressListener listener) {
        final List<String> out = new ArrayList<>();
        new CompressRequest(paths, 100, new OnCompressListener() {
            // Once set, later results and errors are dropped, so the listener hears at most one
            // outcome.
            private boolean mFailed;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (mFailed) return;
                out.add(file.getPath());
                // Completion is judged by count: with three inputs the third result triggers
                // onSuccess. The list is in arrival order, and an empty paths list never reports
                // anything.
                if (out.size() == paths.size()) listener.onSuccess(out);
            }

            @Override
            public void onError(Throwable e) {
                if (mFailed) return;
                mFailed = true;
                listener.onError(e.toString());
            }
        }).launch(context);
    }
}
