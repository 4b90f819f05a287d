/*
 * Abstract activity-level component type that ActivityComponentImpl extends. It joins the main
 * activity's injector with Hilt's activity component, view-model factory and fragment-builder
 * entry points.
 */
package com.galvafen.melomania;

import com.galvafen.melomania.activities.MainActivityInjector;

public abstract class ActivityEntryPoint implements MainActivityInjector, dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent {}
