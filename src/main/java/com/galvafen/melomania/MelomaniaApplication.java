package com.galvafen.melomania;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * The manifest's application; its base holds the dependency graph. The process lifecycle reaches
 * the foreground and background hooks through the generated MelomaniaApplication_LifecycleAdapter.
 */
public class MelomaniaApplication extends MelomaniaBaseApplication implements LifecycleObserver {

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer is on the process lifecycle, so the hooks follow the whole app, not any
        // single screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    void onAppForeground() {
    }

    void onAppBackground() {
    }
}
