/*
 * Groups ViewPropertyAnimatorCompat children so they all start together, and on start() gives each
 * one the optional shared duration, interpolator and listener. The shared childListener turns the
 * children's callbacks into one start and one end for the whole group. It forwards the first child
 * start, and forwards the end once every child has ended; it then clears started so the set can be
 * run again. add and the three setters do nothing while started is true.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class AnimatorSet {
   public Interpolator interpolator;

   public ViewPropertyAnimatorListener listener;
   public boolean started;
   /**
    * The value -1 keeps each child's own duration, because start() applies this value only when it
    * is 0 or more.
    */
   public long duration = -1;

   /**
    * The counters live in this one shared object, so each run of the set counts every child's
    * start and end together.
    */
   public final ViewPropertyAnimatorListenerAdapter childListener = new ViewPropertyAnimatorListenerAdapter() {
      public boolean startNotified = false;
      public int endCount = 0;

      @Override
      public void onAnimationEnd(View view) {
         endCount++;

         // With three children, the first two ends only raise the count; the third one reports the
         // group end and resets the counter and started.
         if (endCount == animators.size()) {
            if (listener != null) {
               listener.onAnimationEnd(null);
            }

            resetState();
         }
      }

      @Override
      public void onAnimationStart(View view) {
         // Later child starts in the same run are dropped, so the group listener sees one start
         // per run.
         if (startNotified)
            return;

         startNotified = true;

         if (listener != null) {
            listener.onAnimationStart(null);
         }
      }

      public void resetState() {
         endCount = 0;
         startNotified = false;

         // Clearing started through the outer reset() is what lets start() run the set again.
         reset();
      }
   };
   public final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();

   public void cancel() {
      if (!started)
         return;

      for (ViewPropertyAnimatorCompat childAnimator : animators) {
         childAnimator.cancel();
      }

      started = false;
   }

   public void reset() {
      started = false;
   }

   public AnimatorSet add(ViewPropertyAnimatorCompat animator) {
      if (!started)
         animators.add(animator);

      return this;
   }

   public AnimatorSet playSequentially(ViewPropertyAnimatorCompat first, ViewPropertyAnimatorCompat second) {
      animators.add(first);
      // The second child is delayed by the first child's duration (for example 300 ms), so it
      // begins as the first ends. This method does not check started.
      second.setStartDelay(first.getDuration());
      animators.add(second);
      return this;
   }

   public AnimatorSet setDuration(long duration) {
      if (!started) this.duration = duration;
      return this;
   }

   public AnimatorSet setInterpolator(Interpolator interpolator) {
      if (!started)
         this.interpolator = interpolator;

      return this;
   }

   public AnimatorSet setListener(ViewPropertyAnimatorListener listener) {
      if (!started)
         this.listener = listener;

      return this;
   }

   public void start() {
      if (started)
         return;

      for (ViewPropertyAnimatorCompat childAnimator : animators) {
         if (duration >= 0)
            childAnimator.setDuration(duration);

         if (interpolator != null)
            childAnimator.setInterpolator(interpolator);

         // The child listener is attached only if a group listener is set when start() runs.
         // Without one, nothing counts ends, and started stays true until cancel().
         if (listener != null)
            childAnimator.setListener(childListener);

         childAnimator.start();
      }

      started = true;
   }
}
