package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Finds the RequestManagerFragment of an activity's fragment manager, adding one when there is
 * none. Glide 3's retriever of this name works on android.support fragments only.
 */
public class RequestManagerRetriever {
   public static final String FRAGMENT_TAG = "unnamed.RequestManagerFragment";
   public static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

   public static RequestManagerRetriever getInstance() {
      return INSTANCE;
   }

   /**
    * A fragment in the middle of being attached is already in its manager, so it finds itself
    * here.
    */
   public RequestManagerFragment retrieve(FragmentManager fragmentManager) {
      Fragment current = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
      if (current instanceof RequestManagerFragment) {
         return (RequestManagerFragment) current;
      }
      RequestManagerFragment fragment = new RequestManagerFragment();
      fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
      return fragment;
   }
}
