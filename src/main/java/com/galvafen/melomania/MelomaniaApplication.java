package com.galvafen.melomania;

import android.app.Application;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * The manifest's application. The process lifecycle reaches the foreground and background hooks
 * through the generated MelomaniaApplication_LifecycleAdapter.
 */
public class MelomaniaApplication extends Application implements LifecycleObserver {

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    void onAppForeground() {
    }

    void onAppBackground() {
    }
}
