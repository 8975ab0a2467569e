/*
 * Shows a profile for the user held by SoundCloudApplication and lets it be shared. onCreate hides
 * the progress widgets and wires the share button. It fills the views through updateUserDetails
 * only for a user with a non-empty id. The avatar is taken from the user's cached bitmap when
 * present; otherwise it is fetched in the background by a GrabURL task. That task is kept in mTask
 * so onDestroy can cancel it. Sharing reads the selected user again at click time and sends it out
 * through an ACTION_SEND chooser.
 */
package com.android.soundcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.data.GrabURL;
import com.android.data.User;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;

/**
 * Shows the user returned by the application's getSelectedUser. Fields are filled only when that user
 * exists and has a non-empty id; otherwise the layout keeps its defaults.
 */
public class UserProfileActivity extends Activity {

	private TextView m_artistName;
	private TextView m_artistFullName;
	private TextView m_website;
	private TextView m_websiteHeader;
	private TextView m_mySpace;
	private TextView m_discogs;
	
	private TextView m_youFollowCnt;
	private TextView m_yourFollowersCnt;
	private TextView m_groupsCnt;
	
	private TextView m_artistDescription;
	private SoundCloudApplication m_soundCloudApp;
	private User m_userObj;
	/**
	 * Set only when an avatar download is started; otherwise it stays null, and onDestroy checks
	 * for that.
	 */
	private AsyncTask<String, Void, Void> mTask;
	
	private TextView mProgressLoadingText;
    private ProgressBar mProgressBar;
    private Button mSearchBtn;
    private Button mShareBtn = null;
	
    private static final String TAG = "UserProfileActivity";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Window w = getWindow();
        w.setFormat(PixelFormat.RGBA_8888);
        w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
		setContentView(R.layout.user_profile_layout);
		
		 // disable progress bar
        mProgressLoadingText = (TextView)findViewById(R.id.progress_loading);
        mProgressLoadingText.setVisibility(View.GONE);
        mProgressBar = (ProgressBar)findViewById(android.R.attr.theme);
        mProgressBar.setVisibility(View.GONE);
        	
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        mSearchBtn.setVisibility(View.INVISIBLE);
        
        mShareBtn = (Button) findViewById(R.id.profile_page_share);
        // The listener is attached before any user check, so the button works even without a user;
        // shareUser handles the null case itself.
        mShareBtn.setOnClickListener(btnShareListener);
        
        m_soundCloudApp = (SoundCloudApplication) getApplication();
        m_userObj = m_soundCloudApp.getSelectedUser();
        // Requires a non-null user and a non-null, non-empty id; otherwise every view keeps its
        // layout defaults.
        if(m_userObj != null && m_userObj.getId().length() != 0) {
        	updateUserDetails();
        }
        
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/UserProfileActivity");
	}

	private void updateUserDetails() {
	
		ImageView profileImage = (ImageView)findViewById(R.id.profile_page_img);
		// There are three cases. A cached bitmap is shown directly. With no bitmap but an avatar
		// URL, a GrabURL task gets both the image view and the user. With neither, the image is
		// hidden.
		if(m_userObj.getBitmap() == null) {
			if(m_userObj.getAvatarurl() != null && m_userObj.getAvatarurl().length() != 0) {
				GrabURL getProfilePic = new GrabURL(profileImage, m_userObj);
				mTask = getProfilePic.execute(m_userObj.getAvatarurl());
			} else {
				profileImage.setVisibility(View.GONE);
			}
		}
		else {
			profileImage.setImageBitmap(m_userObj.getBitmap());
		}
		
		m_artistName		= (TextView)findViewById(R.id.profile_page_artist_name);
		m_artistFullName	= (TextView)findViewById(R.id.profile_page_artist_location);
		m_website			= (TextView)findViewById(R.id.profile_page_artist_website);
		m_websiteHeader		= (TextView)findViewById(R.id.profile_page_artist_website_header);
		m_mySpace			= (TextView)findViewById(R.id.profile_page_artist_myspace);
		m_discogs			= (TextView)findViewById(R.id.profile_page_artist_discogs);
		
		m_youFollowCnt		= (TextView)findViewById(R.id.profile_page_you_follow_cnt);
		m_yourFollowersCnt	= (TextView)findViewById(R.id.profile_page_following_cnt);
		m_groupsCnt			= (TextView)findViewById(R.id.profile_page_groups_cnt);
		
		m_artistDescription	= (TextView)findViewById(R.id.profile_page_description);

		// Each text field shows its value when non-empty and is hidden otherwise. Every getter
		// used with length() here must return non-null.
		if(m_userObj.getUsername().length() != 0) {
			m_artistName.setText(m_userObj.getUsername());
		} else {
			m_artistName.setVisibility(View.GONE);
		}	
		
		if(m_userObj.getFullname().length() != 0) {
			m_artistFullName.setText(m_userObj.getFullname());
		} else {
			m_artistFullName.setVisibility(View.GONE);	
		}		
		
		if(m_userObj.getWebsite().length() != 0) {
			m_website.setText(m_userObj.getWebsite());
			
		} else {
			m_website.setVisibility(View.GONE);
		}
		
		// Hidden whatever the website value is, even when the website line is shown.
		m_websiteHeader.setVisibility(View.GONE);
		
		if(m_userObj.getMyspacename().length() != 0) {
			// The stored name is appended to the site's base address to form a full profile
			// address; the discogs line below does the same.
			m_mySpace.setText("http://myspace.com/" + m_userObj.getMyspacename());
		} else {
			m_mySpace.setVisibility(View.GONE);
		}
		
		if(m_userObj.getDiscogsname().length() != 0) {
			m_discogs.setText("http://www.discogs.com/artist/" + m_userObj.getDiscogsname());	
		} else{
			m_discogs.setVisibility(View.GONE);
		}
				
		// Counters are never hidden: an empty value shows "0". The followers count goes to the
		// followers view and the followings count to the you-follow view.
		if(m_userObj.getFollowerscount().length() != 0) {
			m_yourFollowersCnt.setText(m_userObj.getFollowerscount());
		} else {
			m_yourFollowersCnt.setText("0");
		}
		
		if(m_userObj.getFollowingscount().length() != 0) {
			m_youFollowCnt.setText(m_userObj.getFollowingscount());
		} else {
			m_youFollowCnt.setText("0");
		}
		
		if(m_userObj.getTrackcount().length() != 0) {
			m_groupsCnt.setText(m_userObj.getTrackcount());
		} else {
			m_groupsCnt.setText("0");
		}
		
		// An empty description is not hidden; the view keeps its layout default text.
		if(m_userObj.getDescription().length() != 0) {
			m_artistDescription.setText(m_userObj.getDescription());
		}
	}
	
	private View.OnClickListener btnShareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			CommonLog.v(TAG, "======= ARTIST SHARING =======");
			shareUser();
			
		}
	};
	
	private void shareUser() {
		// Re-reads the selection so the share uses the application's selected user at click time,
		// not the one read in onCreate.
		m_userObj = m_soundCloudApp.getSelectedUser();
		if(m_userObj != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
			intent.putExtra(Intent.EXTRA_SUBJECT, "SoundGarage :: "+ m_userObj.getUsername() + " on SoundCloud");
			// String.valueOf turns a null permalink into the text "null" rather than throwing.
			intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(m_userObj.getPermalinkurl()) + " #soundgarage");
			
			// The chooser asks the user to pick a sharing app each time instead of using a
			// default.
			startActivity(Intent.createChooser(intent, "Select sharing application."));
			
		} else {
			CommonLog.v(TAG, "shareUser() :: m_userObj = null");
		}
	}

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(mTask != null) {
			// cancel(true) may interrupt the running download. Nulling the field drops the
			// reference once the screen is gone.
			mTask.cancel(true);
			mTask = null;
		}
	}
}
