/*
 * Plays the video described by a ResInfo passed in the launching intent, full screen, and closes
 * when that extra is missing. initData finds the player, initListeners attaches this activity as
 * its progress listener, and afterLayout configures and starts playback. The lifecycle callbacks
 * pass pause, resume and destroy on to the player.
 */
package com.renvolio.classcourse.teacher.activity;

import android.os.Handler;
import android.view.View;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ResInfo;
import com.renvolio.classcourse.teacher.view.SampleControlVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class VideoPreviewActivity extends BaseActivity implements GSYVideoProgressListener {
    SampleControlVideo player;

    private ResInfo resInfo;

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
        // Without a ResInfo extra there is nothing to play, so the activity finishes and setUp is
        // never reached.
        resInfo = getSerializableExtra(ResInfo.class);
        if (resInfo == null)
            finish();
        else {
            player.setUp(resInfo.getUrl(), true, resInfo.getName());
            player.setAutoFullWithSize(true);
            player.setShowFullAnimation(true);
            // Leaving full screen through the player's back control closes this activity as well.
            player.setBackFromFullScreenListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            player.startPlayLogic();
            // Playback is started first and the player then switches to its full-screen window.
            player.startWindowFullscreen(this, false, false);
        }
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded so pause does nothing if the player view was never assigned; onResume and
        // onDestroy use the same check.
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
        // Back does not call super: it detaches the player's callbacks, then finishes 200 ms later
        // with a fade transition.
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
