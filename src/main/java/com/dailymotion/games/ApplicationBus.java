package com.dailymotion.games;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EBean;

/**
 * The one event bus of the app. Events are always delivered on the main thread: a post from
 * another thread (Retrofit callbacks run on pool threads) is handed to the main looper, because
 * subscribers touch views. Registering and unregistering work from any thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApplicationBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApplicationBus() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApplicationBus.super.post(event);
                }
            });
        }
    }
}
