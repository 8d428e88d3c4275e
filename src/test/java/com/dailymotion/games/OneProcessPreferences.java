package com.dailymotion.games;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a device the app has one Application and so one preferences store. Robolectric makes a new
 * Application, with its own data folder, for every test, while the app's singletons keep the
 * context of the run's first one: preferences asked for through an earlier test's context are
 * those of the current test's Application, so the singletons read what the screens write.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class OneProcessPreferences extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected SharedPreferences getSharedPreferences(String name, int mode) {
        Context current = RuntimeEnvironment.getApplication();
        if (!context.getDataDir().equals(current.getDataDir())) {
            return current.getSharedPreferences(name, mode);
        }
        return super.getSharedPreferences(name, mode);
    }
}
