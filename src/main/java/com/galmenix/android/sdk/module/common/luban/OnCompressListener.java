/*
 * Callbacks for one compression: onStart before work begins, then either onSuccess with the output
 * file or onError.
 */
package com.galmenix.android.sdk.module.common.luban;

import java.io.File;

public interface  OnCompressListener {
    /**
     * 压缩前调用方法
     */
    void onStart();

    /**
     * 压缩成功后调用，返回压缩后的图片文件
     *
     * @param file 压缩后的图片文件
     */
    void onSuccess(File file);

    /**
     * 当压缩过程出现问题时调用
     */
    void onError(Throwable e);
}
