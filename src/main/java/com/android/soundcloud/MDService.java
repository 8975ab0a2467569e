/*
 * Plays one audio stream at a time through a MediaPlayer inside an Android Service and lets
 * clients drive it through the MDSInterface binder stub. A client sets the URL and title with
 * setStreamUrl and setTrackTitle, then calls playFile. The first playFile prepares the player
 * synchronously, and later calls toggle between pause and play. The binder methods and the
 * MediaPlayer callbacks share four fields: mMediaPlayer, isMediaInitialzed, mPlayBackCompleted and
 * mBufferProgress. Stop and completion clear isMediaInitialzed, so the next playFile prepares the
 * stream again.
 */
package com.android.soundcloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.data.Track;
import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;

public class MDService extends Service {

    private final static String TAG = "MDService";

    /**
     * Null before the first initMediaPlayer and again after completion; the binder getters check
     * for null and then return 0 or false.
     */
    private MediaPlayer mMediaPlayer = null;

    private NotificationManager mNM;

    private String mStreamUrl;

    private String mTitle;

    private String mArtist;

    private Track mTrack = null;

    private SoundCloudApplication m_soundCloudApp;

    /**
     * Last buffering percentage reported by the player; set back to 0 by stop and by completion.
     */
    private int mBufferProgress;

    /**
     * True only after prepare() succeeded; stopSong and the completion listener clear it so the
     * next playSong prepares again.
     */
    private boolean isMediaInitialzed = false;

    /**
     * Set only by the completion listener and cleared whenever playback is started or paused;
     * clients read it through isPlaybackCompleted.
     */
    private boolean mPlayBackCompleted = false;

    Intent mIntent;

    @Override
    public IBinder onBind(Intent intent) {
        mIntent = intent;
        return mBinder;
    }

    /**
     * Returns the same stub that onBind hands out.
     */
    public IBinder getBinder() {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonLog.v(TAG, ">>>>>>>>> onCreate() <<<<<<<<<< ");

        // Empty strings make showNotification fall back to the resource texts until setTrackTitle
        // supplies real values.
        mTitle = "";
        mArtist = "";

        mPlayBackCompleted = false;

        m_soundCloudApp = (SoundCloudApplication)getApplication();
        mTrack = m_soundCloudApp.getTrack();

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        CommonLog.v(TAG, ">>>>>>>>> onDestroy() <<<<<<<<<<");

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The string resource id doubles as the notification id, matching showNotification and
        // removeNotification, so this cancels the notification posted there.
        mNM.cancel(R.string.soundcloud_service_started);
    };

    private void showNotification() {

        // For example, with an empty mTitle the title becomes the soundcloud_service_started text;
        // mTitle and mArtist must not be null here, because length() is called on them.
        CharSequence title = (mTitle.length() != 0) ? mTitle
                : getText(R.string.soundcloud_service_started);
        CharSequence text = (mArtist.length() != 0) ? mArtist
                : getText(R.string.soundcloud_service_label);


        Notification notification = new Notification(R.drawable.soundcloud_notify_icon,
                null, System.currentTimeMillis());

        Intent m_mediaController = new Intent(this, MediaControllerActivityNew.class);

        // Tapping the notification opens MediaControllerActivityNew.
        PendingIntent mCntIntent = PendingIntent.getActivity(this, 0, m_mediaController, 0);

        notification.setLatestEventInfo(this, title, text, mCntIntent);

        mNM.notify(R.string.soundcloud_service_started, notification);
    }

    // Starts playback on first call, then toggles between pause and play.
    public void playSong() {

        try {

            if (!isMediaInitialzed) {
                // Stays false when preparation fails, so the next call prepares again.
                isMediaInitialzed = initMediaPlayer();
            } else {

                // A paused player, or one that is prepared but not started, reports false and is
                // started; a playing one is paused.
                if (mMediaPlayer.isPlaying()) {
                    mPlayBackCompleted = false;
                    mMediaPlayer.pause();
                } else {
                    mPlayBackCompleted = false;
                    mMediaPlayer.start();
                }
            }

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    private void stopSong() {
        if (mMediaPlayer != null) {
            CommonLog.i(TAG, "STOPPING SONG.....()");
            // reset() returns the player to the idle state but keeps the object, so
            // initMediaPlayer reuses it instead of creating a new one.
            mMediaPlayer.reset();
            isMediaInitialzed = false;
        }
        // Blanks the trackId extra on the application's shared intent, but only when that intent
        // exists.
        if (m_soundCloudApp.mMediaPlayerIntent != null)
            m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", "");
    }

    OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // Only two codes are logged. Returning true marks the error as handled, so MediaPlayer
            // does not follow it with onCompletion and the flags stay as they were.
            switch (what) {

                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    CommonLog.i(TAG, "##### MEDIA_ERROR_SERVER_DIED #####");

                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    CommonLog.i(TAG, "##### MEDIA_ERROR_UNKNOWN #####");

                    break;
            }

            return true;
        }

    };

    OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {

            CommonLog.i(TAG, ">>>>>>>>> onCompletionListener()");

            // Dropping the reference makes the next initMediaPlayer build a fresh MediaPlayer, and
            // it makes the buffering and prepared listeners ignore late callbacks.
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer = null;
            }
            mPlayBackCompleted = true;
            isMediaInitialzed = false;
            mBufferProgress = 0;

        }
    };

    OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mMediaPlayer != null) {
                mBufferProgress = percent;
            }
        }
    };

    OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            CommonLog.i(TAG, "== OnPreparedListener == ");

            if (mMediaPlayer != null) {
                // The notification uses whatever title and artist were set before preparation.
                showNotification();
                mPlayBackCompleted = false;
                mMediaPlayer.start();
            }
        }
    };

    private boolean initMediaPlayer() {
        try {

            CommonLog.v(TAG, ">>>>> initMediaPlayer() <<<<<");

            CommonLog.v(TAG, ">>>>> initMediaPlayer() :: setStreamUrl() :: URL = " + mStreamUrl);

            // A new player is created on first use or after completion; after stopSong the
            // existing one is reset and reused.
            if (mMediaPlayer == null)
                mMediaPlayer = new MediaPlayer();
            else
                mMediaPlayer.reset();

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // mStreamUrl must already have been set through setStreamUrl; a null or unusable URL
            // throws, and the catch below turns that into false.
            mMediaPlayer.setDataSource(mStreamUrl);

            mMediaPlayer.setOnPreparedListener(preparedListener);

            mMediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnErrorListener(errorListener);
            // prepare() blocks until the stream is ready. A failure is logged and reported as
            // false.
            mMediaPlayer.prepare();
            return true;

        } catch (Exception e) {

            CommonLog.v(TAG, "initMediaPlayer() :: Exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Binder interface handed to clients. Each method reads or changes the service fields above,
     * and the pause, nextTrack and prevTrack entries do nothing.
     */
    private final MDSInterface.Stub mBinder = new MDSInterface.Stub() {

        @Override
        public void pause() throws RemoteException {

        }

        @Override
        public void playFile(int pos) throws RemoteException {
            // pos is ignored; the call toggles or starts the single configured stream.
            playSong();
        }

        @Override
        public void stop() throws RemoteException {
            // Progress is cleared here because stopSong leaves mBufferProgress unchanged.
            mBufferProgress = 0;
            stopSong();
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            if (mMediaPlayer != null)
                return mMediaPlayer.getCurrentPosition();
            return 0;
        }

        @Override
        public int getDuration() throws RemoteException {
            if (mMediaPlayer != null)
                return mMediaPlayer.getDuration();
            return 0;
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (mMediaPlayer != null)
                return mMediaPlayer.isPlaying();
            return false;
        }

        @Override
        public int getBufferPosition() throws RemoteException {
            // Returns the stored percentage instead of asking the player, so it reads 0 after stop
            // or completion until new buffering updates arrive.
            return mBufferProgress;
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            // Ignored when there is no player, such as after completion.
            if (mMediaPlayer != null)
                mMediaPlayer.seekTo(msec);
        }

        @Override
        public void removeNotification() throws RemoteException {
            mNM.cancel(R.string.soundcloud_service_started);
        }

        @Override
        public void displayNotification() throws RemoteException {
            showNotification();
        }

        @Override
        public void setStreamUrl(String streamURL) throws RemoteException {

            CommonLog.v(TAG, "setStreamUrl() :: URL = " + streamURL);

            // Only stores the URL; it takes effect at the next initMediaPlayer, that is, the first
            // playFile after a stop or a completion.
            mStreamUrl = streamURL;

        }

        @Override
        public void nextTrack() throws RemoteException {

        }

        @Override
        public void prevTrack() throws RemoteException {

        }

        @Override
        public void setTrackTitle(String title, String artist) throws RemoteException {

            // No null check is made here; showNotification later calls length() on both values.
            mTitle = title;
            mArtist = artist;
        }

        @Override
        public boolean isPlaybackCompleted() throws RemoteException {
            return mPlayBackCompleted;
        }

    };
}
