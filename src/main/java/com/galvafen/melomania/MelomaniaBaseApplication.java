/*
 * Application base class that owns the Hilt application component and injects the application
 * before the rest of its startup. The component manager builds the component on the first
 * generatedComponent call, giving the builder this application as its context module.
 */
package com.galvafen.melomania;

import android.app.Application;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class MelomaniaBaseApplication extends Application implements GeneratedComponentManager {

    /**
     * The lambda captures this application; ApplicationComponentManager runs it once and keeps the
     * resulting component.
     */
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager( () ->
                    ApplicationComponent.builder()
                            .applicationModule(new ApplicationContextModule(MelomaniaBaseApplication.this))
                            .build()
            );

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so injected members are ready for the rest of
        // startup; the cast assumes this object is a MelomaniaApplication.
        ApplicationEntryPoint entryPoint = (ApplicationEntryPoint) generatedComponent();
        entryPoint.inject((MelomaniaApplication) UnsafeCasts.unsafeCast(this));
        super.onCreate();
    }
}
