/*
 * Wraps a single MediaPlayer held in static fields, with one shared controller instance. init
 * stores a Context and creates the controller and player only if they are absent, and getInstance
 * calls init with the stored context when no controller exists yet. Every start path ends in
 * startWithUri(Uri), which resets the player, sets the source, prepares synchronously, then
 * starts. release stops and frees the player and nulls it, so a later init builds a new one.
 */
package com.evbeto.mainpro.equalizer.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class MediaController {
    public static final String TAG = MediaController.class.getSimpleName();
    /**
     * Kept from the latest init call; setDataSource(context, uri) in prepareWithUri needs it.
     */
    private static Context context;
    private static MediaController mediaController;
    private static MediaPlayer mMediaPlayer;

    static class MyOnErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (context != null) {

            }
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // any completion listener.
            return false;
        }
    }

    private MediaController() {

    }

    /**
     * Synchronized so concurrent first calls create only one controller and player. The context is
     * replaced on every call.
     */
    public synchronized static void init(Context context) {
        MediaController.context = context;
        if (mediaController == null)
            mediaController = new MediaController();
        // After release has nulled the player, this creates a fresh one and attaches the error
        // listener again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MyOnErrorListener());
        }
    }

    public static MediaController getInstance() {
        if (mediaController == null)
            init(context);
        return mediaController;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayerInstance() {
        return mMediaPlayer;
    }

    public int getAudioID() {
        // Returns 0 when there is no player, for example after release.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public void prepareWithFile(File f) {
        prepareWithPath(f.getAbsolutePath());
    }

    public void prepareWithPath(String path) {
        // setDataSource is only valid in the idle state, so the player is reset first.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source is ready. On any caught failure
            // the player stays unprepared, with the stack trace printed.
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepareWithUri(Uri uri) {
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            handleException();
        }
    }

    public void startWithUri(String uri) {
        startWithUri(Uri.parse(uri));
    }

    public void startWithUri(int mediaID) {
        // Builds a media-store content URI. For example, ID 42 becomes EXTERNAL_CONTENT_URI
        // followed by "/42".
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaID));
        startWithUri(uri);
    }

    public void startWithUri(Uri uri) {
        prepareWithUri(uri);
        try {
            // If prepareWithUri failed, start throws IllegalStateException, which is caught here.
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            handleException();
        }
    }

    public void reset() {
        mMediaPlayer.reset();
    }

    public void start() {
        // Starts only when not already playing.
        if (!mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                handleException();
            }
        }
    }

    public void pause() {
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    public void stop() {
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
    }

    public void release() {
        if (mMediaPlayer == null)
            return;
        // Playback is stopped before the player is freed.
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        mMediaPlayer.release();
        // Nulling lets getAudioID and getCurrentPosition return 0 and lets init create a new
        // player.
        mMediaPlayer = null;
    }

    private void handleException() {
        if (context != null) {

        }
    }
}
