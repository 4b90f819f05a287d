package com.galvafen.melomania;

/**
 * Contract giving the Hilt view model factory its key-to-provider map.
 */
public abstract class ViewModelComponentBase implements
        components.ViewModelComponent,
        factories.ViewModelFactory.ViewModelMapEntryPoint,
        generated.GeneratedComponent {
}
