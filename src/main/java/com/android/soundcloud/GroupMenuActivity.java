/*
 * Shows a fixed four-entry groups menu. Each of the first three rows opens GroupListActivity with
 * url, title and, where set, order extras; the fourth row opens the search UI for groups. onResume
 * shows a now-playing bar that opens the player screen when a track is set.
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
import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;

public class GroupMenuActivity extends ListActivity {

	private static final String	TAG = "PeopleMenuActivity";

	private SoundCloudApplication m_soundCloudApp=null;
	private LinearLayout mMediaPlayerStub;
	private Button mSearchBtn;
	private TextView mTitleTextView, mProgressLoadingText;
	private View mProgressBar;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow(); 
		w.setFormat(PixelFormat.RGBA_8888);
		w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.soundcloud_plain_list);

		m_soundCloudApp = (SoundCloudApplication)this.getApplication();

		mTitleTextView = (TextView)findViewById(R.id.header_title);
		mTitleTextView.setText("Groups");
		
		
		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setOnClickListener(searchListener);
		
		mProgressBar = (ProgressBar)findViewById(android.R.attr.theme);
		mProgressBar.setVisibility(View.GONE);		
		
		mProgressLoadingText = (TextView)findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);
		// Rows are added in a fixed order; onListItemClick picks its action by position, so any
		// change in this order must be matched in that switch.
		MainMenuListAdapter listApdatper = new MainMenuListAdapter(this);
		Resources res = getResources();

		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.you_groups), res.getDrawable(R.drawable.ic_people_you_follow)));		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.groups_active), res.getDrawable(R.drawable.ic_mainmenu_groups)));		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.groups_latest), res.getDrawable(R.drawable.ic_mainmenu_groups)));		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.groups_search), res.getDrawable(R.drawable.ic_search)));		
		setListAdapter(listApdatper);		
	}

    @Override
    protected void onResume() {
    	super.onResume();
        mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
        // Tapping the now-playing bar opens the player screen without the default transition and
        // with the fade animation.
        mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GroupMenuActivity.this, MediaControllerActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });    		

        // The bar is visible only when the application holds a media player intent with a
        // non-empty trackId.
        if (m_soundCloudApp.mMediaPlayerIntent!= null) { 
			String songId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			if (songId != null && songId.length() != 0) {
				mMediaPlayerStub.setVisibility(View.VISIBLE);
				TextView txtCurrSong = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
				txtCurrSong.setText(m_soundCloudApp.getTrack().getTitle());
				CommonLog.i(TAG,"<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
			} else {
				mMediaPlayerStub.setVisibility(View.GONE);
			}
		} else {
			mMediaPlayerStub.setVisibility(View.GONE);
		}         
    }
    
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent groupListActivity = new Intent(this, GroupListActivity.class);	        
	        
	    switch (position) {
			case 0: // YOUR GROUPS
				// No order extra is passed here, so GroupListActivity reads an empty order and
				// appends nothing after the paging parameters.
				groupListActivity.putExtra("url", Constants.GET_GROUPS_ME);
				groupListActivity.putExtra("title", "Your Groups");
				startActivity(groupListActivity);
			    break;
			case 1: // ACTIVE GROUPS 
				groupListActivity.putExtra("url", Constants.GET_GROUPS);
				groupListActivity.putExtra("title", "Active Groups");
				// Active and latest groups share the same base URL and differ only in the order
				// string appended to each request.
				groupListActivity.putExtra("order", Constants.GET_HOT_TRACKS);
				startActivity(groupListActivity);
			    break;
			case 2: // LATEST GROUPS
				groupListActivity.putExtra("url", Constants.GET_GROUPS);
				groupListActivity.putExtra("title", "Latest Groups");
				groupListActivity.putExtra("order", Constants.GET_LATEST_TRACKS);
				startActivity(groupListActivity);
				break;
			case 3: // GROUP SEARCH
				CommonLog.v(TAG, ">>>> GROUP SEARCH CLICKED <<<<");
				// Goes through onSearchRequested, so the search type is set to groups before the
				// search UI opens.
				onSearchRequested();
				break;
	    }
    }

	@Override
	public boolean onSearchRequested() {
		// Records groups as the current search type in the application object before opening the
		// search UI with an empty query; returning true marks the request as handled.
		m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_GROUPS);
		startSearch("", false, null, false);
		return true;
	}
	
	/**
	 * The header search button takes the same path as the device search key and the menu's search
	 * row.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
	    public void onClick(View v) {
    		CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
        	onSearchRequested();
	    }
	};
}
