package com.galvafen.melomania;

/**
 * Root component contract. It injects the application and builds retained scopes.
 */
public abstract class ApplicationComponentBase implements
        ApplicationEntryPoint,
        contextfix.FragmentContextFix.FixEntryPoint,
        dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        generated.GeneratedComponent {}
