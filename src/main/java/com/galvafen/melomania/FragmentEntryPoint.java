package com.galvafen.melomania;

import equalizer.EqualizerFragmentInjector;

/**
 * Fragment-scope contract. It injects the equalizer fragment and exposes the view model factory.
 */
public abstract class FragmentEntryPoint implements EqualizerFragmentInjector, components.FragmentComponent,
        factories.ViewModelFactories.FragmentFactoryEntryPoint, generated.GeneratedComponent {
}
