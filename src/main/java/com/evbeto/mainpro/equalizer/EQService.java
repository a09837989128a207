/*
 * Runs as a long-lived bound service that plays the device's music library through the shared
 * MediaController player and attaches equalizer, bass boost, virtualizer and preset reverb effects
 * to that player's audio session. Playback state is shared through static fields with EQActivity
 * and the widgets: the media list, loaded once on a worker thread, and EQActivity.lastPosition,
 * the index of the current track. Commands arrive three ways: start intents from notification and
 * widget buttons in onStartCommand, broadcasts in mIntentReceiver, and binder calls through
 * ServiceStub. Each path ends in the same playback or effect methods, which then refresh the
 * widgets and the foreground notification. Effect settings are read from the default shared
 * preferences in onCreate and written back by commit in onDestroy.
 */
package com.evbeto.mainpro.equalizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evbeto.mainpro.equalizer.entity.Media;
import com.evbeto.mainpro.equalizer.util.EqualizerUtils;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.PrefKeys;
import com.evbeto.mainpro.equalizer.util.SystemUtil;
import com.evbeto.mainpro.equalizer.util.ThreadExecutorUtil;
import com.evbeto.mainpro.equalizer.widget.EQAppWidgetProvider;
import com.evbeto.mainpro.equalizer.widget.EqSwitchAppWidgetProvider2;
import com.evbeto.mainpro.equalizer.widget.LyricWidgetProvider;
import com.evbeto.mainpro.equalizer.widget.PlayAppWidgetProvider;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ipod.player.music.iosmusic.R;

/**
 * Also listens for changes to the vibration and notification preferences, so toggling either in
 * settings takes effect while the service runs.
 */
public class EQService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * In PLAY_MODE_LIST, next and previous step through the list. In PLAY_MODE_SHUFFLE they pick a
     * random index. The mode is persisted under PrefKeys.PLAY_MODE by commit.
     */
    public static final int PLAY_MODE_SHUFFLE = 1;
    public static final int PLAY_MODE_LIST = 2;
    private int mCurPlayMode = PLAY_MODE_LIST;

    /**
     * audio ID
     */
    private int audioID = 0;

    /**
     * AudioManager
     */
    private AudioManager mAudioManager;
    /**
     * Read once in onCreate. UP_VOLUME stops at this value, and getVolumeStr and getVolumeP divide
     * by it.
     */
    private int mMaxVolume;

    /**
     * Equalizer
     */
    public static boolean is_First_start_Service = true;
    /**
     * Each effect is bound to the player's audio session and is null until
     * setSoundEffectEnabled(true) creates it. closeAudioEffect releases all four and sets them
     * back to null.
     */
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private Virtualizer mVirtualizer;
    private PresetReverb mPreset;

    /**
     * The band level range reported by a temporary Equalizer in onCreate; setBandLevel clamps to
     * it. Both stay 0 if creating that Equalizer throws.
     */
    private short minEQLevel;
    private short maxEQLevel;
    /**
     * Bass and virtualizer strengths default to 500 when nothing is saved. getBasslevelP divides
     * bass by 1000, so 500 reads as 0.5.
     */
    private short bassLevel;
    private short virtualizerLevel;
    /**
     * PresetReverb preset number, 0 when nothing is saved.
     */
    private short presetLevel;

    /**
     * A single switch for all four effects; it is persisted under the package name plus
     * "is_eq_on".
     */
    private boolean is_Eq_on;
    /**
     * Five band levels in Equalizer units (millibels). ServiceStub's getBandLevel divides by 100
     * and its setBandLevel multiplies by 100, so a binder value of 3 is stored as 300.
     */
    private int[] EQ_Values; // equalizer band values
    /**
     * Read from preferences in onCreate and saved by commit; nothing else in this class changes
     * it.
     */
    public static int visualizer_index = 3;

    /**
     * Written by initData on a worker thread and read on the main thread, which is why it is
     * volatile. It is null until loading finishes and again after onDestroy.
     */
    public static volatile List<Media> mediaLists;
    /**
     * Set once initData has filled the list from a query, and reset in onDestroy.
     */
    public static boolean hasInitData = false;

    /**
     * whether to vibrate when the sound effect is switched
     */
    private boolean mIsVibration = true;
    /**
     * Gives the short pulse at the end of setSoundEffectEnabled when mIsVibration is set.
     */
    Vibrator vb;
    NotificationManager mNotificationManager;

    /**
     * id of the last started media; starting the same id again resumes it
     */
    private int lastID = -1;

    /**
     * record settings
     */
    SharedPreferences settings;
    /**
     * ServiceStub holds this service only weakly, so the binder does not keep the service alive by
     * itself.
     */
    private final IBinder mBinder = new ServiceStub(this);
    /**
     * The last notification built. setSoundEffectEnabled repaints its switch icon only while it is
     * non-null, and deleteNotification clears it.
     */
    private Notification status;

    /**
     * Widget provider singletons. Each notifyChange call redraws that widget from the service's
     * current state.
     */
    private EQAppWidgetProvider mEQAppWidgetProvider = EQAppWidgetProvider.getInstance();

    private EqSwitchAppWidgetProvider2 mEqSwitchAppWidgetProvider2 = EqSwitchAppWidgetProvider2.getInstance();

    private LyricWidgetProvider mLyricWidget = LyricWidgetProvider.getInstance();

    private PlayAppWidgetProvider mPlayWidgetProvider = PlayAppWidgetProvider.getInstance();
    /**
     * Static handle to the running service, set in onCreate and cleared in onDestroy.
     */
    public static EQService instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance.
        return mBinder;
    }

    @Override
    public void onCreate() {
        instance = this;
        // The library is loaded only if no list survives from an earlier run. The load runs on the
        // executor, off the main thread, and broadcasts INIT_DATA when it finishes.
        if (mediaLists == null) {
            ThreadExecutorUtil.getInstance().execute(initData);
        }
        MediaController.init(this);
        // listener play completion
        MediaController.getInstance().getMediaPlayerInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // While the activity is open, it decides what plays next through the
                // MEDIA_COMPLETION broadcast. Otherwise the service steps to the next index in
                // list order whatever the play mode: with 5 tracks, position 4 becomes 5 and wraps
                // to 0.
                if (EQActivity.instance != null) {
                    sendBroadcast(new Intent(SystemUtil.MEDIA_COMPLETION));
                } else {
                    EQActivity.lastPosition++;
                    if (EQActivity.lastPosition >= mediaLists.size()) {
                        EQActivity.lastPosition = 0;
                    }
                    startMedia(mediaLists.get(EQActivity.lastPosition).getId());
                }
            }
        });

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Registration lets onSharedPreferenceChanged react to the vibration and notification
        // switches; onDestroy unregisters it.
        settings.registerOnSharedPreferenceChangeListener(this);
        mIsVibration = settings.getBoolean(PrefKeys.ENABLE_VIBRATION, true);
        mCurPlayMode = settings.getInt(PrefKeys.PLAY_MODE, PLAY_MODE_LIST);

        try {
            EQ_Values = new int[5];
            audioID = MediaController.getInstance().getMediaPlayerInstance().getAudioSessionId();
            mEqualizer = new Equalizer(0, audioID);
            // Preference keys are the package name plus a suffix, for example "eq_bar0" to
            // "eq_bar4" for the bands. commit writes the same keys, so renaming one here breaks
            // loading.
            minEQLevel = mEqualizer.getBandLevelRange()[0];
            maxEQLevel = mEqualizer.getBandLevelRange()[1];

            // Load saved equalizer band values
            for (int i = 0; i < 5; i++)
                EQ_Values[i] = settings.getInt(getPackageName() + "eq_bar" + i, mEqualizer.getBandLevel((short) i));
            is_Eq_on = settings.getBoolean(getPackageName() + "is_eq_on", true);

            bassLevel = (short) settings.getInt(getPackageName() + "bass", 500);
            virtualizerLevel = (short) settings.getInt(getPackageName() + "virturalizer", 500);
            presetLevel = (short) settings.getInt(getPackageName() + "presetlevel", 0);

            // Released so that setSoundEffectEnabled can create and own the instance it keeps.
            mEqualizer.release();
            mEqualizer = null;
            visualizer_index = settings.getInt(getPackageName() + "visualizer_index", 3);
        } catch (Exception e) {
            is_Eq_on = false;
            Toast.makeText(getApplicationContext(), R.string.abc_font_family_title_material, Toast.LENGTH_SHORT).show();
        }
        // Applies the loaded switch state. This also updates the widgets, broadcasts
        // UPDATE_UI_ACTION, and gives the vibration pulse at startup when vibration is enabled.
        setSoundEffectEnabled(is_Eq_on);
        // createNotification checks this preference again itself; the check here only skips the
        // call.
        if (settings.getBoolean(PrefKeys.ENABLE_NOTIFICATION, true)) {
            createNotification();
        }

        // Widget update commands arrive as broadcasts carrying a CMDNAME extra. The stop action
        // ends the service, and both telephony actions stop playback.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SystemUtil.SERVICE_ACTION);
        commandFilter.addAction(SystemUtil.STOP_SERVICE_ACTION);
        commandFilter.addAction(SystemUtil.EQ_SWITCH_ACTION);
        commandFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        commandFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mIntentReceiver, commandFilter);
        is_First_start_Service = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a START_STICKY service with a null intent, which skips straight to
        // the widget refresh.
        if (intent != null) {
            String action = intent.getAction();
            // The notification's close button: tells the app to exit, releases the effects and
            // stops the service. onDestroy then saves the settings.
            if (SystemUtil.CLOSE_ACTION.equals(action)) {
                getApplicationContext().sendBroadcast(new Intent(SystemUtil.Exit_ACTION));
                closeAudioEffect();
                stopSelf();
            } else if (SystemUtil.EQ_SWITCH_ACTION.equals(action)) {
                // Toggles the effects to the opposite of the current switch state.
                if (is_Eq_on) {
                    setSoundEffectEnabled(false);
                } else {
                    setSoundEffectEnabled(true);
                }
            } else if (SystemUtil.MEDIA_PLAY.equals(action)) {
                // An out-of-range position is reset to the first track before playing. An empty
                // library has nothing to play.
                if (mediaLists != null && !mediaLists.isEmpty()) {
                    if (EQActivity.lastPosition < 0) {
                        EQActivity.lastPosition = 0;
                    } else if (EQActivity.lastPosition >= mediaLists.size()) {
                        EQActivity.lastPosition = 0;
                    }
                    startMedia(mediaLists.get(EQActivity.lastPosition).getId());
                }
            } else if (SystemUtil.MEDIA_PAUSE.equals(action)) {
                pauseMedia();
            } else if (SystemUtil.MEDIA_PREVIOUS.equals(action)) {
                previous();
            } else if (SystemUtil.MEDIA_NEXT.equals(action)) {
                next();
            } else if (SystemUtil.UP_VOLUME.equals(action)) {
                // Steps are bounded by the stream range: at the maximum, say 15, UP_VOLUME does
                // nothing, and DOWN_VOLUME does nothing at 0.
                if (getCurVolume() + 1 <= getMaxVolume()) {
                    setVolume(getCurVolume() + 1);
                }
            } else if (SystemUtil.DOWN_VOLUME.equals(action)) {
                if (getCurVolume() - 1 >= getMinVolume()) {
                    setVolume(getCurVolume() - 1);
                }
            }
        }
        // Every start, including a restart with a null intent, ends by redrawing all four widgets.
        // START_STICKY asks the system to recreate the service if it is killed.
        mEQAppWidgetProvider.notifyChange(this, null);
        mEqSwitchAppWidgetProvider2.notifyChange(this, null);
        mLyricWidget.notifyChange(this, null);
        mPlayWidgetProvider.notifyChange(this, null);
        return START_STICKY;
    }

    /**
     * Disables and releases all four effects. After this, setSoundEffectEnabled(true) has to
     * create new instances on the session.
     */
    private void closeAudioEffect() {
        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }

        if (mBassBoost != null) {
            mBassBoost.setEnabled(false);
            mBassBoost.release();
            mBassBoost = null;
        }

        if (mVirtualizer != null) {
            mVirtualizer.setEnabled(false);
            mVirtualizer.release();
            mVirtualizer = null;
        }

        if (mPreset != null) {
            mPreset.setEnabled(false);
            mPreset.release();
            mPreset = null;
        }
    }

    /**
     * Writes the switch state, band values, play mode, strengths, preset and visualizer index with
     * a synchronous commit. It is only called from onDestroy, so changes made during the run are
     * persisted only then.
     */
    private void commit() {
        SharedPreferences.Editor effect_ed = settings.edit();
        effect_ed.putBoolean(getPackageName() + "is_eq_on", is_Eq_on);
        for (int i = 0; i < 5; i++) {
            effect_ed.putInt(getPackageName() + "eq_bar" + i, EQ_Values[i]);
        }
        effect_ed.putInt(PrefKeys.PLAY_MODE, mCurPlayMode);
        effect_ed.putInt(getPackageName() + "bass", bassLevel);
        effect_ed.putInt(getPackageName() + "virturalizer", virtualizerLevel);
        effect_ed.putInt(getPackageName() + "presetlevel", presetLevel);
        effect_ed.putInt(getPackageName() + "visualizer_index", visualizer_index);
        effect_ed.commit();
    }

    /**
     * start playing media file
     *
     * @param id media id
     */
    public void startMedia(int id) {
        // Calling again with the current id resumes instead of restarting. lastID starts at -1, so
        // the first call always loads: startMedia(42) loads track 42, and a second startMedia(42)
        // just calls start.
        if (lastID == id) {
            continueMedia();
        } else {
            lastID = id;
            // The player is reset before a new source is loaded.
            MediaController.getInstance().reset();
            MediaController.getInstance().startWithUri(id);
            sendBroadcast(new Intent(SystemUtil.MEDIA_PLAY));
            mPlayWidgetProvider.notifyChange(this, null);
            mEQAppWidgetProvider.notifyChange(this, null);
            mLyricWidget.notifyChange(this, null);
            createNotification();
        }
    }

    /**
     * continue mediaplayer
     */
    public void continueMedia() {
        // Broadcasts MEDIA_PLAY just as a fresh start does, and rebuilds the notification so its
        // play button switches to pause.
        MediaController.getInstance().start();
        sendBroadcast(new Intent(SystemUtil.MEDIA_PLAY));
        mPlayWidgetProvider.notifyChange(this, null);
        mEQAppWidgetProvider.notifyChange(this, null);
        mLyricWidget.notifyChange(this, null);
        createNotification();
    }

    /**
     * pause mediaplayer
     */
    public void pauseMedia() {
        // After the pause, the rebuilt notification shows the play button again.
        MediaController.getInstance().pause();
        sendBroadcast(new Intent(SystemUtil.MEDIA_PAUSE));
        mPlayWidgetProvider.notifyChange(this, null);
        mEQAppWidgetProvider.notifyChange(this, null);
        mLyricWidget.notifyChange(this, null);
        createNotification();
    }

    /**
     * next media for service call
     */
    public void next() {
        // An empty or not yet loaded library has no track to move to.
        if (mediaLists == null || mediaLists.isEmpty()) {
            return;
        }
        // In list mode the index goes up by one and wraps past the end: with 3 tracks, index 2
        // becomes 3 and then 0. In shuffle mode any index can come up, including the current one,
        // and startMedia then only resumes.
        if (mCurPlayMode == PLAY_MODE_LIST) {
            EQActivity.lastPosition++;
        } else if (mCurPlayMode == PLAY_MODE_SHUFFLE) {
            EQActivity.lastPosition = new Random().nextInt(mediaLists.size());
        }

        if (EQActivity.lastPosition >= mediaLists.size()) {
            EQActivity.lastPosition = 0;
        }
        startMedia(mediaLists.get(EQActivity.lastPosition).getId());
    }

    /**
     * pre media for servie call
     */
    public void previous() {
        if (mediaLists == null || mediaLists.isEmpty()) {
            return;
        }
        // List mode stops at the first track instead of wrapping. At index 0 the index stays 0,
        // and because the id is unchanged, startMedia resumes rather than restarting.
        if (mCurPlayMode == PLAY_MODE_LIST) {
            EQActivity.lastPosition--;
        } else if (mCurPlayMode == PLAY_MODE_SHUFFLE) {
            EQActivity.lastPosition = new Random().nextInt(mediaLists.size());
        }
        if (EQActivity.lastPosition < 0) {
            EQActivity.lastPosition = 0;
        }
        startMedia(mediaLists.get(EQActivity.lastPosition).getId());
    }

    /**
     * is paying
     *
     * @return true play ,else not play
     */
    public boolean isPlaying() {
        // Reflects only the shared player, so it is true no matter which caller started playback.
        return MediaController.getInstance().isPlaying();
    }

    /**
     * stop mediaplayer
     */
    public void stopMedia() {
        // Also used for calls: the telephony branches of mIntentReceiver call it.
        MediaController.getInstance().stop();
        sendBroadcast(new Intent(SystemUtil.MEDIA_STOP));
        mPlayWidgetProvider.notifyChange(this, null);
        mEQAppWidgetProvider.notifyChange(this, null);
        mLyricWidget.notifyChange(this, null);
        createNotification();
    }

    /**
     * toggle between list and shuffle play mode
     */
    public void changeMode() {
        // Only the field changes here; the new mode is saved when commit runs in onDestroy.
        if (mCurPlayMode == PLAY_MODE_LIST) {
            mCurPlayMode = PLAY_MODE_SHUFFLE;
        } else if (mCurPlayMode == PLAY_MODE_SHUFFLE) {
            mCurPlayMode = PLAY_MODE_LIST;
        }
    }

    /**
     * release
     */
    public void releaseMedia() {
        // Stops first so that listeners get MEDIA_STOP and the notification is rebuilt, then
        // releases the effects, and releases the player last.
        stopMedia();
        closeAudioEffect();
        MediaController.getInstance().release();
    }


    /**
     * @param effect_on whether the sound effects should be enabled
     */
    public void setSoundEffectEnabled(boolean effect_on) {
        // The flag is set before the widgets are notified so that they draw the new state.
        is_Eq_on = effect_on;
        mEQAppWidgetProvider.notifyChange(this, null);
        mEqSwitchAppWidgetProvider2.notifyChange(this, null);
        if (effect_on) {
            // open sound effect
            try {
                if (mEqualizer == null) {
                    // Missing effects are created on the player's session, and the stored values
                    // are reapplied every time they are enabled.
                    mEqualizer = new Equalizer(0, audioID);
                }
                mEqualizer.setEnabled(true);
                for (int i = 0; i < 5; i++) {
                    // setBandLevel clamps each saved value to the device range before applying it.
                    setBandLevel(i, EQ_Values[i]);
                }
                if (mBassBoost == null) {
                    mBassBoost = new BassBoost(0, audioID);
                }
                mBassBoost.setEnabled(true);
                mBassBoost.setStrength(bassLevel);
                if (mVirtualizer == null) {
                    mVirtualizer = new Virtualizer(0, audioID);
                }
                mVirtualizer.setEnabled(true);
                mVirtualizer.setStrength(virtualizerLevel);
                if (mPreset == null) {
                    mPreset = new PresetReverb(0, audioID);
                }
                mPreset.setEnabled(true);
                mPreset.setPreset(presetLevel);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.abc_font_family_title_material, Toast.LENGTH_LONG)
                        .show();
                is_Eq_on = false;
            }
        } else {
            // Switching off disables the effects. Only BassBoost is also released and set to null;
            // the other three are kept and re-enabled next time.
            if (mEqualizer != null) {
                mEqualizer.setEnabled(false);
            }
            if (mBassBoost != null) {
                mBassBoost.setEnabled(false);
                mBassBoost.release();
                mBassBoost = null;
            }
            if (mVirtualizer != null) {
                mVirtualizer.setEnabled(false);
            }
            if (mPreset != null) {
                mPreset.setEnabled(false);
            }
        }

        // Uses id 3, the same id createNotification passes to startForeground, so the visible
        // notification is updated in place.
        if (status != null) {
            status.contentView.setImageViewResource(R.id.eq_switch,
                    is_Eq_on ? R.drawable.desktop_1and1_button02_on
                            : R.drawable.desktop_1and1_button02_off);
            mNotificationManager.notify(3, status);
        }
        sendBroadcast(new Intent(SystemUtil.UPDATE_UI_ACTION));
        if (mIsVibration) {
            // A pattern of 0 ms delay and 30 ms on; -1 means it does not repeat.
            vb.vibrate(new long[]{0, 30}, -1);
        }
    }

    /**
     * Clamps to the device range and stores the value even when no Equalizer exists, so it still
     * applies on the next enable. With a range of -1500 to 1500, a request of 2000 is stored as
     * 1500. Synchronized on the service together with the other setters.
     */
    public void setBandLevel(int band, int level) {
        synchronized (this) {
            if (minEQLevel > level)
                EQ_Values[band] = minEQLevel;
            else if (maxEQLevel < level)
                EQ_Values[band] = maxEQLevel;
            else
                EQ_Values[band] = level;
            if (mEqualizer != null)
                mEqualizer.setBandLevel((short) band, (short) EQ_Values[band]);
        }
    }

    /**
     * Not clamped; the int is cast to short. The EQ widget is redrawn because it shows the bass
     * strength.
     */
    public void setBassLevel(int level) {
        synchronized (this) {
            bassLevel = (short) level;
            if (mBassBoost != null)
                mBassBoost.setStrength(bassLevel);
            mEQAppWidgetProvider.notifyChange(this, null);
        }
    }

    /**
     * Not clamped; applied right away only while the Virtualizer exists.
     */
    public void setVirtualizerLevel(int level) {
        synchronized (this) {
            virtualizerLevel = (short) level;
            if (mVirtualizer != null)
                mVirtualizer.setStrength(virtualizerLevel);
        }
    }

    /**
     * The flag suppresses the sound and vibration that can accompany a volume change, and the play
     * widget is redrawn to show the new level.
     */
    private void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        mPlayWidgetProvider.notifyChange(this, null);
    }

    /**
     * Private, yet ServiceStub can call it because the stub is nested in this class.
     */
    private void setPreset(int level) {
        synchronized (this) {
            presetLevel = (short) level;
            if (mPreset != null)
                mPreset.setPreset(presetLevel);
        }
    }

    public int getPreset() {
        return presetLevel;
    }

    public boolean getIsEffectOn() {
        return is_Eq_on;
    }

    public String getVolumeStr() {
        // Text such as "7/15": the current music volume over the maximum.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + mMaxVolume;
    }

    public float getVolumeP() {
        // The cast avoids integer division: 7 out of 15 gives about 0.47 instead of 0.
        return (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume;
    }

    /**
     * Returns the live music stream volume rather than a cached value.
     */
    public int getCurVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public int getMinVolume() {
        return 0;
    }

    public float getBasslevelP() {
        // With the default strength of 500, this returns 0.5.
        return (float) bassLevel / 1000;
    }

    public Media getCurMedia() {
        // Returns null while the list is unloaded or the shared index is out of range.
        if (mediaLists != null && EQActivity.lastPosition >= 0 && EQActivity.lastPosition < mediaLists.size()) {
            return mediaLists.get(EQActivity.lastPosition);
        } else {
            return null;
        }
    }

    /**
     * Looks up the stored album-art path for the album and decodes it. An id of 0 or less, or an
     * album with no path, returns null.
     */
    public SoftReference<Bitmap> getBitmap(int albumID) {
        if (albumID > 0) {
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, String.valueOf(albumID));
            Cursor cur = getApplicationContext().getContentResolver().query(uri, new String[]{"album_art"}, "album_art != '' or album_art != null", null, null);
            String album_art = "";
            if (cur != null) {
                if (cur.moveToNext())
                    album_art = cur.getString(0);
                cur.close();
            }
            if (album_art != null && !album_art.isEmpty()) {
                return getBitmap(album_art);
            }
        }
        return null;
    }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes with a
     * sample size set to the larger of the width and height ratios to a 50 dp square. At density 2
     * the target is 100 px, so an 800x600 image gives ratios of 8 and 6 and decodes at 1/8, about
     * 100x75.
     */
    public SoftReference<Bitmap> getBitmap(String path) {
        int width = (int) (50 * getResources().getDisplayMetrics().density);
        int height = (int) (50 * getResources().getDisplayMetrics().density);

        SoftReference<Bitmap> b = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, newOpts);
            int w = newOpts.outWidth / width;
            int h = newOpts.outHeight / height;

            int be = w > h ? w : h;

            newOpts.inSampleSize = be;
            newOpts.inJustDecodeBounds = false;
            b = new SoftReference<>(BitmapFactory.decodeFile(path, newOpts));

        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /**
     * Builds the custom notification view from the current track and the effect switch, then
     * promotes the service to the foreground. Each button sends a start intent back to this
     * service, handled in onStartCommand.
     */
    private void createNotification() {
        // While the user has the notification turned off, none is shown.
        if (!settings.getBoolean(PrefKeys.ENABLE_NOTIFICATION, true)) {
            return;
        }
        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
        views.setImageViewResource(R.id.icon, R.drawable.icon);

        // When no track is current, the view uses the default icon and fixed strings instead of
        // the title and artist.
        Media m = getCurMedia();
        int albumID = (m == null) ? 0 : m.getAlbumID();
        SoftReference<Bitmap> b = getBitmap(albumID);
        if (b != null && b.get() != null) {
            views.setImageViewBitmap(R.id.icon, b.get());
        } else {
            views.setImageViewResource(R.id.icon, R.drawable.icon);
        }

        String title = m == null ? getString(R.string.abc_font_family_body_1_material) : m.getTitle();
        views.setTextViewText(R.id.notify_title, title);

        String artist = m == null ? getString(R.string.notification_tips) : m.getArtist();
        views.setTextViewText(R.id.notify_artist, artist);
        views.setImageViewResource(R.id.eq_switch, is_Eq_on
                ? R.drawable.desktop_1and1_button02_on
                : R.drawable.desktop_1and1_button02_off);

        // One intent object is reused and its action changed before each getService call. Distinct
        // actions give distinct PendingIntents even though the request code is always 0.
        Intent intent = new Intent(getApplicationContext(), EQService.class);
        intent.setAction(SystemUtil.CLOSE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        // Below Honeycomb the close button is hidden, though its click intent is still set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            views.setViewVisibility(R.id.close, View.GONE);
        }
        views.setOnClickPendingIntent(R.id.close, pendingIntent);

        intent.setAction(SystemUtil.MEDIA_NEXT);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(R.id.notify_next, pendingIntent);

        // While playing, the button shows pause and sends MEDIA_PAUSE; otherwise it shows play and
        // sends MEDIA_PLAY.
        if (isPlaying()) {
            intent.setAction(SystemUtil.MEDIA_PAUSE);
            views.setImageViewResource(R.id.notify_play, R.drawable.button02_selector);
        } else {
            intent.setAction(SystemUtil.MEDIA_PLAY);
            views.setImageViewResource(R.id.notify_play, R.drawable.button03_selector);
        }

        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(R.id.notify_play, pendingIntent);
        // The EQ button opens the activity by an action string built from the app package, in a
        // new task.
        views.setOnClickPendingIntent(R.id.notify_eq, PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(EqualizerUtils.APP_PACKAGE + ".EQActivity.Bass").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));

        // A new Notification replaces the previous one each time, with the ongoing flag so it
        // cannot be swiped away.
        status = new Notification();
        status.contentView = views;
        status.flags |= Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.state_notify;
        status.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(EqualizerUtils.APP_PACKAGE + ".EQActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        // Id 3 ties this foreground notification to the one setSoundEffectEnabled updates and
        // deleteNotification cancels.
        startForeground(3, status);
    }

    /**
     * Cancels the notification and leaves the foreground state. The service keeps running.
     */
    private void deleteNotification() {
        mNotificationManager.cancel(3);
        stopForeground(true);
        // Dropped, so setSoundEffectEnabled does not post it again.
        status = null;
    }

    private PhoneStateListener mPhoneStateListener;

    /**
     * receiver broadcast
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        // A widget command in the CMDNAME extra takes precedence over the broadcast's action. Each
        // provider redraws the given widget ids.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String cmd = intent.getStringExtra(SystemUtil.CMDNAME);
            int appWidgetIds[] = null;
            if (intent != null) {
                appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            }
            if (EQAppWidgetProvider.CMDAPPWIDGETUPDATE.equals(cmd)) {
                mEQAppWidgetProvider.performUpdate(EQService.this, appWidgetIds);
            } else if (EqSwitchAppWidgetProvider2.CMDAPPWIDGETUPDATE.equals(cmd)) {
                mEqSwitchAppWidgetProvider2.performUpdate(EQService.this, appWidgetIds);
            } else if (PlayAppWidgetProvider.CMDAPPWIDGETUPDATE.equals(cmd)) {
                mPlayWidgetProvider.performUpdate(EQService.this, appWidgetIds);
            } else if (LyricWidgetProvider.CMDAPPWIDGETUPDATE.equals(cmd)) {
                mLyricWidget.performUpdate(EQService.this, appWidgetIds);
            } else if (SystemUtil.STOP_SERVICE_ACTION.equals(intent.getAction())) {
                getApplicationContext().sendBroadcast(new Intent(SystemUtil.Exit_ACTION));
                closeAudioEffect();
                stopSelf();
            } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // Starting an outgoing call stops playback.
                stopMedia();
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // stop playback whenever the call state changes
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                // The first PHONE_STATE broadcast registers the one listener, which onDestroy
                // removes. Every call-state change it reports stops playback, including the change
                // back to idle.
                if (mPhoneStateListener == null) {
                    mPhoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            super.onCallStateChanged(state, incomingNumber);
                            stopMedia();
                        }
                    };
                    tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    };

    /**
     * Re-reads only the changed key. Turning notifications on or off shows or removes the
     * notification immediately.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PrefKeys.ENABLE_VIBRATION.equals(key)) {
            mIsVibration = settings.getBoolean(PrefKeys.ENABLE_VIBRATION, true);
        } else if (PrefKeys.ENABLE_NOTIFICATION.equals(key)) {
            boolean isNotificationOn = settings.getBoolean(PrefKeys.ENABLE_NOTIFICATION, true);
            if (isNotificationOn) {
                createNotification();
            } else {
                deleteNotification();
            }
        }
    }

    @Override
    public void onDestroy() { // service destroyed
        // Clears the static state first so that other components stop treating the service as
        // live.
        instance = null;
        if (mediaLists != null) {
            mediaLists.clear();
            mediaLists = null;
        }
        // Shuts down the executor that runs initData.
        ThreadExecutorUtil.shutdown();
        unregisterReceiver(mIntentReceiver);
        settings.unregisterOnSharedPreferenceChangeListener(this);
        if (mPhoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Must run before is_Eq_on is set to false on the next line; otherwise the switch would
        // always be saved as off.
        commit();
        is_Eq_on = false;
        hasInitData = false;
        mEqSwitchAppWidgetProvider2.notifyChange(this, null);
        mEQAppWidgetProvider.notifyChange(this, null);
        // Stops and releases the player and effects last, after the settings are saved.
        releaseMedia();
        super.onDestroy();

    }

    /**
     * Binder implementation of IEqualizerService. Each call is forwarded to the service through
     * the weak reference.
     */
    static class ServiceStub extends IEqualizerService.Stub {
        WeakReference<EQService> mService;

        ServiceStub(EQService service) {
            mService = new WeakReference<>(service);
        }

        public void startMedia(int id) {
            mService.get().startMedia(id);
        }

        public void pauseMedia() {
            mService.get().pauseMedia();
        }

        public boolean isPlaying() {
            return mService.get().isPlaying();
        }

        public void continueMedia() throws RemoteException {
            mService.get().continueMedia();
        }

        public void stopMedia() {
            mService.get().stopMedia();
        }

        public void releaseMedia() {
            mService.get().releaseMedia();
        }

        public void setVolume(int volume) throws RemoteException {
            mService.get().setVolume(volume);
        }

        public int getMaxVolume() throws RemoteException {
            // Reads the service's fields directly instead of calling its getters.
            return mService.get().mMaxVolume;
        }

        public int getCurrentVolume() throws RemoteException {
            return mService.get().mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        public int get_minEQLevel() throws RemoteException {
            return mService.get().minEQLevel;
        }

        public int get_maxEQLevel() throws RemoteException {
            return mService.get().maxEQLevel;
        }

        public int getBandLevel(int i) throws RemoteException {
            // Converts to the client's scale by integer division, so 450 reads as 4.
            return mService.get().EQ_Values[i] / 100;
        }

        public void setBandLevel(int band, int level) throws RemoteException {
            // Multiplies back up: a level of 5 becomes 500 before clamping.
            mService.get().setBandLevel(band, level * 100);
        }

        public void setBassLevel(int level) throws RemoteException {
            mService.get().setBassLevel(level);
        }

        public int getBassLevel() throws RemoteException {
            return mService.get().bassLevel;
        }

        public void setVirtualizer(int virtualizer) throws RemoteException {
            mService.get().setVirtualizerLevel(virtualizer);
        }

        public int getVirtualizer() throws RemoteException {
            return mService.get().virtualizerLevel;
        }

        public boolean getIsEqOn() throws RemoteException {
            return mService.get().is_Eq_on;
        }

        public void setEqualizer(boolean b) throws RemoteException {
            mService.get().setSoundEffectEnabled(b);
        }

        /**
         * Shows or removes the notification on request. Showing still respects the notification
         * preference.
         */
        public void updatenotification(boolean b) throws RemoteException {
            if (b) {
                mService.get().createNotification();
            } else {
                mService.get().deleteNotification();
            }
        }

        public void setPreset(int level) throws RemoteException {
            mService.get().setPreset(level);
        }

        public int getPreset() throws RemoteException {
            return mService.get().getPreset();
        }

        @Override
        public void next() throws RemoteException {
            mService.get().next();
        }

        @Override
        public void previous() throws RemoteException {
            mService.get().previous();
        }

        @Override
        public void changeMode() throws RemoteException {
            mService.get().changeMode();
        }

        @Override
        public int getPlayMode() throws RemoteException {
            // Returns PLAY_MODE_SHUFFLE (1) or PLAY_MODE_LIST (2).
            return mService.get().mCurPlayMode;
        }
    }

    /**
     * init media data
     */
    Runnable initData = new Runnable() {
        @Override
        public void run() {
            // Queries the rows marked as music, newest id first, reading only the columns that
            // Media needs.
            String[] projection = new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST};
            Cursor c = getApplicationContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, "is_music= 1 ", null,
                    MediaStore.Audio.Media._ID + " desc");
            Media m = null;
            if (c != null) {
                int count = c.getCount();
                // The rows fill a list of its own, published only when it is complete, so the main
                // thread never reads a list that is still being filled.
                List<Media> list = null;
                // With zero rows no list is created, so mediaLists is published as null while
                // hasInitData still becomes true.
                if (count > 0) {
                    list = new ArrayList<>(count);
                }
                while (c.moveToNext()) {
                    m = new Media();
                    // Columns are looked up by name through the projection array, so its order
                    // must match these reads.
                    m.setId(c.getInt(c.getColumnIndex(projection[0])));
                    m.setTitle(c.getString(c.getColumnIndex(projection[1])));
                    m.setData(c.getString(c.getColumnIndex(projection[2])));
                    m.setDuration(c.getInt(c.getColumnIndex(projection[3])));
                    m.setAlbumID(c.getInt(c.getColumnIndex(projection[4])));
                    m.setArtist(c.getString(c.getColumnIndex(projection[5])));
                    list.add(m);
                }
                c.close();
                mediaLists = list;
                hasInitData = true;
                // Tells listeners the library is ready.
                sendBroadcast(new Intent(SystemUtil.INIT_DATA));
            } else {
                // If the query returns no cursor, an empty list is published, no broadcast is
                // sent, and hasInitData stays false.
                mediaLists = new ArrayList<>();
            }
        }
    };
}
