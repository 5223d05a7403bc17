/*
 * Serializable queue question with an id, its text and two selectable answer strings.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import java.io.Serializable;

/**
 * <description>视频排队问题</description>
 */
public class Question implements Serializable {
    public int id; // 问题的唯一id
    public String content; // 问题的文本
    public String answerOne; // 选择结果1
    public String answerTwo; // 选择结果2
}
