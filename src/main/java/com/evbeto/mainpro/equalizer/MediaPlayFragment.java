/*
 * Now-playing page, with a circular album cover and a ring progress bar that both spin while
 * playing, and a progress value that is refreshed every second. On selection it reads the
 * activity's index into EQService.mediaLists and starts the progress poll if playing. If the album
 * ID changed, it queries MediaStore for the album art on a worker thread and decodes a downsampled
 * bitmap into the static soft reference, and mHandler then shows it and starts the spin.
 * cancelRotate and the saved instance state record the current angles, so a restarted spin
 * continues from where it stopped. The receiver handles play and pause while the page is selected.
 */
package com.evbeto.mainpro.equalizer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.evbeto.mainpro.equalizer.entity.Media;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.SystemUtil;
import com.evbeto.mainpro.equalizer.util.ThreadExecutorUtil;
import com.evbeto.mainpro.equalizer.view.RoundProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.SoftReference;

import net.ipod.player.music.iosmusic.R;

public class MediaPlayFragment extends Fragment implements IFragment {
    private RoundProgressBar playProgress;
    private CircleImageView homeAlbum;//播放时的专辑图
    /**
     * Created on the first spin and reused after that, with a new target and start angle each
     * time.
     */
    private ObjectAnimator rotateLeft = null, rotateRight = null;
    private boolean curSelected = false;
    /**
     * Start angles for the next spin. cancelRotate sets them, and onActivityCreated restores them
     * from saved state.
     */
    private float albumRotation, progressRotation;

    /**
     * Message 1 shows the decoded cover if the soft reference still holds it, else the default
     * art; message 2 shows the default art. Both start the spin.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (album != null && album.get() != null) {
                        homeAlbum.setImageBitmap(album.get());
                    } else {
                        homeAlbum.setImageResource(R.drawable.home_albums_default);
                    }
                    startRotate();
                    break;

                case 2:
                    homeAlbum.setImageResource(R.drawable.home_albums_default);
                    startRotate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts itself again every 1000 ms until onFragmentUnSelected or onDestroy removes it.
     */
    Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            playProgress.setProgress(MediaController.getInstance().getCurrentPosition());
            mHandler.postDelayed(progressRun, 1000);
        }
    };

    /**
     * cancelRotate records the current angles before re-selecting, so the spin resumes from them.
     */
    BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (curSelected) {
                String action = intent.getAction();
                if (action.equals(SystemUtil.MEDIA_PLAY)) {
                    cancelRotate();
                    onFragmentSelected();
                } else if (action.equals(SystemUtil.MEDIA_PAUSE)) {
                    // Pause stops the spin and the poll, then sets curSelected back to true so a
                    // later play broadcast still gets through.
                    onFragmentUnSelected();
                    curSelected = true;
                }
            }
        }
    };

    /**
     * Starting at -1 makes the first valid selection always load art.
     */
    private int lastAlbumID = -1;

    /**
     * Static, so a new instance shows the last decoded cover straight away in onActivityCreated.
     * The collector may clear a soft reference, so each read checks get() for null.
     */
    public static SoftReference<Bitmap> album;

    public static MediaPlayFragment getInstance() {
        return new MediaPlayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mediaplay_fragment, container, false);
        playProgress = (RoundProgressBar) v.findViewById(R.id.playProgress);
        homeAlbum = (CircleImageView) v.findViewById(R.id.homeAlbum);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            albumRotation = savedInstanceState.getFloat("albumRotation");
            progressRotation = savedInstanceState.getFloat("progressRotation");
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction(SystemUtil.MEDIA_PLAY);
        intent.addAction(SystemUtil.MEDIA_PAUSE);
        getActivity().registerReceiver(mBroadcastRec, intent);

        if (album != null && album.get() != null) {
            homeAlbum.setImageBitmap(album.get());
        }
    }


    @Override
    public void onFragmentSelected() {
        curSelected = true;
        EQActivity main = (EQActivity) getActivity();
        int selectP = main.getSelectP();
        // Any out-of-range index, or a null list, returns before progress or art is touched.
        if (EQService.mediaLists == null
                || selectP >= EQService.mediaLists.size() || selectP < 0) {
            return;
        }
        Media selectMedia = EQService.mediaLists.get(selectP);
        int albumID = selectMedia.getAlbumID();
        // The ring follows playback whether or not the album changed.
        if (MediaController.getInstance().isPlaying()) {
            playProgress.setProgress(MediaController.getInstance().getCurrentPosition());
            playProgress.setMax(MediaController.getInstance().getDuration());
            mHandler.post(progressRun);
        }
        // For the same album nothing is reloaded, and the spin resumes only while playing.
        if (lastAlbumID == albumID) {
            if (MediaController.getInstance().isPlaying()) {
                startRotate();
            }
        } else {
            lastAlbumID = albumID;
            // For a new album the spin is started by mHandler after loading, whether or not
            // playback is on, because messages 1 and 2 both call startRotate.
            ThreadExecutorUtil.getInstance().execute(initAlbum);
        }
    }

    Runnable initAlbum = new Runnable() {
        @Override
        public void run() {
            // IDs of 0 or below skip the query and show the default art.
            if (lastAlbumID > 0) {
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, String.valueOf(lastAlbumID));
                Cursor cur = getActivity().getContentResolver().query(uri,
                        new String[]{"album_art"},
                        "album_art != '' or album_art != null",
                        null, null);
                // Takes album_art from the first row only. A missing cursor or no rows leaves it
                // empty, which leads to the default art.
                String album_art = "";
                if (cur != null) {
                    if (cur.moveToNext()) {
                        album_art = cur.getString(0);
                    }
                    cur.close();
                }

                if (album_art != null && !album_art.isEmpty()) {
                    // Runs on the worker thread. It writes the static reference and then signals
                    // mHandler, which reads it on the main thread.
                    album = getBitmap(album_art);
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Spins each view 360 degrees from its saved angle over 7200 ms at a constant rate, with 1000
     * repeats, which is 1001 turns or about two hours. For example, a spin cancelled at 90 degrees
     * restarts running 90 to 450.
     */
    public void startRotate() {
        //专辑封面转动
        if (rotateLeft == null) {
            rotateLeft = ObjectAnimator.ofFloat(homeAlbum, "rotation", albumRotation, albumRotation + 360);
        } else {
            rotateLeft.setTarget(homeAlbum);
            rotateLeft.setFloatValues(albumRotation, albumRotation + 360);
        }
        rotateLeft.setDuration(7200);
        rotateLeft.setInterpolator(new LinearInterpolator());
        rotateLeft.setRepeatCount(1000);
        rotateLeft.start();

        //进度条转动
        if (rotateRight == null) {
            rotateRight = ObjectAnimator.ofFloat(playProgress, "rotation", progressRotation, progressRotation + 360);
        } else {
            rotateRight.setTarget(playProgress);
            rotateRight.setFloatValues(progressRotation, progressRotation + 360);
        }
        rotateRight.setDuration(7200);
        rotateRight.setInterpolator(new LinearInterpolator());
        rotateRight.setRepeatCount(1000);
        rotateRight.start();
    }

    /**
     * Reads the image size first without decoding pixels, then decodes with a sample size equal to
     * the larger integer ratio of image to view. For example, a 1000x800 image in a 200x200 view
     * gives x=5 and y=4, so inSampleSize is 5. An image smaller than the view gives 0, which
     * BitmapFactory treats as 1. A view measured at 0 throws on division and is caught, so null is
     * returned and message 1 falls back to the default art.
     */
    public SoftReference<Bitmap> getBitmap(String path) {
        final int width = homeAlbum.getMeasuredWidth(), height = homeAlbum.getMeasuredHeight();
        SoftReference<Bitmap> reference = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int x = opts.outWidth / width;
            int y = opts.outHeight / height;
            opts.inSampleSize = x > y ? x : y;
            opts.inJustDecodeBounds = false;
            reference = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
        } catch (Exception e) {
        }
        return reference;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live angles so a recreated fragment starts its spin from them.
        outState.putFloat("albumRotation", homeAlbum.getRotation());
        outState.putFloat("progressRotation", playProgress.getRotation());
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops both animators and keeps their current angles as the start of the next startRotate.
     */
    public void cancelRotate() {
        if (rotateLeft != null) {
            rotateLeft.cancel();
        }
        if (rotateRight != null) {
            rotateRight.cancel();
        }
        albumRotation = homeAlbum.getRotation();
        progressRotation = playProgress.getRotation();
    }

    @Override
    public void onFragmentUnSelected() {
        curSelected = false;
        cancelRotate();
        mHandler.removeCallbacks(progressRun);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(progressRun);
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastRec);
    }
}
