/*
 * Hooks CommentVM calls just before it sends its create and satisfy requests.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

public interface HHCommentProcessListener {
    void endCreate();

    void endSatisfy();
}
