package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, written for this project. Video decoding
 * and rendering are a device, so this plays nothing: it shows the title and the url on black, a
 * back button (which calls the back-from-full-screen listener), a play/pause button and a
 * full-screen button, and keeps the play state (normal, playing, paused, released) and the
 * full-screen flag; full screen uses this same view rather than a new window. The callbacks and
 * the auto-full/animation flags are only recorded. Left out: playback, caching, seeking,
 * gestures, the progress bar and orientation handling.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    /**
     * The library defines more play states than these four (such as preparing, buffering,
     * auto-complete and error); this player only ever sets the four declared here.
     */
    public static final int CURRENT_STATE_RELEASED = -1;
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    private final ImageView backButton;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final TextView titleTextView;
    private final TextView urlTextView;
    private String url;
    private int currentState = CURRENT_STATE_NORMAL;
    private boolean ifCurrentIsFullscreen;
    private boolean cacheWithPlay;
    private boolean autoFullWithSize;
    private boolean showFullAnimation;
    private View.OnClickListener backFromFullScreenListener;
    private VideoAllCallBack videoAllCallBack;
    private GSYVideoProgressListener progressListener;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setPadding(padding, padding, padding, padding);
        topBar.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        topBar.addView(titleTextView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER_HORIZONTAL);
        startButton = new ImageView(context);
        startButton.setPadding(padding, padding, padding, padding);
        center.addView(startButton);
        urlTextView = new TextView(context);
        urlTextView.setTextColor(Color.LTGRAY);
        urlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        urlTextView.setGravity(Gravity.CENTER);
        urlTextView.setPadding(padding, 0, padding, 0);
        center.addView(urlTextView);
        addView(center, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setPadding(padding, padding, padding, padding);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ifCurrentIsFullscreen = false;
                if (backFromFullScreenListener != null) {
                    backFromFullScreenListener.onClick(v);
                }
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    onVideoResume();
                } else {
                    startPlayLogic();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifCurrentIsFullscreen) {
                    ifCurrentIsFullscreen = false;
                } else {
                    startWindowFullscreen(getContext(), false, false);
                }
            }
        });
        setState(CURRENT_STATE_NORMAL);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        titleTextView.setText(title);
        urlTextView.setText(url);
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        this.backFromFullScreenListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
    }

    /** Marks the video as playing (nothing is decoded). */
    public void startPlayLogic() {
        setState(CURRENT_STATE_PLAYING);
    }

    /** Marks this player as full screen and returns it; the bar flags are ignored. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ifCurrentIsFullscreen = true;
        return this;
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        setState(CURRENT_STATE_RELEASED);
    }

    public int getCurrentState() {
        return currentState;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Only the start icon follows the state here, whereas the library's state change also shows or
     * hides its loading, progress and control views for each state.
     */
    private void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
