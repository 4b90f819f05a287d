/*
 * Fans start, stop and destroy out to a set of registered LifecycleItem objects. Each call walks
 * the list SetUtils.toList builds from the set and invokes the same method on every item.
 */
package app.registry;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import lifecycle.LifecycleItem;
import util.SetUtils;

public final class LifecycleDispatcher implements Lifecycle {
   private final Set<LifecycleItem<?>> listeners;

   public LifecycleDispatcher() {
      // Keys are weak, so an item nothing else references can be collected and drop out without
      // removeListener. Add and remove match items by equals and hashCode.
      this.listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleItem<?>, Boolean>());
   }

   @Override
   public void destroy() {
      for (final LifecycleItem<?> listener : SetUtils.toList(this.listeners)) {
         // destroy leaves items registered; only removeListener or clearListeners take them out.
         listener.destroy();
      }
   }

   public void clearListeners() {
      this.listeners.clear();
   }

   public List<LifecycleItem<?>> getListeners() {
      return SetUtils.toList(this.listeners);
   }

   @Override
   public void start() {
      for (final LifecycleItem<?> listener : SetUtils.toList(this.listeners)) {
         listener.start();
      }
   }

   @Override
   public void stop() {
      for (final LifecycleItem<?> listener : SetUtils.toList(this.listeners)) {
         listener.stop();
      }
   }

   public void addListener(final LifecycleItem<?> listener) {
      this.listeners.add(listener);
   }

   public void removeListener(final LifecycleItem<?> listener) {
      this.listeners.remove(listener);
   }
}
