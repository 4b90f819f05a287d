/*
 * Abstract fragment-level component type that joins the equalizer fragment's injector with Hilt's
 * fragment component and view-model factory entry point.
 */
package com.galvafen.melomania;

import equalizer.EqualizerFragmentInjector;

public abstract class FragmentEntryPoint implements EqualizerFragmentInjector, dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
