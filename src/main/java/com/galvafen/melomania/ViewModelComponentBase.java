/*
 * Abstract view-model component type that ViewModelComponentImpl extends to expose Hilt's
 * view-model map.
 */
package com.galvafen.melomania;

public abstract class ViewModelComponentBase implements
        dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
