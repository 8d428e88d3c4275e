package com.dailymotion.games.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import com.dailymotion.games.ApplicationBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Base for every fragment. Like the screens, it is subscribed to the bus only while resumed.
 */
@EFragment
public abstract class BaseFragment extends Fragment {

    @Bean
    protected ApplicationBus bus;

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }
}
