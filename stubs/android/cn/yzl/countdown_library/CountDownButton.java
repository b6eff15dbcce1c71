package cn.yzl.countdown_library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for cn.yzl's CountDownButton, written for this project: start() disables the button
 * and counts down 60 seconds on it ("60s" ... "1s"), then restores its text and enables it;
 * changeState(STATE_NORMAL) ends a countdown early. Clicking does not start it: the app calls
 * start() once the server has sent the code. Left out: the XML attributes (length, text format).
 */
public class CountDownButton extends Button {
    public static final int STATE_NORMAL = 1;
    public static final int STATE_COUNTING = 2;
    private static final int SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                changeState(STATE_NORMAL);
                return;
            }
            setText(remaining + "s");
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };
    private int state = STATE_NORMAL;
    private int remaining;
    private CharSequence normalText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (state == STATE_COUNTING) {
            return;
        }
        state = STATE_COUNTING;
        normalText = getText();
        setEnabled(false);
        remaining = SECONDS;
        tick.run();
    }

    public void changeState(int newState) {
        if (newState == STATE_COUNTING) {
            start();
        } else if (state == STATE_COUNTING) {
            handler.removeCallbacks(tick);
            state = STATE_NORMAL;
            setText(normalText);
            setEnabled(true);
        } else {
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        changeState(STATE_NORMAL);
        super.onDetachedFromWindow();
    }
}
