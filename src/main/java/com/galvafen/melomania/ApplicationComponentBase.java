/*
 * Abstract application component type that ApplicationComponent extends, joining the injector with
 * Hilt's fragment-flag and retained-builder entry points.
 */
package com.galvafen.melomania;

public abstract class ApplicationComponentBase implements
        ApplicationEntryPoint,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent {}
