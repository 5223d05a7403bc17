/*
 * Queues one CompressRunnable per path on a single shared background thread and passes their
 * messages to the listener on the main thread through a Handler. Because the executor is static
 * and single-threaded, all requests in the process compress one file at a time.
 */
package com.galmenix.android.sdk.module.common.luban;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compresses each source file on a background thread (CompressRunnable) and reports on the main
 * thread: message 1 start, 0 result file, 2 error.
 */
public class CompressRequest {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicInteger NEXT = new AtomicInteger();
    final Handler handler;
    final int minCompressSizeKb;
    private final List<String> mPaths;

    public CompressRequest(List<String> paths, int minCompressSizeKb, OnCompressListener listener) {
        this.mPaths = paths;
        this.minCompressSizeKb = minCompressSizeKb;
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            // Any what other than 1 or 0 is treated as an error carrying a Throwable in obj.
            if (msg.what == 1) listener.onStart();
            else if (msg.what == 0) listener.onSuccess((File) msg.obj);
            else listener.onError((Throwable) msg.obj);
            return true;
        });
    }

    public void launch(Context context) {
        for (String path : mPaths) {
            // Passes the application context so queued work does not hold the calling activity.
            EXECUTOR.execute(new CompressRunnable(this, path, context.getApplicationContext()));
        }
    }

    File getCacheFile(Context context, String suffix) {
        File dir = new File(context.getCacheDir(), "hh_luban");
        dir.mkdirs();
        // Millisecond time plus a process-wide counter keeps names distinct within one
        // millisecond: two files at time T get T_5 and T_6 plus the suffix.
        return new File(dir, System.currentTimeMillis() + "_" + NEXT.incrementAndGet() + suffix);
    }
}
