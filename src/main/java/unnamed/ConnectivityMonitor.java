/*
 * Tracks whether the device has a connected active network and tells a listener each time that
 * state flips. onStart registers a broadcast receiver for connectivity changes and onStop removes
 * it. While it is registered, every broadcast re-reads the state from ConnectivityManager and
 * compares it with isConnected, which register seeds first. The isRegistered flag makes repeated
 * start or stop calls harmless.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener;

/**
 * Listens for connectivity changes and notifies the listener when the
 * connected state changes.
 */
public class ConnectivityMonitor implements com.bumptech.glide.manager.ConnectivityMonitor {
    public final Context context;
    public boolean isConnected;
    public final ConnectivityListener listener;
    public boolean isRegistered;
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a real change is reported, e.g. a broadcast that still finds a connection while
            // isConnected is already true notifies nobody.
            final boolean wasConnected = isConnected;
            isConnected = isNetworkConnected(context);
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // The application context is kept so the registered receiver does not hold a reference to
        // a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    /**
     * Nothing is released here; the receiver is removed only through onStop.
     */
    @Override
    public void onDestroy() {

    }

    public final boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Having no active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public final void register() {
        if (isRegistered) {
            return;
        }

        // initialise the current connectivity state
        isConnected = isNetworkConnected(context);

        // Registering after the state is read means the first broadcast compares against the
        // current state rather than the default false.
        context.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isRegistered = true;
    }

    public final void unregister() {
        // Without this guard a second unregisterReceiver call would throw, because Android rejects
        // unregistering a receiver that is not registered.
        if (!isRegistered) {
            return;
        }

        context.unregisterReceiver(connectivityReceiver);
        isRegistered = false;
    }
}
