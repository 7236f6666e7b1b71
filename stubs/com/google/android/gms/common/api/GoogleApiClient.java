/*
 * Stand-in for the Play Games sign-in client, which no reachable registry serves. No account and
 * no network: connect() signs in at once unless a test has made the client refuse, and the
 * listener is told on the main thread, as the real client does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

    /** Told when a connect() succeeds or fails. */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed();
    }

    private final ConnectionListener listener;
    private boolean connected;
    private boolean refusing;

    public GoogleApiClient(ConnectionListener listener) {
        this.listener = listener;
    }

    /** For tests only: makes the next connect() calls fail, as a refused sign-in does. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    public void connect() {
        if (connected) {
            return;
        }
        // isConnected() turns true at once here; the real client waits until sign-in completes.
        connected = !refusing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onConnectionFailed();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
