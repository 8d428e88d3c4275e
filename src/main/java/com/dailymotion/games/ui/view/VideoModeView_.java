/*
 * Extends the video-mode view so that, once layout inflation finishes, the view inflates the
 * video-mode layout into itself and binds the offline label, logo and live-audience label.
 * Construction also obtains the number formatter. init_ registers this view on its own notifier,
 * and onFinishInflate fires that notifier, so onViewChanged fills the fields before the
 * superclass's onFinishInflate runs.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.ui.formatter.NumberFormatter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoModeView_
    extends VideoModeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoModeView_(Context context) {
        super(context);
        init_();
    }

    public VideoModeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.include_video_mode, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called after binding so the parent's finish-inflate logic already sees offline, logo and
        // liveAudience set.
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily swaps in this view's notifier so the registration on the next line lands on
        // it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        numberFormatter = NumberFormatter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if these layout ids belong to other view types.
        offline = ((TextView) hasViews.findViewById(R.id.offline));
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        liveAudience = ((TextView) hasViews.findViewById(R.id.liveAudience));
    }

}
