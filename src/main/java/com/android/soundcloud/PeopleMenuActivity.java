/*
 * Shows the People submenu of four items and routes taps. The first two open a paged user list,
 * with a URL and title passed as extras; the third starts user search; the fourth opens a paged
 * track list for a fixed group. The header search button and the list both go through
 * onSearchRequested, which sets the application's search type before search starts. On each resume
 * the now-playing bar is shown or hidden from the application's player intent, the same way
 * MainMenuActivity does it.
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

public class PeopleMenuActivity extends ListActivity {
	
	private static final String TAG="PeopleMenuActivity";
	private SoundCloudApplication m_soundCloudApp = null;
	private TextView mTitleTextView;
	private Button mSearchBtn;
	private ProgressBar mProgressBar;
	private TextView mProgressLoadingText;
	private LinearLayout mMediaPlayerStub;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window=getWindow();    		
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);		
		setContentView(R.layout.soundcloud_plain_list);
		// Fetched first so onResume and onSearchRequested can rely on it.
		m_soundCloudApp=(SoundCloudApplication)getApplication();
		
		mTitleTextView = (TextView) findViewById(R.id.header_title);
		mTitleTextView.setText("People");
		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setOnClickListener(searchListener);
		mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
		mProgressBar.setVisibility(View.GONE);
		mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);

		// onListItemClick maps positions 0 to 3 to actions in this same order.
		MainMenuListAdapter listApdatper = new MainMenuListAdapter(this);
		
		Resources res = getResources();
		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.people_followers
				), res.getDrawable(R.drawable.ic_people_you_follow)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.people_following
				), res.getDrawable(R.drawable.ic_people_following_you)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.people_search
				), res.getDrawable(R.drawable.ic_search)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.soundclouder_of_the_day
				), res.getDrawable(R.drawable.ic_you_favorites)));
		
		setListAdapter(listApdatper);	
		
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(
		"/PeopleMenuActivity");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The click listener is set again on every resume. The bar is hidden unless the
		// application's player intent has a non-empty trackId, and the title shown comes from the
		// application's current track.
		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PeopleMenuActivity.this,
						MediaControllerActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				PeopleMenuActivity.this.overridePendingTransition(R.anim.fade,
						R.anim.hold);
				
			}
		});
		
		if(m_soundCloudApp.mMediaPlayerIntent!=null){
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			if(trackId==null || trackId.length()==0)
				mMediaPlayerStub.setVisibility(View.GONE);
			else
			{
				mMediaPlayerStub.setVisibility(View.VISIBLE);
				
				TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
				nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
				
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
			}
		}
		else
			mMediaPlayerStub.setVisibility(View.GONE);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// One intent is built up front, but only positions 0 and 1 use it, each with its own url
		// and title extras; position 0 gets GET_ME_FOLLOWING with the title You Follow, and
		// position 1 gets GET_ME_FOLLOWERS with Following You.
		Intent userListActivity=new Intent(this, UserListActivityWithPaging.class);
		
		switch(position){
		case 0:
			userListActivity.putExtra("url", Constants.GET_ME_FOLLOWING);
			userListActivity.putExtra("title", "You Follow");
			startActivity(userListActivity);
			break;
		case 1:
			userListActivity.putExtra("url", Constants.GET_ME_FOLLOWERS);
			userListActivity.putExtra("title", "Following You");
			startActivity(userListActivity);
			break;
		case 2:
			CommonLog.v(TAG, ">>>> USER SEARCH CLICKED <<<<");
			onSearchRequested();
			break;
		case 3:
			CommonLog.v(TAG, ">>>> SOUNDCLOUDER OF THE DAY <<<<");
			Intent trackListActivity = new Intent(this, TrackListActivityWithPaging.class);
			
			String groupName="#SCOTD";
			String groupID="13584";
			// The group id fills the GET_TRACKS_GROUP template; the track list also gets the
			// latest-tracks order, the group name as its title and the tracksByArtist flag set to
			// true.
			String url=String.format(Constants.GET_TRACKS_GROUP, groupID);
			
			trackListActivity.putExtra("url", url);
			trackListActivity.putExtra("order", Constants.GET_LATEST_TRACKS);
			trackListActivity.putExtra("title", groupName);
			trackListActivity.putExtra("tracksByArtist", true);
			
			startActivity(trackListActivity);
			
			break;
		}
		
	}
	 /**
	  * Header search button; it calls the same onSearchRequested as list position 2, so it also
	  * runs a user search.
	  */
	 View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
			onSearchRequested();
		}

	};
	
	@Override
	public boolean onSearchRequested() { 
		 // The search button and list position 2 both come here, so the search type is set to users
		 // before every search. startSearch opens local search with an empty query, no
		 // preselection and no extra data.
		 m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_USERS);
		 startSearch("", false, null, false); 
	     return true; 
	}
}
