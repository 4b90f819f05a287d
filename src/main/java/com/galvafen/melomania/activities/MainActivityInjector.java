package com.galvafen.melomania.activities;

/**
 * Injects the main activity; the activity component implements it.
 */
public interface MainActivityInjector {
  /**
   * Must run before the activity reads any injected field.
   */
  void inject(MelomaniaMainActivity melomaniaMainActivity);
}
