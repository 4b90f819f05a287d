/*
 * Abstract retained-scope component type that ActivityRetainedComponentImpl extends to build
 * activity components and expose the retained lifecycle.
 */
package com.galvafen.melomania;

public abstract class ViewModelEntryPoint implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
