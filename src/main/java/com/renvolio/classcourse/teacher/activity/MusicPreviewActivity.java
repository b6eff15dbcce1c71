/*
 * Plays a song's media in a full-screen player: the SongInfo passed to the activity supplies the
 * path and the title. afterLayout configures the player, starts playback and then moves it into
 * its full-screen window. onPause, onResume and onDestroy forward to the player, and both leaving
 * full screen and pressing back close the activity. The progress listener is registered, but its
 * callback is empty.
 */
package com.renvolio.classcourse.teacher.activity;

import android.os.Handler;
import android.view.View;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.SongInfo;
import com.renvolio.classcourse.teacher.view.SampleControlVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class MusicPreviewActivity extends BaseActivity implements GSYVideoProgressListener {

    SampleControlVideo videoPlayer;

    private SongInfo songInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initData() {
        videoPlayer = findViewById(R.id.videoPlayer);
    }

    @Override
    protected void initListeners() {
        videoPlayer.setGSYVideoProgressListener(this);
    }

    @Override
    protected void afterLayout() {
        // With no SongInfo extra the activity finishes before the player is set up. The lifecycle
        // methods still run, and they only check that videoPlayer is not null.
        songInfo = getSerializableExtra(SongInfo.class);
        if(songInfo == null){
            finish();
            return;
        }
        videoPlayer.setUp(songInfo.getPath(), true, songInfo.getName());
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setShowFullAnimation(true);
        // Leaving full screen finishes the activity instead of returning to an inline player.
        videoPlayer.setBackFromFullScreenListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The full-screen button is hidden because the view is pushed into full screen right after
        // playback starts.
        videoPlayer.hideFullScreenBtn();
        videoPlayer.startPlayLogic();
        videoPlayer.startWindowFullscreen(this,false,false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoPlayer != null)
            videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoPlayer != null)
            videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoPlayer != null)
            videoPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Callbacks are cleared first, then finish runs 200 ms later with a fade transition.
        // super.onBackPressed is not called, so the posted runnable is what closes the activity.
        videoPlayer.setVideoAllCallBack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        },200);

    }

    @Override
    public void onProgress(int percent, int secondaryPercent, int currentPosition, int duration){
    }

    /**
     * Returns false, so any swipe-back handling that consults this method stays off for this
     * screen.
     */
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
