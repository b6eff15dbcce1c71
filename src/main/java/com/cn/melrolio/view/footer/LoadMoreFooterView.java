/*
 * Shows one of three child views from a footer layout (loading, error or the-end) according to a
 * Status, or none of them. setStatus stores the status and updates visibility at once. The
 * constructor starts at GONE, so status is never null afterwards. Tapping the error view switches
 * to LOADING and then calls the retry listener, which can later set ERROR or THE_END.
 */
package com.cn.melrolio.view.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cn.melrolio.R;

public class LoadMoreFooterView extends FrameLayout {

    private View loadingView;
    private View errorView;
    private View theEndView;

    private Status status;
    private OnRetryListener retryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the layout's views as children of this FrameLayout. The three ids
        // below must exist in it, or updateViews throws NullPointerException.
        inflater.inflate(R.layout.layout_irecyclerview_load_more_footer_view, this, true);

        loadingView = this.findViewById(R.id.loadingView);
        errorView = this.findViewById(R.id.errorView);
        theEndView = this.findViewById(R.id.theEndView);

        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing and the status stays ERROR.
                if (retryListener != null) {
                    // LOADING is set before onRetry, so a listener that finishes at once and sets
                    // its own status is not overwritten.
                    setStatus(Status.LOADING);
                    retryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });

        // set default status
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * A null status makes the switch in updateViews throw NullPointerException.
     */
    public void setStatus(Status status) {
        this.status = status;
        updateViews();
    }

    private void updateViews() {
        // In the case labels GONE is the Status constant; in the setVisibility calls it is the
        // View.GONE int this view inherits. The footer's own visibility is never changed here.
        switch (status) {
            case GONE: {
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            }
            case LOADING: {
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(GONE);
                break;
            }
            case ERROR: {
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                theEndView.setVisibility(GONE);
                break;
            }
            case THE_END: {
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                theEndView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    public interface OnRetryListener {
        void onRetry(LoadMoreFooterView view);
    }
}
