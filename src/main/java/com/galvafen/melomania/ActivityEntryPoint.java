package com.galvafen.melomania;

import com.galvafen.melomania.activities.MainActivityInjector;

/**
 * Activity-scope contract. It injects the main activity and exposes the view model factory and the
 * fragment builder.
 */
public abstract class ActivityEntryPoint implements MainActivityInjector, components.ActivityComponent,
        factories.ViewModelFactories.ActivityFactoryEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        generated.GeneratedComponent {}
