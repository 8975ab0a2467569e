/*
 * Drives a track player screen: it shows the application's current track, binds to a player
 * service through MDSInterface and a download service through DownloadInterface, and turns play,
 * next, previous, seek and menu actions into calls on them. Play builds a stream URL, OAuth-signed
 * for private tracks and otherwise carrying the consumer key and any secret token, then starts the
 * player service and a one-second poll. The poll updates time, seek bar and buffer, and once
 * playback completes after a play press it advances to the next track in the application's global
 * list. Next and previous change the application's current index and track, stop the player,
 * reload the views and bind again before playing. Downloads run in an AsyncTask that copies the
 * file to the music folder and asks the media scanner to index it, while favorites and comments go
 * through WebUtils calls with handler objects.
 */
package com.android.soundcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.data.AddCommentHandler;
import com.android.data.AddToFavoritesHandler;
import com.android.data.Constants;
import com.android.data.GrabURL;
import com.android.data.RemoveFromFavoritesHandler;
import com.android.data.Track;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.urbanstew.soundcloudapi.SoundCloudAPI;

public class MediaControllerActivityNew extends Activity {
	
	private static final String TAG = "MediaControllerActivityNew";
	/**
	 * Track shown and played; updateTrackDetails replaces it from the application after each next
	 * or previous.
	 */
	private Track mTrack;
	private SoundCloudApplication m_soundCloudApp;
	private PhoneStateListener pStateListener;
	private TelephonyManager telephonyManager;
	/**
	 * True once playback is started by the play button or by next/previous, false after a user
	 * pause; updatePlayProgress auto-advances only while it is true, so a pause never skips to the
	 * next track.
	 */
	private boolean playButtonClicked = false;
	/**
	 * Gates auto-advance in updatePlayProgress; onCreate sets it true and no shown code clears it.
	 */
	private boolean enableContinousPlayback = true;
	private SeekBar mSeekBar;
	/**
	 * Last seek target, computed from the seek bar percentage in onStopTrackingTouch.
	 */
	private int msec = 0;
	private TextView mBufferText;
	private TextView mDownloadProgress;
	/**
	 * True from the start of a download until it completes, fails or is cancelled; it picks the
	 * download menu title and whether progress text is written.
	 */
	private boolean mDownloadActive;
	private Intent downloadIntent;
	/**
	 * Set by the cancel menu action so onCancelled closes the task's streams; onCancelled clears
	 * it again.
	 */
	private boolean mCancelDownload = false;
	/**
	 * Album art task, kept so onPause can cancel it.
	 */
	private AsyncTask <String,Void,Void>mTask;
	/**
	 * Target music directory, assigned by the download task on its background thread.
	 */
	private File fd;

	/* USER INTERFACE VARIABLES */
	private ImageView mAlbumArtView;
	private TextView mTitle;
	private TextView mArtist;
	private TextView mGenre;

	/* SOUNDCLOUD COUNT */
	private TextView mPlayCount;
	private TextView mDownloadCount;
	private TextView mCommentCount;
	private TextView mFavoriteCount;

	private TextView mDuration;
	private TextView mCurrTime;
	/**
	 * Created with the activity on the main thread, so progressPoll and every post through it run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private WebUtils m_webUtils = null;
	/**
	 * Holds the same Intent object as the application's mMediaPlayerIntent, so the trackId extra
	 * written through either name is one shared value.
	 */
	private Intent mediaPlayerIntent = null;
	private SoundCloudAPI m_api;
	/**
	 * Player binder; null until mConnection connects and again after a disconnect, which is why
	 * its uses check it first.
	 */
	private MDSInterface mpInterface = null;
	/**
	 * Download service binder; null until mDownloadConnection connects and after a disconnect.
	 */
	private DownloadInterface mDownloadInterface = null;
	private Button playButton;
	private Button mAddToFavoriteBtn = null;
	private Button mShareBtn = null;

	private ImageView mTrackPrivate = null;
	private ImageView mTrackDownloadable = null;
	/**
	 * Current download task; null before the first download and after onPause.
	 */
	GrabDownloadURL downloadSong;

	private View.OnClickListener btnAddToFavoriteListener = new View.OnClickListener() {
		public void onClick(View v) {
			CommonLog.v(TAG, "======= GOING TO ADD TO FAVORITES =======");
			// Chooses by the track's current favorite flag: the button image flips at once, before
			// the request, and the PUT or DELETE handler receives mTrack.
			if (mTrack.getUserfavorite()) {
				mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_no_fav);
				httpRemoveFromFavorites();
			} else {
				mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_fav);
				httpAddToFavorites();
			}
		}
	};

	private View.OnClickListener btnShareListener = new View.OnClickListener() {
		public void onClick(View v) {
			CommonLog.v(TAG, "======= SHARING =======");
			shareTrack();
		}
	};

	/**
	 * Builds the screen from the application's current track, starts the poll, binds both services
	 * and registers the call-state listener; onDestroy undoes the last three.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// A window feature must be requested before setContentView; the spinner is switched on
		// later while a comment is posted.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);


		setContentView(R.layout.media_player_resh);			
		
		m_soundCloudApp = (SoundCloudApplication) getApplication();
		m_webUtils = new WebUtils();
		
		// The application must already hold a track, because its fields are read straight away
		// below.
		mTrack = m_soundCloudApp.getTrack();
		m_api = m_soundCloudApp.getSoundCloudObj();
		
		CommonLog.i(TAG, "DOWNLOAD FORMAT = " +mTrack.getOriginalformat());
		CommonLog.i(TAG, "USER PLAYBACK COUNT = " +mTrack.getUserplaybackcount());
		
		CommonLog.v(TAG, "STREAM URL = " +mTrack.getStreamurl());
		CommonLog.v(TAG, "DOWNLOAD URL = " +mTrack.getDownloadurl());
		
		// Nothing has been started by the user yet, so a completed playback cannot auto-advance
		// until play, next or previous sets playButtonClicked.
		playButtonClicked = false;
		enableContinousPlayback = true;

		playButton = (Button) findViewById(R.id.media_player_pause);
		playButton.setOnClickListener(playButtonListener);

		Button nextTrackButton = (Button) findViewById(R.id.media_player_next);
		nextTrackButton.setOnClickListener(nextTrackButtonListener);

		Button prevTrackButton = (Button) findViewById(R.id.media_player_prev);
		prevTrackButton.setOnClickListener(prevTrackButtonListener);

		mAlbumArtView = (ImageView) findViewById(R.id.media_player_track_art);

		mTitle = (TextView) findViewById(R.id.title);
		mArtist = (TextView) findViewById(R.id.artist);
		mGenre = (TextView) findViewById(R.id.genre);
		

		mBufferText = (TextView) findViewById(R.id.buffering_text);
		mBufferText.setVisibility(View.GONE);
		mDownloadProgress = (TextView) findViewById(R.id.download_status);

		mPlayCount = (TextView) findViewById(R.id.play_count);
		mDownloadCount = (TextView) findViewById(R.id.download_count);
		mCommentCount = (TextView) findViewById(R.id.comment_count);
		mFavoriteCount = (TextView) findViewById(R.id.favorite_count);
		mAddToFavoriteBtn = (Button) findViewById(R.id.btn_add_to_favorite);
		mAddToFavoriteBtn.setOnClickListener(btnAddToFavoriteListener);

		if (mTrack != null && mTrack.getUserfavorite()){
			mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_fav);
		} else {
			mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_no_fav);
		}

		mShareBtn = (Button) findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(btnShareListener);


		mTitle.setText(mTrack.getTitle());
		mArtist.setText("By: " +mTrack.getUsername());
		// The genre text is set only when non-empty; otherwise mGenre is left as it is.
		if(mTrack.getGenre().length()!=0){
			mGenre.setText("  (" +mTrack.getGenre() +")");
		}
		mTrackPrivate = (ImageView) findViewById(R.id.track_detail_private);
		if (mTrack != null && mTrack.getSharing().equalsIgnoreCase("private")) {
			mTrackPrivate.setVisibility(View.VISIBLE);
		} else {
			mTrackPrivate.setVisibility(View.GONE);
		}

		mTrackDownloadable = (ImageView) findViewById(R.id.track_detail_download);
		if (mTrack != null && mTrack.getDownloadable()) {
			mTrackDownloadable.setVisibility(View.VISIBLE);
		} else {
			mTrackDownloadable.setVisibility(View.GONE);
		}

		mPlayCount.setText(mTrack.getPlaybackcount());
		mDownloadCount.setText(mTrack.getDownloadcount());
		mCommentCount.setText(mTrack.getCommentcount());
		mFavoriteCount.setText(mTrack.getFavoritecount());

		mCurrTime = (TextView) findViewById(R.id.current_time);
		mDuration = (TextView) findViewById(R.id.duration);
		mDuration.setText(CommonUtils.formatDuration(mTrack.getDuration()));
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);

		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// Only RINGING acts: if the player is playing it takes the same steps as the pause branch
		// of mediaPlayerUpdate, playFile(0), notification removed, polling stopped and service
		// stopped; IDLE and OFFHOOK only log.
		pStateListener = new PhoneStateListener() {

			public void onCallStateChanged(int state,String incomingNumber){

				String stateString = "N/A";

				switch(state){
				case TelephonyManager.CALL_STATE_IDLE:
					stateString = "Idle";
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "Off Hook";
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					try {
						stateString = ">>>>> Ringing <<<<<<";
						
						if(mpInterface != null && mpInterface !=null && mpInterface.isPlaying()) {
							CommonLog.v(TAG, "=======> MediaPlayer Paused. CALL_STATE_RINGING!!!!");
							playButton.setBackgroundResource(R.drawable.btn_play);
							mpInterface.playFile(0);
							mpInterface.removeNotification();
							if(handler!=null)
								handler.removeCallbacks(progressPoll);
							if(mediaPlayerIntent !=null)
								stopService(mediaPlayerIntent);
						}

					} catch (Exception e) {
						CommonLog.v("CALL_STATE_RINGING", ">>> EXCEPTION = " +e.getMessage());
					}

					break;
				}
				CommonLog.d(PhoneStateListener.class.getSimpleName(),stateString);
			}
		};

		// First poll after one second; it keeps reposting itself until removed.
		handler.postDelayed(progressPoll, 1000);
		getLargeAlbumArt();
		
		// The player intent lives in the application so later instances of this screen reuse the
		// same Intent object and its trackId extra.
		if(m_soundCloudApp.mMediaPlayerIntent==null) {
			m_soundCloudApp.mMediaPlayerIntent = new Intent(this, MDService.class);
		}
		mediaPlayerIntent = m_soundCloudApp.mMediaPlayerIntent;
		// BIND_AUTO_CREATE creates the service if needed; mConnection then sets mpInterface and
		// the stream URL once the binder arrives.
		bindService(mediaPlayerIntent,
				mConnection,
				Context.BIND_AUTO_CREATE);
		
		downloadIntent = new Intent(this,DownloadService.class);
		bindService(downloadIntent,
				mDownloadConnection,
				Context.BIND_AUTO_CREATE);

		mDownloadActive = false;

		// Registered last and removed in onDestroy with LISTEN_NONE.
		telephonyManager.listen(pStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/MediaControllerActivityNew");

	}

	/**************************************
	 * 
	 * Reloads the views with the details of
	 * the track currently set in the
	 * application and binds the media
	 * player service again.
	 * 
	 **************************************/
	private void updateTrackDetails() {
		
		CommonLog.i(TAG, ">>>>> In updateTrackDetails().....");
		
		// Reads the track that next or previous has just stored in the application.
		mTrack = null;
		mTrack = m_soundCloudApp.getTrack();
		
		mTitle.setText(mTrack.getTitle());
		mArtist.setText("By: " +mTrack.getUsername());
		// Unlike onCreate, an empty genre hides the view, so the previous track's genre does not
		// stay on screen.
		if(mTrack.getGenre().length()!=0){
			mGenre.setText("  (" +mTrack.getGenre() +")");
			mGenre.setVisibility(View.VISIBLE);
		} else {
			mGenre.setVisibility(View.GONE);
		}
		mPlayCount.setText(mTrack.getPlaybackcount());
		mDownloadCount.setText(mTrack.getDownloadcount());
		mCommentCount.setText(mTrack.getCommentcount());
		mFavoriteCount.setText(mTrack.getFavoritecount());
		mDuration.setText(CommonUtils.formatDuration(mTrack.getDuration()));
		
		if (mTrack != null && mTrack.getUserfavorite()){
			mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_fav);
		} else {
			mAddToFavoriteBtn.setBackgroundResource(R.drawable.btn_no_fav);
		}
		
		mTrackPrivate = (ImageView) findViewById(R.id.track_detail_private);
		if (mTrack != null && mTrack.getSharing().equalsIgnoreCase("private")) {
			mTrackPrivate.setVisibility(View.VISIBLE);
		} else {
			mTrackPrivate.setVisibility(View.GONE);
		}
		
		mTrackDownloadable = (ImageView) findViewById(R.id.track_detail_download);
		if (mTrack != null && mTrack.getDownloadable()) {
			mTrackDownloadable.setVisibility(View.VISIBLE);
		} else {
			mTrackDownloadable.setVisibility(View.GONE);
		}
		
		getLargeAlbumArt();
		
		// The new track starts with the download status hidden, so an earlier track's status text
		// does not remain.
		mDownloadProgress = (TextView) findViewById(R.id.download_status);
		mDownloadProgress.setVisibility(View.GONE);
		
		// Binds with the same mConnection; when its onServiceConnected runs, it sets the stream
		// URL from the new mTrack.
		bindService(mediaPlayerIntent,
				mConnection,
				Context.BIND_AUTO_CREATE);
		 
	}
	/**
	 * Sends the title as subject and the permalink plus a hashtag as text through a chooser, so
	 * any app handling text/plain ACTION_SEND can receive it.
	 */
	private void shareTrack() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mTrack.getTitle());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mTrack.getPermalinkurl() + " #soundgarage");
		startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
	}
	@Override
	protected void onResume() {
		super.onResume();
		CommonLog.v(TAG, ">>>>> onResume() <<<<<");

	}
	/**
	 * Releases what onCreate set up: the poll, the call-state listener and both service bindings.
	 */
	@Override
	public void onDestroy() {
		CommonLog.v(TAG, ">>>> onDestroy = unBindService()");
		super.onDestroy();
		
		// Polling is removed before unbinding so no poll runs against a released binder. A started
		// player service keeps running after the unbind. The call-state listener goes too, so
		// calls no longer reach this screen.
		handler.removeCallbacks(progressPoll);
		telephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_NONE);
		unbindService(mConnection);
		unbindService(mDownloadConnection);
		
	}

	/**************************************************
	 * 
	 * Method for grabbing the large cover art from
	 * SoundCloud
	 *************************************************/

	private void getLargeAlbumArt() {

		CommonLog.v(TAG, " >> mTrack.getArtworkurl() = " +mTrack.getArtworkurl());

		// A null or empty artwork URL leaves the current image, which is the placeholder after
		// next or previous.
		if (mTrack.getArtworkurl()!= null && mTrack.getArtworkurl().length()!=0){
			downloadAlbumArt(CommonUtils.getLargePosterUrl(mTrack.getArtworkurl()), mAlbumArtView);
		}
	}

	/**
	 * Runs on each poll tick. While playing it shows the pause image, the current time and
	 * progress as a percent of duration. Otherwise it treats the track as stopped: clears trackId,
	 * stops the service, resets bar and time, removes the notification and stops polling, then may
	 * move to the next track.
	 */
	private void updatePlayProgress() {

		try {
			if (mpInterface != null) {
				if (mpInterface.isPlaying()) {

					playButton.setBackgroundResource(R.drawable.btn_pause);
					int duration = mpInterface.getDuration();
					int currentPosition = mpInterface.getCurrentPosition();
					mCurrTime.setText(CommonUtils.formatDuration(Integer.toString(currentPosition)));

					// Integer percent, e.g. position 30000 of duration 120000 gives 30000 * 100 /
					// 120000 = 25.
					mSeekBar.setProgress(currentPosition * 100 / duration);

				} else {
					if(m_soundCloudApp.mMediaPlayerIntent !=null) {
						// An empty trackId in the shared intent marks that no track is playing.
						m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", "");
					}
					playButton.setBackgroundResource(R.drawable.btn_play);
					stopService(mediaPlayerIntent);
					mSeekBar.setProgress(0);
					mSeekBar.setSecondaryProgress(0);
					mpInterface.removeNotification();
					handler.removeCallbacks(progressPoll);

					mCurrTime.setText("00:00");
					// All three must hold: auto-advance enabled, the service reports completion
					// rather than a pause, and playback was started by a press or by
					// next/previous.
					if(enableContinousPlayback && mpInterface.isPlaybackCompleted() && playButtonClicked) {
						playNextTrack();
					}
				}
			}

			// The buffer position is read as a 0 to 100 percent for the secondary bar; larger
			// values are not applied.
			if(mpInterface!=null && mpInterface.getBufferPosition()<=100){
				mSeekBar.setSecondaryProgress(mpInterface.getBufferPosition());
			}

		} catch (RemoteException e) {

			CommonLog.v(TAG, "Exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A non-streamable track only gets a toast; otherwise mediaPlayerUpdate toggles play and
	 * pause.
	 */
	private void playCurrentTrack() {

		if(!mTrack.getStreamable()){
			CommonLog.i(TAG, "playButtonListener() :: This track cannot be streamed!!");
			Toast.makeText(this, "This track cannot be streamed", Toast.LENGTH_LONG).show();
		} else {
			mediaPlayerUpdate();
		}
	}
	/**
	 * Toggles on the service state: a playing player goes through the pause branch, anything else
	 * through the start branch, which sets title, notification and stream URL before playFile(0).
	 * Nothing happens while mpInterface is null, e.g. before binding completes.
	 */
	private void mediaPlayerUpdate() {
		try {

			if (mpInterface != null) {
				if (mpInterface != null && mpInterface.isPlaying()) {
					CommonLog.v(TAG, ">>>>> MediaPlayer Paused. Stopping Service!!!!");
					playButton.setBackgroundResource(R.drawable.btn_play);
					// The start branch calls the same playFile(0); here it is the pause step.
					mpInterface.playFile(0);
					mpInterface.removeNotification();
					handler.removeCallbacks(progressPoll);
					stopService(mediaPlayerIntent);
					m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", "");
					playButtonClicked = false;
				} else {
					// Any queued poll is dropped before posting, so only one poll chain runs at a
					// time.
					handler.removeCallbacks(progressPoll);
					handler.postDelayed(progressPoll, 1000);
					CommonLog.v(TAG, "MediaPlayer Started. Starting Service!!!!");
					playButton.setBackgroundResource(R.drawable.btn_pause);
					// Starting the service keeps it running apart from the binding; the pause
					// branch ends it with stopService.
					startService(mediaPlayerIntent);
					mpInterface.setTrackTitle(mTrack.getTitle(), mTrack.getUsername());
					mpInterface.displayNotification();

					// Private tracks get an OAuth-signed stream URL from the API object.
					if (mTrack.getSharing().equalsIgnoreCase("private")) {

						try {
							String privateURL = m_api.signStreamUrl(mTrack.getStreamurl());
							CommonLog.i(TAG, "****** PRIVATE URL SIGNED");
							mpInterface.setStreamUrl(privateURL);
						} catch (OAuthMessageSignerException e) {
							e.printStackTrace();
						} catch (OAuthExpectationFailedException e) {
							e.printStackTrace();
						} catch (OAuthCommunicationException e) {
							e.printStackTrace();
						}

					} else {
						// Public URL is the stream URL plus ?consumer_key=K, with &secret_token=T
						// appended when the track has a non-empty token.
						if (mTrack.getSecretToken().length() == 0 ) {
							mpInterface.setStreamUrl(mTrack.getStreamurl() + "?consumer_key=" + Constants.SOUNDCLOUD_CONSUMER_KEY);
						} else {
							mpInterface.setStreamUrl(mTrack.getStreamurl() + "?consumer_key=" + Constants.SOUNDCLOUD_CONSUMER_KEY
									+ "&secret_token=" + mTrack.getSecretToken());
						}
					}
					// Records the playing track's id in the shared intent; pause and stop paths
					// reset it to empty.
					if(m_soundCloudApp.mMediaPlayerIntent !=null) {
						m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", mTrack.getId());
					}
					// Marks the playback as user-started so a later completion can auto-advance.
					playButtonClicked = true;
					mpInterface.playFile(0);
				}			
			} else {
				CommonLog.v(TAG, "playButtonListener::mpInterface is NULL !!!!");
			}

		} catch (DeadObjectException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Moves one index up in the application's global list while the new index is still inside it,
	 * e.g. in a list of 5 index 4 is last and nothing happens. The new track is stored in the
	 * application, progress and art are reset, refreshActivity reloads the views, then
	 * playCurrentTrack starts it.
	 */
	private void playNextTrack() {
		playButtonClicked = true;
		int currIndex = m_soundCloudApp.getCurrTrackIndex();
		int nextIndex = currIndex + 1;
		
		if(nextIndex <= m_soundCloudApp.getGlobalTrackList().size() - 1) {
			CommonLog.i(TAG, ">>> nextTrackButtonListener()::CURR INDEX = " +currIndex);
			CommonLog.i(TAG, ">>> nextTrackButtonListener()::NEXT INDEX = " +
					m_soundCloudApp.getGlobalTrackList().get(nextIndex).getTitle());
			
			m_soundCloudApp.setCurrTrackIndex(nextIndex);
			m_soundCloudApp.setTrack(m_soundCloudApp.getGlobalTrackList().get(nextIndex));
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
			mCurrTime.setText("00:00");
			// Placeholder art until the GrabURL started by updateTrackDetails replaces it.
			Drawable cachedImage = getResources().getDrawable(R.drawable.album_art);
			mAlbumArtView.setImageDrawable(cachedImage);
			m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", "");
			
			if(refreshActivity()){
				playCurrentTrack();
			}
		} else {
			CommonLog.i(TAG, "YOU ARE THE END OF THE LIST");
		}
	}
    /**
     * Mirrors playNextTrack one index down; index 0 has no previous, so only a log line is
     * written.
     */
    private void playPrevTrack() {
	
    	playButtonClicked = true;
    	int currIndex = m_soundCloudApp.getCurrTrackIndex();
		int prevIndex = currIndex - 1;
		CommonLog.i(TAG, ">>> prevTrackButtonListener()::CURR INDEX = " +currIndex);
		
		if(prevIndex>=0) {
			CommonLog.i(TAG, ">>> prevTrackButtonListener()::PREV INDEX = " +
					m_soundCloudApp.getGlobalTrackList().get(prevIndex).getTitle());
			
			m_soundCloudApp.setCurrTrackIndex(prevIndex);
			m_soundCloudApp.setTrack(m_soundCloudApp.getGlobalTrackList().get(prevIndex));
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
			mCurrTime.setText("00:00");
			Drawable cachedImage = getResources().getDrawable(R.drawable.album_art);
			mAlbumArtView.setImageDrawable(cachedImage);
			m_soundCloudApp.mMediaPlayerIntent.putExtra("trackId", "");
			
			if(refreshActivity()){
				playCurrentTrack();
			}
		} else {
			CommonLog.i(TAG, "##### YOU ARE THE START OF THE LIST #####");
		}
	
    }
	/**
	 * Stops the player and its service before reloading the views from the new track; a
	 * RemoteException from stop is only logged and the refresh goes on. It returns true on every
	 * path, so callers always go on to play.
	 */
	private boolean refreshActivity() {
		if(mpInterface !=null){
			try {
				CommonLog.i(TAG, "refreshActivity() :: Stopping Media Player ...!!!");
				mpInterface.stop();
			} catch (RemoteException e) {
				CommonLog.e(TAG, "RefreshActivity() :: Exception = " +e.getMessage());
				e.printStackTrace();
			}
		}
		stopService(mediaPlayerIntent);
		updateTrackDetails();
		return true;
	}
	
	/**
	 * Starts a GrabURL task that loads the image for mTrack into imv; the task is kept in mTask so
	 * onPause can cancel it.
	 */
	void downloadAlbumArt(String fUrl, ImageView imv) {
		GrabURL obj = new GrabURL(imv, mTrack);
		mTask = obj.execute(fUrl);

	}
	/**
	 * Keeps the download service binder in mDownloadInterface for the menu, the task and updateUI.
	 */
	private ServiceConnection mDownloadConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			CommonLog.i(TAG, ">>>>>>> DOWNLOAD onServiceConnected <<<<<<<<");
			mDownloadInterface = DownloadInterface.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {

			CommonLog.i(TAG, ">>>>>>> DOWNLOAD onServiceDisconnected <<<<<<<<");
			mDownloadInterface = null;
		}
	};
	
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Each connection sets the stream URL for the current mTrack by the same private and
		// consumer-key rules as mediaPlayerUpdate, and resumes polling if the service is already
		// playing, so a screen bound to a playing service shows its progress.
		public void onServiceConnected(ComponentName className, IBinder service) {
			CommonLog.i(TAG, ">>>>>>> onServiceConnected <<<<<<<<");
			mpInterface = MDSInterface.Stub.asInterface(service);
			
			try {
				if (mpInterface != null) {
					if (mTrack.getSharing().equalsIgnoreCase("private")) {

						try {
							String privateURL = m_api.signStreamUrl(mTrack.getStreamurl());
							CommonLog.i(TAG, "****** PRIVATE URL SIGNED");
							mpInterface.setStreamUrl(privateURL);
						} catch (OAuthMessageSignerException e) {
							e.printStackTrace();
						} catch (OAuthExpectationFailedException e) {
							e.printStackTrace();
						} catch (OAuthCommunicationException e) {
							e.printStackTrace();
						}

					} else {
						if (mTrack.getSecretToken().length() == 0 ) {
							mpInterface.setStreamUrl(mTrack.getStreamurl() + "?consumer_key=" + Constants.SOUNDCLOUD_CONSUMER_KEY);
						} else {
							mpInterface.setStreamUrl(mTrack.getStreamurl() + "?consumer_key=" + Constants.SOUNDCLOUD_CONSUMER_KEY
									+ "&secret_token=" + mTrack.getSecretToken());
						}
					}
				}

				if (mpInterface != null && mpInterface.isPlaying()) {

					CommonLog.v(TAG, ">>>> onServiceConnected :: Media Player is Playing....");
					handler.removeCallbacks(progressPoll);
					handler.postDelayed(progressPoll, 1000);
				}
			} catch (RemoteException e) {
				CommonLog.v(TAG, "onCreate(): Exception = " +e.getMessage());
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {

			CommonLog.i(TAG, ">>>>>>> onServiceDisconnected <<<<<<<<");
			mpInterface = null;
		}
	};

	/**
	 * Polls the player every 1000 ms by reposting itself. Every place that stops polling does so
	 * with handler.removeCallbacks(progressPoll), updatePlayProgress included, since the next poll
	 * is posted before the player is read. Places that start polling drop a queued poll first.
	 */
	final Runnable progressPoll = new Runnable() {
		public void run() {
			handler.postDelayed(this, 1000);
			updatePlayProgress();
		}
	};

	/* BEGIN: BUTTON LISTENER FOR PLAY / PAUSE */

	private View.OnClickListener playButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			playCurrentTrack();
			
		}
	};

	/* END: BUTTON LISTENER FOR PLAY / PAUSE */

	/* BEGIN: BUTTON LISTENER FOR NEXT / PREVIOUS TRACK */

	private View.OnClickListener nextTrackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			playNextTrack();
		}
	};

	private View.OnClickListener prevTrackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			playPrevTrack();
			
		}
	};
	
	/* END: BUTTON LISTENER FOR NEXT / PREVIOUS TRACK */

	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		// Logs info events and returns false, so they count as unhandled.
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			CommonLog.i(this.getClass().getName(), "onInfo in MediaPlayer: (" + what + ") with extra (" + extra + ")");

			return false;
		}
	};

	/* BEGIN: SEEKBAR LISTENER */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		// Converts the bar percent back to the player's units, e.g. progress 25 with duration
		// 200000 gives 25 * 200000 / 100 = 50000, passed to seekTo.
		public void onStopTrackingTouch(SeekBar seekBar) {
			CommonLog.i(TAG, "== onStopTrackingTouch == ");
			if (mpInterface != null) {
				try {

					msec = (mSeekBar.getProgress() * mpInterface.getDuration() / 100);
					CommonLog.i(TAG, ">>>>> seekBar Progress = " +mSeekBar.getProgress());
					CommonLog.i(TAG, ">>>>> Duration  = " +mpInterface.getDuration());
					CommonLog.i(TAG, ">>>>> Seek To = " +msec);
					mpInterface.seekTo(msec);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		// will be called while the user press the SeekBar
		public void onStartTrackingTouch(SeekBar seekBar) {
			CommonLog.i(TAG, "== onStartTrackingTouch == ");
		}

		// will be called when the changes in SeekBar progress has been changed.

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int secondaryPosition = seekBar.getSecondaryProgress();
			if (progress > secondaryPosition) {
				seekBar.setProgress(progress);
			}
		}
	};

	/* END: SEEKBAR LISTENER */
	final Runnable updateUI = new Runnable() {
		// Posted from the download task's failure paths to the UI thread: it clears the active
		// flag, removes the notification, stops the download service and tells the user.
		public void run() {
			mDownloadActive = false;
			try {
				// The service may not be bound, and onPause may have dropped the task.
				if (mDownloadInterface != null && downloadSong != null)
					mDownloadInterface.removeDownloadNotifier(downloadSong.getDownloadId());
			} catch(RemoteException e) {
				
				CommonLog.e(TAG, "RemoveNotifier EXCEPTION = " +e.getMessage());
			}
			stopService(downloadIntent);
			Toast.makeText(MediaControllerActivityNew.this, "Oops! Problem occured while downloading. Cancelling...", Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Downloads url[0] to the music folder with percent progress, then has the media scanner index
	 * the file. doInBackground returns "success" or "failed", and the failure paths also post
	 * updateUI.
	 */
	private class GrabDownloadURL extends AsyncTask<String, String, String> {

		/**
		 * Notification id from the download service; stays 0 if the service was not bound when the
		 * download started.
		 */
		private int downloadId;
		private MediaScannerConnection mScanner = null;
		private InputStream input = null;
		private OutputStream output = null;
		/**
		 * Created when the task is constructed on the UI thread, so posts from doInBackground run
		 * on the main thread.
		 */
		private final Handler mHandler = new Handler();
		
		public void setDownloadId(int id) {
			downloadId = id;
		}
		public int getDownloadId() {
			return downloadId;
		}
		@Override
		protected String doInBackground(String... url) {

			try {
				
				// Keeps the download service running for the transfer; each return path stops it
				// again, directly or through updateUI.
				startService(downloadIntent);
				CommonLog.i(TAG, "GrabDownloadURL::DOWNLOAD URL = " + url[0]);
				URL url1 = new URL(url[0]);

				URLConnection conexion = url1.openConnection();
				conexion.connect();

				// File name is title.originalformat, e.g. a track "A/B?" in mp3 becomes "A_B_.mp3"
				// after the replacements below.
				String fileName = (mTrack.getTitle()+ "." +mTrack.getOriginalformat());
				
				// REPLACE THE CHARACTERS NOT ALLOWED IN FILE NAMES
				fileName = fileName.replace('*', '_').replace('/', '_').replace('\'', '_').replace(':', '_').replace('?', '_').replace('<', '_').replace('>', '_').replace('|', '_');
				CommonLog.e(TAG, "FILENAME REPLACE  = " +fileName);
				// Content length drives the percent, e.g. 512000 of 2048000 bytes read publishes
				// "25".
				int lenghtOfFile = conexion.getContentLength();

				// openStream opens its own connection; conexion supplies only the length.
				input = new BufferedInputStream(url1.openStream());
				output = null;
				String downloadPath="";
				// THE FILE IS ONLY WRITTEN WHEN THE SDCARD IS MOUNTED
				if(CommonUtils.isSDCardMounted()) {

					CommonLog.i(TAG, ">>>>> BUILD VERSION = " +Build.VERSION.SDK_INT);

					// ECLAIR_MR1 is API level 7; later levels use the public music directory
					// instead of the fixed path.
					if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.ECLAIR_MR1) {
						// DOWNLOAD INTO /sdcard/music
						CommonLog.e(TAG, "##### CANNOT USE Environment.DIRECTORY_MUSIC");
						fd = new File("/sdcard/music");

						// mkdir makes only the last path element; if the directory still cannot be
						// created, FileOutputStream throws and the catch path reports the error.
						if(!fd.isDirectory()) {
							fd.mkdir();
						}
						downloadPath = fd.getAbsolutePath()+File.separator +fileName;
						CommonLog.i(TAG, "##### MUSIC DIRECTORY = " +downloadPath);
						output = new FileOutputStream(downloadPath);
					} else {

						// Environment.DIRECTORY_MUSIC NEEDS API LEVEL 8 OR HIGHER
						fd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
						if(!fd.isDirectory()) {
							fd.mkdir();
						}
						downloadPath = fd.getAbsolutePath()+ File.separator +fileName;
						CommonLog.i(TAG, " >>> DOWNLOAD PATH = " +downloadPath);
						output = new FileOutputStream(downloadPath);

					}

					CommonLog.d(TAG, ">>>>> DOWNLOAD PATH = " +downloadPath);
					byte data[] = new byte[1024];
					long total = 0;
					int count;


					// Reads up to 1024 bytes at a time; each chunk publishes the cumulative
					// percent and is then written.
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress, update progress bar
						publishProgress("" + (int) (total * 100 / lenghtOfFile));
						// writing data to file

						output.write(data, 0, count);
					}
					CommonLog.i(TAG, "############ FINISHED DOWNLOADING  ##############");

					// Scanning is asynchronous: connect leads to onMediaScannerConnected, which
					// scans the file, and onScanCompleted disconnects and drops the scanner.
					final String szFile = fd.getAbsolutePath()+ File.separator +fileName;
					mScanner = new MediaScannerConnection( MediaControllerActivityNew.this.getApplicationContext(),
							new MediaScannerConnection.MediaScannerConnectionClient() {
						public void onMediaScannerConnected() {

							CommonLog.d(TAG, "SCAN STARTED >>>>>>>>" + szFile);
							mScanner.scanFile(szFile, null /* mimeType */);
						}
						public void onScanCompleted(String path, Uri uri) {

							CommonLog.d(TAG, "SCAN COMPLETED <<<<<<<<");
							mScanner.disconnect();
							mScanner = null;
						}
					} );
					mScanner.connect();

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();
					// Once cleared, progress text is no longer written and the menu offers
					// Download again.
					mDownloadActive = false;

					CommonLog.i(TAG, "############ REMOVE NOTIFIER. DOWNLOAD OVER ##############");
					// Without a bound service the notifier removal is skipped.
					if (mDownloadInterface != null)
						mDownloadInterface.removeDownloadNotifier(downloadId);
					stopService(downloadIntent);
					return "success";
				} else {
					CommonLog.i(TAG, "GrabDownloadURL::NO SD CARD");
					input.close();
					mHandler.post(updateUI);
					return "failed";
				}

			} catch (Exception e) {
				CommonLog.e(TAG, "DOWNLOAD TASK EXCEPTION = " +e.getMessage()); 
				// The streams opened so far are closed.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e1) {
					CommonLog.i(TAG, "CLOSE EXCEPTION = " + e1.getMessage());
				}
				// INFORM USER THERE WAS A PROBLEM WHILE DOWNLOADING ///
				CommonLog.i(TAG, "############ EXCEPTION OCCURED. REMOVE NOTIFIER. DOWNLOAD OVER ##############");
				
				// Failure is reported on the UI thread through updateUI.
				mHandler.post(updateUI);
				return "failed";
			}

		}

		@Override
		public void onProgressUpdate(String... args) {

			// A 0 percent is not shown, and text is written only while the download is active, so
			// after a cancel the status keeps "Download Cancelled!".
			if(Integer.valueOf(args[0]) >0) {
				if (mDownloadActive) {
					mDownloadProgress.setText("Downloading.. "  +args[0] +"%");
				}
			}
		}
		@Override
		protected void onCancelled () {
			super.onCancelled();

			CommonLog.i(TAG, ">>>>>>>>>> DownloadURL::onCancelled");

			if (mCancelDownload) {
				mCancelDownload = false;
				try {
					output.flush();
					output.close();
					input.close();

				} catch (Exception e) {
					CommonLog.i(TAG, ">>>>>>>>>> onCancelled EXCEPTION = " + e.getMessage());
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("success")) {
				mDownloadProgress.setText("Download Done!");
			} else {
				mDownloadProgress.setText("Download Error!");
			}
		}
	}

	/* BEGIN: MENU MANAGEMENT */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Download item is hidden for non-downloadable tracks and Buy for an empty purchase
		// URL.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.media_player_menu, menu);
		
		if (!mTrack.getDownloadable()) {
			
			menu.findItem(R.id.menu_track_download).setVisible(false);
			
		} 
			
		if (mTrack.getPurchaseurl().length() == 0) {
			menu.findItem(R.id.menu_track_buy).setVisible(false);
		} else {
			
			CommonLog.i(TAG, "BUY LINK = " +mTrack.getDownloadurl());
		}
		return true;
	} // END OF ONCREATEOPTIONSMENU

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Called before the menu is shown, so the download item's title follows mDownloadActive:
		// "Cancel Download" while a download runs, "Download" otherwise.
		CommonLog.i(TAG, "******* IS DOWNLOAD ACTIVE = " +mDownloadActive);
		if (mDownloadActive) {
			CommonLog.i(TAG, "******* MENU IS CANCEL DOWNLOAD");
			menu.findItem(R.id.menu_track_download).setTitle("Cancel Download");
		} else {
			
			menu.findItem(R.id.menu_track_download).setTitle("Download");
		}
		return true;

	}

	/**
	 * OK posts the text of comment_edit through httpAddComment; Cancel only closes the dialog.
	 */
	private void invokeCommentDialog() {


		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.comment_alert_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.comment_alert_dialog_title)
				.setView(textEntryView).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						/* User clicked OK so post the comment */
						EditText commentEdit = (EditText) textEntryView.findViewById(R.id.comment_edit);
						String value = commentEdit.getText().toString();
						httpAddComment(value);

					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();

	}

	/**
	 * Handles each menu item and returns true for every item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
			startActivity(mainMenuIntent);
			// finish closes this screen after opening the main menu, so onDestroy then unbinds the
			// services.
			finish();
			break;

		case R.id.menu_comment:
			invokeCommentDialog();
			break;
		case R.id.menu_track_comments:
			Intent commentListActivity = new Intent(this,CommentListActivity.class);
			// Relative API path of the track's comments, given to the list screen.
			String url = "tracks/" +mTrack.getId() +"/comments";
			commentListActivity.putExtra("url", url);
			commentListActivity.putExtra("title", "Comments are:");
			startActivity(commentListActivity);
			break;

		case R.id.menu_track_download:
			CommonLog.i(TAG, "###### MENU DOWNLOAD TRACK ###### ");
			
			// Without an SD card both starting and cancelling stop here with a toast; the task
			// repeats this check before writing.
			if(!CommonUtils.isSDCardMounted()) {
				Toast.makeText(this, "SDCard needed for downloading tracks from SoundCloud. Cancelling request...", Toast.LENGTH_LONG).show();
				break;
			}
			// The same item cancels a running download and starts a new one otherwise.
			if(mDownloadActive) {
				CommonLog.i(TAG, "###### CANCELLED DOWNLOAD TRACK ###### ");
				mDownloadActive = false;
				mDownloadProgress.setText("Download Cancelled!");
				try{
					// Set before cancel(true) so onCancelled closes the task's streams.
					mCancelDownload = true;
					if(downloadSong !=null) {
						mDownloadInterface.removeDownloadNotifier(downloadSong.getDownloadId());
						downloadSong.cancel(true);
					}
				} catch(RemoteException e) {
					e.printStackTrace();
				} catch(Exception e1) {
					e1.printStackTrace();
				}
				stopService(downloadIntent);
				
			} else {
				
				Toast.makeText(this, "Song will be downloaded in the MUSIC folder on your SDCard. It will appear in Android's Music App", Toast.LENGTH_LONG).show();

				// A fresh task each time, because an AsyncTask can be executed only once.
				downloadSong = new GrabDownloadURL();
				int downloadId = 0;
				// If the download service is not bound, the task still runs with id 0, but
				// mDownloadActive stays false, so no progress text appears and the menu keeps
				// offering Download.
				if (mDownloadInterface != null) {
					try {
						mDownloadActive = true;
						mDownloadProgress.setVisibility(View.VISIBLE);
						mDownloadInterface.setDownloadTitle(mTrack.getTitle(), "");
						downloadId = mDownloadInterface.showDownloadNotifier();

						// STORE THE DOWNLOAD ID IN DOWNLOADSONG SO THAT
						// THE NOTIFIER CAN BE REMOVED ON CANCEL OR FAILURE
						downloadSong.setDownloadId(downloadId);

						CommonLog.e(TAG, " SHOWWWWWING NOTIFICATION ID = " +downloadId);
					}catch(RemoteException e) {
						
						CommonLog.e(TAG, "MENU TRACK DOWNLOAD EXCEPTION = " + e.getMessage());
					}
				}

				// The second argument is the notification id as text.
				downloadSong.execute(mTrack.getDownloadurl() + "?consumer_key=" + Constants.SOUNDCLOUD_CONSUMER_KEY, Integer.toString(downloadId));

			}
			break;

		case R.id.menu_track_buy:

			// Opens the purchase URL in a browser activity.
			Intent intentBrowser = new Intent();
			intentBrowser.setAction(Intent.ACTION_VIEW);
			intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
			intentBrowser.setData(Uri.parse(mTrack.getPurchaseurl()));
			startActivity(intentBrowser);
			break;

		}

		// We have handled the menu item selection so return true
		return true;
	}

	/* END: MENU MANAGEMENT */

	private void httpAddToFavorites() {

		// PUT to the favorite path plus the track id; httpRemoveFromFavorites sends DELETE to the
		// same URL.
		String url = Constants.POST_ADD_TO_FAVORITE + mTrack.getId();

		CommonLog.v(TAG, "httpAddToFavorites URL " +url);
		CommonLog.v(TAG, "getID = " +mTrack.getId());

		m_webUtils.httpPutSoundCloudAPI(url, m_api, new AddToFavoritesHandler(this,null,mTrack,null));
	}
	private void httpRemoveFromFavorites() {

		String url = Constants.POST_ADD_TO_FAVORITE + mTrack.getId();

		CommonLog.v(TAG, "httpRemoveFromFavorites URL " +url);
		CommonLog.v(TAG, "getID = " +mTrack.getId());

		m_webUtils.httpDeleteSoundCloudAPI(url, m_api, new RemoveFromFavoritesHandler(this,null,mTrack,null));
	}
	private void httpAddComment(String comment) {

		// Spinner shown while the comment request is in flight.
		setProgressBarIndeterminateVisibility(true);

		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair("comment[body]", comment));

		try {
			// A timestamp is attached only while playing, tying the comment to the current
			// playback position.
			if (mpInterface != null && mpInterface.isPlaying()) {

				params.add(new BasicNameValuePair("comment[timestamp]", Integer.toString(mpInterface.getCurrentPosition())));
				CommonLog.i(TAG, "httpAddComment()::Current Time = " +mpInterface.getCurrentPosition());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String url = "tracks/" +mTrack.getId() +"/comments";

		CommonLog.i(TAG, "httpAddComment URL " +url);
		CommonLog.i(TAG, "getID = " +mTrack.getId());

		// The comment body, plus any timestamp, is sent as form parameters to the track's comments
		// path.
		m_webUtils.httpPostSoundCloudAPI(url, m_api, new AddCommentHandler(this,null), params);
	}

	@Override
	protected void onPause () {
		super.onPause();

		// Cancels the art and download tasks with interruption and clears both references; with
		// downloadSong null, updateUI skips the notifier removal and the next download builds a
		// new task.
		if(mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if(downloadSong != null){
			downloadSong.cancel(true);
			downloadSong = null;
		}
	}

}
