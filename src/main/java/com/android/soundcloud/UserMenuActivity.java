/*
 * Shows a four-entry menu for the signed-in user and opens a different screen for each entry.
 * onCreate sets up the window and header, then fills the list adapter. The order of addItem calls
 * sets the list positions that onListItemClick switches on. onResume shows a now-playing bar only
 * when the SoundCloudApplication holds a player intent with a non-empty trackId. Tapping that bar
 * opens the media controller. The application object is shared state: it is read for the playing
 * track and written with the user before the profile opens.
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
import android.widget.Toast;

import com.android.adapters.MainMenuListAdapter;
import com.android.data.Constants;
import com.android.data.MainMenuListItem;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

public class UserMenuActivity extends ListActivity {

    private TextView mProgressLoadingText;
    private ProgressBar mProgressBar;
    private Button mSearchBtn;
    private SoundCloudApplication m_soundCloudApp;
    private TextView mTitleTextView;
    private LinearLayout mMediaPlayerStub;
	private static final String TAG = "UserMenuActivity";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		
        super.onCreate(savedInstanceState);
        
    	// Sets a 32-bit pixel format and dithering on the window before the layout is inflated.
    	Window w = getWindow();
        w.setFormat(PixelFormat.RGBA_8888);
        w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
                
        setContentView(R.layout.soundcloud_plain_list);
        
        m_soundCloudApp = (SoundCloudApplication)getApplication();
        
        mTitleTextView = (TextView)findViewById(R.id.header_title);
        mTitleTextView.setText("User");
        
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        // INVISIBLE rather than GONE, so the hidden search button still takes its space in the
        // header.
        mSearchBtn.setVisibility(View.INVISIBLE);
        
        // disable progress bar
        mProgressBar = (ProgressBar)findViewById(android.R.attr.theme);
        mProgressBar.setVisibility(View.GONE);
        mProgressLoadingText = (TextView)findViewById(R.id.progress_loading);
    	mProgressLoadingText.setVisibility(View.GONE);
        
        MainMenuListAdapter listApdatper = new MainMenuListAdapter(this);
        
        Resources res = this.getResources();  
        
        // adding items
        listApdatper.addItem(new MainMenuListItem(res.getString(R.string.user_profile), res.getDrawable(R.drawable.ic_mainmenu_you)));
        listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks), res.getDrawable(R.drawable.ic_mainmenu_tracks)));
        listApdatper.addItem(new MainMenuListItem(res.getString(R.string.favorites), res.getDrawable(R.drawable.ic_you_favorites)));
        listApdatper.addItem(new MainMenuListItem(res.getString(R.string.groups), res.getDrawable(R.drawable.ic_mainmenu_groups)));
        
        setListAdapter(listApdatper);
        
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/UserMenuActivity");
        
        
        
    }
	
	
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Check for the currently playing track, if playing or not?
		mMediaPlayerStub = (LinearLayout)findViewById(R.id.media_player_stub);
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserMenuActivity.this, MediaControllerActivityNew.class)
					.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
				// Replaces the default transition with a fade while the current screen holds.
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		
		// The bar is shown only when the player intent exists and its trackId is non-empty. A null
		// intent, a null trackId or "" all hide it. The label text comes from the application's
		// current track.
		if(m_soundCloudApp.mMediaPlayerIntent != null) {
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			if(trackId != null && trackId.length() != 0) {
				mMediaPlayerStub.setVisibility(View.VISIBLE);
				TextView currentTrack = (TextView)mMediaPlayerStub.findViewById(R.id.track_playing_now);
				currentTrack.setText(m_soundCloudApp.getTrack().getTitle());
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
			} else {
				mMediaPlayerStub.setVisibility(View.GONE);	
			}
		}
		else {
			mMediaPlayerStub.setVisibility(View.GONE);
		}
		
	}
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		
		super.onListItemClick(l, v, position, id);
		
		// Built up front but used only by cases 1 and 2. Cases 0 and 3 create their own intents.
		Intent intent = new Intent(this, TrackListActivityWithPaging.class);
		switch(position) {
		case 0:
			// Stores the user read by CommonUtils.readUserDetails in the application before the
			// profile screen starts.
			m_soundCloudApp.setUser(CommonUtils.readUserDetails(this));
			startActivity(new Intent(this,UserProfileActivity.class));
			break;
		case 1:
			// The user's own tracks use an empty order and tracksByArtist false. Favorites below
			// pass an order constant and tracksByArtist true.
			intent.putExtra("url", Constants.GET_TRACKS_ME);
			intent.putExtra("title", "User Tracks");
			intent.putExtra("order", "");
			intent.putExtra("tracksByArtist", false);
			startActivity(intent);
			break;
		case 2:
			intent.putExtra("url", Constants.GET_TRACKS_ME_FAVORITES);
			intent.putExtra("title", "Favorite Tracks");
			intent.putExtra("order", Constants.ORDER_FAVORITE_TRACKS);
			intent.putExtra("tracksByArtist", true);
			startActivity(intent);
			break;
			
		case 3:
			// Groups go to a separate list screen that receives only a url and a title.
			Intent intent_userGroups = new Intent(this, GroupListActivity.class);
			intent_userGroups.putExtra("url", Constants.GET_GROUPS_ME);
			intent_userGroups.putExtra("title", "Your Groups");
			startActivity(intent_userGroups);
			break;
			
		case 4:
			Toast.makeText(this, "Coming Soon!!", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

}
