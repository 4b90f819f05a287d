/*
 * Declares the injection hook that MelomaniaBaseApplication.onCreate calls on the application
 * component.
 */
package com.galvafen.melomania;

public interface ApplicationEntryPoint {

    void inject(MelomaniaApplication melomaniaApplication);
}
