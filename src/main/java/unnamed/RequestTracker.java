package unnamed;

public interface RequestTracker {
   /**
    * Requests are run, created from options, and removed through this interface.
    */
   void runRequest(Request request);

   Request createRequest(Request.Options options);

   void removeRequest(Request request);
}
