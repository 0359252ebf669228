package unnamed;

import com.bumptech.glide.request.Request;

public interface RequestTracker {
   /**
    * Requests are run, created from options, and removed through this interface.
    */
   void runRequest(Request request);

   Request createRequest(Options options);

   void removeRequest(Request request);

   /**
    * What createRequest builds a request from. Glide 3's Request has no options type.
    */
   interface Options {
   }
}
