/*
 * Lifecycle adapter that turns ON_START and ON_STOP events into onAppForeground and
 * onAppBackground calls on the application.
 */
package com.galvafen.melomania;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MelomaniaApplication_LifecycleAdapter implements androidx.lifecycle.GeneratedAdapter {
  final MelomaniaApplication application;

  MelomaniaApplication_LifecycleAdapter(MelomaniaApplication application) {
    this.application = application;
  }

  @Override
  public void callMethods(LifecycleOwner owner,
      androidx.lifecycle.Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Does nothing on the any-event pass, since neither handler is registered for every event.
    if (onAny) {
      return;
    }
    if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
      // With a logger present, approveCall keeps a handler from running twice for the same
      // dispatch; without one, the handler always runs.
      if (!hasLogger || logger.approveCall("onAppBackground", 1)) {
        application.onAppBackground();
      }
      return;
    }
    if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onAppForeground", 1)) {
        application.onAppForeground();
      }
      return;
    }
  }
}
