package com.valnolia.brain.android.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity that owns the games client: it signs in on start, disconnects on stop, and reports
 * the outcome of each sign-in to onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity implements GoogleApiClient.ConnectionListener {

    private GoogleApiClient apiClient;

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once in onCreate, so the same client is connected and disconnected across every
        // stop and start.
        apiClient = new GoogleApiClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start signs in again; the outcome comes back through onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    /**
     * Same connect call as onStart, so its outcome also reaches onSignInSucceeded or
     * onSignInFailed.
     */
    public void beginUserInitiatedSignIn() {
        apiClient.connect();
    }

    @Override
    public void onConnected() {
        onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed() {
        onSignInFailed();
    }
}
