/*
 * Runs one image compression off the caller's thread and reports through the request's handler
 * with message codes: 1 at start, 0 with the result file, 2 with the exception. Files at or under
 * the request's size threshold are returned unchanged rather than recompressed.
 */
package com.galmenix.android.sdk.module.common.luban;

import android.content.Context;

import java.io.File;

class CompressRunnable implements Runnable {
    final String sourcePath;
    final CompressRequest compressor;
    final Context context;

    CompressRunnable(CompressRequest compressor, String sourcePath, Context context) {
        this.compressor = compressor;
        this.sourcePath = sourcePath;
        this.context = context;
    }

    @Override public void run() {
        try {
            compressor.handler.sendMessage(compressor.handler.obtainMessage(1));

            // The output goes to a cache file named with the source's suffix.
            File result = ImageFileUtils.shouldCompress(compressor.minCompressSizeKb, sourcePath) ? new ImageCompressor(sourcePath, compressor.getCacheFile(context, ImageFileUtils.getFileSuffix(sourcePath)))
                    .compress() : new File(sourcePath);

            compressor.handler.sendMessage(compressor.handler.obtainMessage(0, result));

        } catch (Exception e) {
            compressor.handler.sendMessage(compressor.handler.obtainMessage(2, e));
        }
    }
}
