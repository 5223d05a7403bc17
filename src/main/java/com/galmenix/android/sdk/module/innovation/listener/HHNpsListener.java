/*
 * Callback interface that receives an original URL and a questionnaire string.
 */
package com.galmenix.android.sdk.module.innovation.listener;

public interface HHNpsListener {
    /**
     * 问卷的呈现回调
     */
    void showNps(String oriUrl, String csQues);
}
