/*
 * Plays background music: onCreate builds one looping MediaPlayer from the raw music resource,
 * each start command starts it only if it is not already playing, and onDestroy stops and releases
 * it.
 */
package com.valnolia.brain.android.other;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.valnolia.brain.android.R;

/**
 * Plays the background music in a loop while the service runs.
 */
public class VolumeControl extends Service {

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.music);
        player.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start leaves playback where it is instead of restarting the track.
        if (!player.isPlaying()) {
            player.start();
        }
        // START_STICKY asks the system to recreate the service if its process is killed after a
        // start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so clients can only start and stop this service.
        return null;
    }
}
