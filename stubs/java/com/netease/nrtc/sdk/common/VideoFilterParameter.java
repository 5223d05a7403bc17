// Stand-in for NetEase NRTC's VideoFilterParameter (only a callback parameter type here).
package com.netease.nrtc.sdk.common;

public class VideoFilterParameter {
}
