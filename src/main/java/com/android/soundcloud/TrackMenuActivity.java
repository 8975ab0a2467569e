/*
 * Shows a fixed menu of six track feeds and sends each choice to other screens. Picking one of the
 * first five rows starts TrackListActivityWithPaging, passing the feed URL, a title, an order
 * string and a tracksByArtist flag as extras. The last row and the header search button both go
 * through onSearchRequested, which records the track search type on the shared
 * SoundCloudApplication before opening the system search. On every resume, a now-playing bar is
 * shown or hidden based on the media player intent that the application holds.
 */
package com.android.soundcloud;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.adapters.MainMenuListAdapter;
import com.android.data.Constants;
import com.android.data.MainMenuListItem;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;

public class TrackMenuActivity extends ListActivity {
	private static final String TAG = "TrackMenuActivity";

	/**
	 * Set in onCreate. onResume and onSearchRequested read it, and the activity lifecycle runs
	 * onCreate first, so it is never null there.
	 */
	private SoundCloudApplication m_soundCloudApp = null;

	private LinearLayout mMediaPlayerStub;
	private TextView mTitleTextView;
	private Button mSearchBtn;

	private ProgressBar mProgressBar;
	private TextView mProgressLoadingText;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.setFormat(PixelFormat.RGBA_8888);
		w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.soundcloud_plain_list);

		mTitleTextView = (TextView) findViewById(R.id.header_title);
		mTitleTextView.setText("Tracks");

		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setOnClickListener(searchListener);

		mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
		mProgressBar.setVisibility(View.GONE);

		mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);

		m_soundCloudApp = (SoundCloudApplication) getApplication();

		// The order of these addItem calls fixes each row's position, and onListItemClick matches
		// on those positions, so reordering the rows means updating the switch as well.
		MainMenuListAdapter listApdatper = new MainMenuListAdapter(this);
		Resources res = getResources();
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.you_tracks), res.getDrawable(R.drawable.ic_tracks_your)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks_hot), res.getDrawable(R.drawable.ic_tracks_hot)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks_latest), res.getDrawable(R.drawable.ic_tracks_latest)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks_you_follow), res.getDrawable(R.drawable.ic_people_you_follow)));
		listApdatper.addItem(new MainMenuListItem("Creative Commons", res.getDrawable(R.drawable.ic_tracks_creative_commons)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks_search), res.getDrawable(R.drawable.ic_search)));

		setListAdapter(listApdatper);

		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/TrackMenuActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The bar's visibility is worked out again on every resume, so it shows playback that was
		// started or stopped while this screen was in the background.
		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(TrackMenuActivity.this, MediaControllerActivityNew.class);
				// NO_ANIMATION suppresses the default transition so that overridePendingTransition
				// below can apply the fade/hold pair instead.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		// The bar shows only when the application holds an intent and its trackId extra is
		// non-null and non-empty. In every other case it is GONE.
		if (m_soundCloudApp.mMediaPlayerIntent != null) {
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");

			if (trackId != null && trackId.length() != 0) {
				mMediaPlayerStub.setVisibility(View.VISIBLE);

				TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
				nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");

			} else {
				mMediaPlayerStub.setVisibility(View.GONE);
			}
		} else {
			mMediaPlayerStub.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(this, TrackListActivityWithPaging.class);

		// Each case fills the same four extras. For example, position 4 sends GET_TRACKS with
		// order set to GET_HOT_TRACKS followed by "&license=cc-by".
		switch (position) {
		case 0:
			i.putExtra("url", Constants.GET_TRACKS_ME);
			i.putExtra("title", "My Tracks");
			// Only "My Tracks" passes an empty order and tracksByArtist set to false.
			i.putExtra("order", "");
			i.putExtra("tracksByArtist", false);
			startActivity(i);
			break;
		case 1:
			i.putExtra("url", Constants.GET_TRACKS);
			i.putExtra("title", "Hot Tracks");
			i.putExtra("order", Constants.GET_HOT_TRACKS);
			i.putExtra("tracksByArtist", true);
			startActivity(i);
			break;
		case 2:
			i.putExtra("url", Constants.GET_TRACKS);
			i.putExtra("title", "Latest Tracks");
			i.putExtra("order", Constants.GET_LATEST_TRACKS);
			i.putExtra("tracksByArtist", true);
			startActivity(i);
			break;
		case 3:
			i.putExtra("url", Constants.GET_TRACKS_ME_FOLLOWING);
			i.putExtra("title", "By people U follow");
			i.putExtra("order", Constants.GET_LATEST_TRACKS);
			i.putExtra("tracksByArtist", true);
			startActivity(i);
			break;
		case 4:
			i.putExtra("url", Constants.GET_TRACKS);
			i.putExtra("title", "Creative Commons");
			i.putExtra("order", Constants.GET_HOT_TRACKS + "&license=cc-by");
			i.putExtra("tracksByArtist", true);
			startActivity(i);
			break;
		case 5:
			// This row does not use the intent built above; it goes straight to the search flow.
			CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
			onSearchRequested();
			break;
		}
	}

	/**
	 * The header button and list row 5 share one path, so both set the search type the same way.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
			onSearchRequested();
		}
	};

	@Override
	public boolean onSearchRequested() {
		// SEARCH_TRACKS selects track search
		m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_TRACKS);
		// Starts the search UI with an empty query that is not preselected, no extra app data, and
		// the app's own search rather than global search. Returning true tells the framework the
		// request was handled.
		startSearch("", false, null, false);
		return true;
	}
}
