package unnamed;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The lifecycle RequestManagerFragment drives: its onStart, onStop and onDestroy reach every
 * listener added here. Glide's own class of this name is not public.
 */
public class ActivityFragmentLifecycle implements Lifecycle {
   /**
    * Weakly held, so a listener that is no longer used is not kept alive by the fragment.
    */
   public final Set<LifecycleListener> listeners =
         Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
   public boolean started;
   public boolean destroyed;

   /**
    * A listener added late is told the current state at once.
    */
   @Override
   public void addListener(LifecycleListener listener) {
      listeners.add(listener);
      if (destroyed) {
         listener.onDestroy();
      } else if (started) {
         listener.onStart();
      } else {
         listener.onStop();
      }
   }

   public void onStart() {
      started = true;
      for (LifecycleListener listener : new ArrayList<>(listeners)) {
         listener.onStart();
      }
   }

   public void onStop() {
      started = false;
      for (LifecycleListener listener : new ArrayList<>(listeners)) {
         listener.onStop();
      }
   }

   public void onDestroy() {
      destroyed = true;
      for (LifecycleListener listener : new ArrayList<>(listeners)) {
         listener.onDestroy();
      }
   }
}
