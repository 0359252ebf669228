/*
 * Support-library fragment that ties Glide work to an activity's lifecycle. Its start, stop and
 * destroy callbacks are passed to the ActivityFragmentLifecycle it holds. Low-memory callbacks go
 * to the RequestManager once one has been set. On attach it looks up the activity's root fragment
 * through RequestManagerRetriever and, if that root is another fragment, joins the root's child
 * set, leaving it again on detach. The tree node it exposes always reports no descendant request
 * managers, whatever children are registered.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RequestManagerFragment extends Fragment {
   public final ActivityFragmentLifecycle lifecycle;
   public final RequestManagerTreeNode requestManagerTreeNode;
   public final HashSet<RequestManagerFragment> childRequestManagerFragments;
   public RequestManager requestManager;
   public RequestManagerFragment parentRequestManagerFragment;

   /**
    * Android re-creates fragments through this no-argument constructor, so a restored fragment
    * gets a fresh lifecycle.
    */
   public RequestManagerFragment() {
      this(new ActivityFragmentLifecycle());
   }

   @SuppressLint("ValidFragment")
   public RequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
      this.requestManagerTreeNode = new NullRequestManagerTreeNode();
      this.childRequestManagerFragments = new HashSet<>();
      this.lifecycle = lifecycle;
   }

   public void setRequestManager(RequestManager requestManager) {
      // Stays null until set, which is why onLowMemory checks for null.
      this.requestManager = requestManager;
   }

   public ActivityFragmentLifecycle getGlideLifecycle() {
      return this.lifecycle;
   }


   public RequestManagerTreeNode getRequestManagerTreeNode() {
      return this.requestManagerTreeNode;
   }

   public RequestManager getRequestManager() {
      return this.requestManager;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         // When the root is this fragment, it is not added as its own child. If the retriever
         // throws IllegalStateException, the fragment stays unregistered and the failure is only
         // logged at WARN level.
         this.parentRequestManagerFragment = RequestManagerRetriever.getInstance().retrieve(this.getActivity().getSupportFragmentManager());
         if (this.parentRequestManagerFragment != this) {
            this.parentRequestManagerFragment.addChildRequestManagerFragment(this);
         }
      } catch (IllegalStateException e) {
         if (Log.isLoggable("SupportRMFragment", Log.WARN)) {
            Log.w("SupportRMFragment", "Unable to register fragment with root", e);
         }
      }

   }

   // Detaches this fragment from its parent fragment.
   @Override
   public void onDetach() {
      super.onDetach();
      if (this.parentRequestManagerFragment != null) {
         this.parentRequestManagerFragment.removeChildRequestManagerFragment(this);
         this.parentRequestManagerFragment = null;
      }

   }

   // Fragment lifecycle callback forwarded to the lifecycle's start event.
   @Override
   public void onStart() {
      super.onStart();
      this.lifecycle.onStart();
   }

   // Fragment lifecycle callback forwarded to the lifecycle's stop event.
   @Override
   public void onStop() {
      super.onStop();
      this.lifecycle.onStop();
   }

   // Fragment lifecycle callback forwarded to the lifecycle's destroy event.
   @Override
   public void onDestroy() {
      super.onDestroy();
      this.lifecycle.onDestroy();
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      if (this.requestManager != null) {
         this.requestManager.onLowMemory();
      }

   }

   public final void addChildRequestManagerFragment(RequestManagerFragment child) {
      this.childRequestManagerFragments.add(child);
   }

   public final void removeChildRequestManagerFragment(RequestManagerFragment child) {
      this.childRequestManagerFragments.remove(child);
   }

   public class NullRequestManagerTreeNode implements RequestManagerTreeNode {
      public NullRequestManagerTreeNode() {
      }

      @Override
      public Set<RequestManager> getDescendants() {
         return Collections.emptySet();
      }
   }
}
