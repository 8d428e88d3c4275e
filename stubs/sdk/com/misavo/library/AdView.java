/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * The ad view an app lays out: initAd(parameters) puts the GIMA adapter in it as child 0 and
 * initializes it; the ad controls and getters forward to that adapter; the adapter's events go
 * to the listeners added for their type.
 */
package com.misavo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.misavo.adapters.gima.GoogleIMA3Adapter;
import com.misavo.library.adapters.AbstractAdapter;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout {

    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private AbstractAdapter adapter;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDebug(boolean debug) {
        Debug.setEnabled(debug);
    }

    public void initAd(Map<String, Object> parameters) {
        if (adapter != null) {
            adapter.destroy();
            removeView(adapter);
        }
        adapter = new GoogleIMA3Adapter(getContext());
        addView(adapter, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter.initAdapter(this, parameters);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> ofType = listeners.get(type);
        if (ofType == null) {
            ofType = new ArrayList<VPAIDEventListener>();
            listeners.put(type, ofType);
        }
        ofType.add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> ofType = listeners.get(type);
        if (ofType != null) {
            ofType.remove(listener);
        }
    }

    /** Called by the adapter: the event goes to the listeners of its type. */
    public void dispatchEvent(VPAIDEvent event) {
        Debug.v("AdView event " + event.getType());
        List<VPAIDEventListener> ofType = listeners.get(event.getType());
        if (ofType != null) {
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(ofType)) {
                listener.onEvent(event);
            }
        }
    }

    public void startAd() {
        adapter.startAd();
    }

    public void pauseAd() {
        adapter.pauseAd();
    }

    public void resumeAd() {
        adapter.resumeAd();
    }

    public void skipAd() {
        adapter.skipAd();
    }

    public float getAdDuration() {
        return adapter.getAdDuration();
    }

    public float getAdRemainingTime() {
        return adapter.getAdRemainingTime();
    }

    public float getAdSkippableRemainingTime() {
        return adapter.getAdSkippableRemainingTime();
    }

    public boolean getAdSkippableState() {
        return adapter.getAdSkippableState();
    }
}
