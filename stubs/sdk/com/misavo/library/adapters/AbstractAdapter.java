/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * The base of an ad adapter: a RelativeLayout inside the AdView, given the AdView's parameters,
 * dispatching its events to the AdView's listeners.
 */
package com.misavo.library.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;

import java.util.Map;

public abstract class AbstractAdapter extends RelativeLayout {

    private AdView adView;
    private Map<String, Object> parameters;

    public AbstractAdapter(Context context) {
        super(context);
    }

    /** Called by AdView.initAd: keeps the view and parameters, then initialize(). */
    public void initAdapter(AdView adView, Map<String, Object> parameters) {
        this.adView = adView;
        this.parameters = parameters;
        initialize();
    }

    /** The adapter's name, also its AdapterType, e.g. "GIMA". */
    public abstract String getTAG();

    protected abstract void initialize();

    public abstract void startAd();

    public abstract void pauseAd();

    public abstract void resumeAd();

    public abstract void stopAd();

    public abstract float getAdDuration();

    public abstract float getAdRemainingTime();

    public abstract float getAdSkippableRemainingTime();

    public abstract boolean getAdSkippableState();

    public abstract void skipAd();

    public abstract void destroy();

    public abstract boolean supportsFeature(AdapterFeature feature);

    /** A parameter handed to AdView.initAd, or null when absent or not a string. */
    protected String getThirdPartyParameter(String name) {
        Object value = parameters == null ? null : parameters.get(name);
        return value instanceof String ? (String) value : null;
    }

    protected void dispatchEvent(VPAIDEvent event) {
        event.setMetaData(new VPAIDEvent.MetaData(AdapterType.valueOf(getTAG())));
        adView.dispatchEvent(event);
    }

    protected void dispatchErrorEvent(int code, String message) {
        Log.w("MisaVo", getTAG() + " AdError " + code + ": " + message);
        dispatchEvent(new VPAIDEvent("AdError"));
    }
}
