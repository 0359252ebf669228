package unnamed;

/**
 * The host side of a device SDK. ActCtrl listens to it; nothing raises host events yet.
 */
public interface SdkHost {
    interface Listener {
        void onHostEvent(SdkHost host);
    }
}
