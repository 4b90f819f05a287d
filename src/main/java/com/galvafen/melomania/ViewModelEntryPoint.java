package com.galvafen.melomania;

/**
 * Retained-scope contract, exposing the activity builder and the retained lifecycle that survives
 * configuration changes.
 */
public abstract class ViewModelEntryPoint implements components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint,
        generated.GeneratedComponent {
}
