// Stand-in for NetEase NRTC's VideoFrame (only a callback parameter type here).
package com.netease.nrtc.sdk.video;

public class VideoFrame {
}
