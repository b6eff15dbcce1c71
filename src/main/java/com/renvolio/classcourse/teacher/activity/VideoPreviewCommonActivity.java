/*
 * Mirrors VideoPreviewActivity, but takes a PlayInfo extra and plays the local or remote path that
 * PlayInfo gives. The player is found in initData, gets this activity as its progress listener in
 * initListeners, and is set up, started and made full screen in afterLayout. Pause, resume and
 * destroy are passed on to the player.
 */
package com.renvolio.classcourse.teacher.activity;

import android.os.Handler;
import android.view.View;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.PlayInfo;
import com.renvolio.classcourse.teacher.view.SampleControlVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class VideoPreviewCommonActivity extends BaseActivity implements GSYVideoProgressListener {
    SampleControlVideo player;

    private PlayInfo playInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initData() {
        player = findViewById(R.id.videoPlayer);
    }

    @Override
    protected void initListeners() {
        player.setGSYVideoProgressListener(this);
    }

    @Override
    protected void afterLayout() {
        // A missing PlayInfo extra finishes the activity before any player setup.
        playInfo = getSerializableExtra(PlayInfo.class);
        if (playInfo == null)
            finish();
        else {
            // The path string is handed to the player as its source, and the name is used as the
            // title.
            player.setUp(playInfo.getPath(), true, playInfo.getName());
            player.setAutoFullWithSize(true);
            player.setShowFullAnimation(true);
            // Leaving full screen through the player's back control finishes the activity.
            player.setBackFromFullScreenListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            player.startPlayLogic();
            // The player switches to its full-screen window only after playback has been started.
            player.startWindowFullscreen(this, false, false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check lets the lifecycle callbacks run harmlessly when the player view was
        // never assigned.
        if (player != null)
            player.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.release();
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Overrides back without calling super: the player callbacks are cleared, then finish and
        // a fade transition run after 200 ms.
        player.setVideoAllCallBack(null);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 200);
    }

    @Override
    public void onProgress(int currentPercent, int secProgress, int currentTime, int totalTime) {

    }
}
