/*
 * Extends the GSY standard video player only to let a screen hide its fullscreen button; both
 * constructors simply pass through to the parent.
 */
package com.renvolio.classcourse.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 视频播放器，可隐藏全屏按钮
 */
public class SampleControlVideo extends StandardGSYVideoPlayer {

    public SampleControlVideo(Context context) {
        super(context);
    }

    public SampleControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 隐藏全屏按钮
     */
    public void hideFullScreenBtn() {
        getFullscreenButton().setVisibility(View.GONE);
    }
}
