/*
 * Runs a keyword search against the SoundCloud API and lists the tracks, users or groups it finds,
 * then sends taps and long-press menu choices on to playback, track lists, profiles, following or
 * artist recommendations. A query from the launching or a new intent goes to doSearch, which
 * starts an AsyncHttpGet whose reply arrives in getHTTPResponseHandler. That reply is parsed by
 * httpSoundCloudRespHandler, and the matching display method then installs a list adapter.
 * mSearchType picks the request URL, the parser, the adapter and the menu at every step.
 * selectedIndex, set by a tap or long-press, tells the invoke and follow methods which row to act
 * on.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.adapters.GroupListAdapter;
import com.android.adapters.TrackListAdapter;
import com.android.adapters.UserListAdapter;
import com.android.data.AsyncHttpGet;
import com.android.data.AsyncHttpPut;
import com.android.data.Constants;
import com.android.data.Group;
import com.android.data.GroupXmlHandler;
import com.android.data.Track;
import com.android.data.TrackXmlHandler;
import com.android.data.User;
import com.android.data.UserXmlHandler;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

/**
 * The Search Activity does the following:
 * 
 *  a) Searches for users, tracks, groups or genres.
 *  b) Shows the search results.
 *  c) Allows the user to view user profiles or tracks, and to follow users.
 *
 * Search types: Constants.SEARCH_USERS, SEARCH_TRACKS, SEARCH_GROUPS and SEARCH_GENRE.
 */

public class SearchActivity extends ListActivity 
{
	/**
	 * Log tag passed to every CommonLog call in this class.
	 */
	private static final String TAG = "SearchActivity";

	private WebUtils 	  				m_webUtils = null;
	/**
	 * Parsed tracks now on screen, taken from the track parser in displayTracks; taps, menus and
	 * onResume index into it with selectedIndex.
	 */
	private List<Track> 	  			m_trackList = null;	
	private TrackListAdapter  			m_trackListAdapter = null;
	private List<User>					m_userList = null;
	private UserListAdapter				m_userListAdapter = null;
	private List<Group>					m_groupList = null;
	private GroupListAdapter			m_groupListAdapter = null;	
	
	/**
	 * A new parser of the right kind is made for each reply, and the display methods read the
	 * parsed results back from these fields.
	 */
	private TrackXmlHandler				trackXmlHandler = null;
	private UserXmlHandler				userXmlHandler  = null;
	private GroupXmlHandler				groupXmlHandler  = null;
	
	/**
	 * Lists handed to each parser through setList. Once created, the same list object is given to
	 * the next parser of that kind; onNewIntent sets them to null so the next reply starts with
	 * new lists.
	 */
	private ArrayList<Track>			m_searchTrackList = null;
	private ArrayList<User>				m_searchUserList = null;
	private ArrayList<Group>			m_searchGroupList = null;
	
	/**
	 * Progress bar and loading text are shown by doSearch and hidden by getHTTPResponseHandler
	 * when any reply arrives.
	 */
	private ProgressBar 				mProgressBar;	
	private TextView	 	  			mProgressLoadingText;
	private LinearLayout				mMediaPlayerStub;
	
	/**
	 * The search type is one of Constants.SEARCH_USERS, SEARCH_TRACKS, SEARCH_GROUPS and
	 * SEARCH_GENRE. Every switch in this class uses these values.
	 */
	private int 						mSearchType;		
	/**
	 * Opens the system search box through onSearchRequested, the same as the search key.
	 */
	private Button						mSearchBtn;
	private TextView	 	  			mSearchKeywordView;
	
	/**
	 * API object handed to every async GET and PUT task.
	 */
	private SoundCloudAPI				m_api;
	
	private SoundCloudApplication		m_soundCloudApp;

	/**
	 * Query text, kept to build the "N results for" header shown above the list.
	 */
	String searchKeywords = "";

	/**
	 * Running search task, kept so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, Void> httpTask;		
	
	private TextView					mTitleTextView;
	
	/**
	 * Prefix of the success alert; the followed user's name is appended to it.
	 */
	private String						mAlertMsg = "";
	
	private AsyncHttpPut				httpPut = null;
	private AsyncTask<String, Void, Void> httpPutTask;		
	
	/**
	 * Set by the follow menu item just before httpStartFollowing; the id goes into the request URL
	 * and the name into the success alert.
	 */
	private String						m_userId = "";
	private String						m_userName = "";
	
	/**
	 * Row that a tap or long-press last chose; the invoke methods, the follow action and onResume
	 * all read it.
	 */
	private int 	selectedIndex;
	
	//IDs For Context Menu
	private static final int CONTEXTMENU_TRACKS_BY_ARTIST = 0;
	/**
	 * Item ids that onContextItemSelected gets back from getItemId. Id 0 takes the artist from a
	 * track row's owner, and id 1 takes it from a user row.
	 */
	private static final int CONTEXTMENU_TRACKS_BY_ARTIST_SEARCH = 1;
	private static final int CONTEXTMENU_VIEW_USER_PROFILE = 2;	
	private static final int CONTEXTMENU_FOLLOW_USER = 3;	
	private static final int CONTEXTMENU_ECHONEST_RECOMMENDATIONS = 4;


	/**
	 * Builds the screen, takes the shared API and web helpers from the application, then runs the
	 * search carried by the launching intent, if there is one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The 32-bit pixel format and dithering are set on the window before the layout is
		// inflated.
		Window window = getWindow(); 
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.soundcloud_plain_list);

		m_soundCloudApp = (SoundCloudApplication) getApplication();
		m_webUtils = m_soundCloudApp.getWebUtils();
		m_api = m_soundCloudApp.getSoundCloudObj();
		
		selectedIndex = 0;
		mTitleTextView = (TextView)findViewById(R.id.header_title);
		mTitleTextView.setText("Search");
		mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
		// Progress views stay hidden until doSearch starts a request.
		mProgressBar.setVisibility(View.GONE);
		
		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setOnClickListener(searchListener);
		
		mProgressLoadingText = (TextView)findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);	
		
		mSearchKeywordView = (TextView)findViewById(R.id.search_keyword);
		mSearchKeywordView.setVisibility(View.GONE);

		//Handle the search intent that started this activity.
		Intent queryIntent = getIntent();
		// Only ACTION_SEARCH and the media play-from-search action start a search; any other
		// action just shows the empty screen.
		String queryAction = queryIntent.getAction();

		// The search type is read from the application. Play-from-search always forces track
		// search (SEARCH_TRACKS) below.
		mSearchType = m_soundCloudApp.getCurrentSearchType();
		CommonLog.v(TAG,"######### mSearchType = " + mSearchType); 
		CommonLog.v(TAG,"######### queryAction = " + queryAction);
		if (Intent.ACTION_SEARCH.equals(queryAction)) 
		{
			// Genre search prefers the "genre" extra and falls back to the query. Other types
			// prefer the query and fall back to "echonest-artist". If both are missing, doSearch
			// gets null and shows an alert.
			if (mSearchType == Constants.SEARCH_GENRE)
			{
				searchKeywords = queryIntent.getStringExtra("genre");
				if (searchKeywords == null)
					searchKeywords = queryIntent.getStringExtra(SearchManager.QUERY);

				CommonLog.v(TAG," >> Keywords = " + searchKeywords);
				doSearch(searchKeywords);
			}
			else
			{
				searchKeywords= queryIntent.getStringExtra(SearchManager.QUERY);
				if (searchKeywords == null) //For echonest Artist List Activity search
					searchKeywords = queryIntent.getStringExtra("echonest-artist");

				CommonLog.v(TAG,"Keywords = " + searchKeywords);
				doSearch(searchKeywords);
			}
		}
		else if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(queryAction)) 
		{
			searchKeywords = queryIntent.getStringExtra(SearchManager.QUERY);
			mSearchType = Constants.SEARCH_TRACKS;
			CommonLog.v(TAG,"Keywords = " + searchKeywords);
			doSearch(searchKeywords);
		}

		// Without this, a long-press would never reach onCreateContextMenu.
		registerForContextMenu(getListView());
		
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/SearchActivity");

	}

	@Override
	protected void onDestroy()
	{
		// Cancelling with true interrupts a request that is still running, so a reply is less
		// likely to reach this finished activity.
		super.onDestroy();
		
		CommonLog.i(TAG, "onDestroy()::Exiting >>>>> ");
		
		getHTTPResponseHandler = null;
		startFollowingHandler = null;
		
		if (httpTask != null)
		{
			httpTask.cancel(true);
			httpTask = null;
		}
		
		if (httpPutTask != null)
		{
			httpPutTask.cancel(true);
			httpPutTask = null;
		}
		
	}
	
	@Override
	protected void onResume()
	{
		// Brings the tapped track's favorite flag in line with the application's current track,
		// since the player screen may have changed it. It then shows the now-playing bar only when
		// the player intent carries a non-empty trackId. Example: with selectedIndex 3, the app
		// track favorite true and row 3 false, row 3 is set to true and the list is redrawn.
		super.onResume();
		
		CommonLog.v(TAG, "###### onResume() ######");
		
		if (m_trackList != null && m_trackListAdapter != null && m_soundCloudApp.getTrack() != null)
		{
			if (m_soundCloudApp.getTrack().getUserfavorite() != 
				m_trackList.get(selectedIndex).getUserfavorite())
			{
				m_trackList.get(selectedIndex).setUserfavorite(m_soundCloudApp.getTrack().getUserfavorite());
			}
			
			m_trackListAdapter.notifyDataSetChanged();
		}			

		mMediaPlayerStub = (LinearLayout)findViewById(R.id.media_player_stub);			
		
		// Tapping the now-playing bar opens the player screen with no animation and a fade
		// transition.
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(SearchActivity.this, MediaControllerActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);	    	 
			}
		});

		if (m_soundCloudApp.mMediaPlayerIntent != null)
		{
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");

			if (trackId != null && trackId.length() !=0)
			{
				mMediaPlayerStub.setVisibility(View.VISIBLE);

				TextView nowPlaying = (TextView)mMediaPlayerStub.findViewById(R.id.track_playing_now);
				nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
			}
			else
				mMediaPlayerStub.setVisibility(View.GONE);
		}
		else
			mMediaPlayerStub.setVisibility(View.GONE);

	}
	
	@Override
	public boolean onSearchRequested() 
	{
		CommonLog.v(TAG, "######### SEARCH REQUESTED ##########");
	    
	    // Opens the search box with an empty initial query and no app data, using local search
	    // rather than global search, and returns true to show the request was handled.
	    startSearch("", false, null, false);

	    return true;
	}
 
	/**
	 * A search submitted while this screen is on top: the new intent replaces the old one, and
	 * its query is searched in place of the earlier results.
	 */
	@Override
	public void onNewIntent(Intent newIntent) 
	{
		super.onNewIntent(newIntent);	
		
		CommonLog.v("SearchActivity", ">>>>>> onNewIntent() <<<<<<");
		// Replaces the stored intent so later getIntent calls return this one.
		setIntent(newIntent);
		Intent queryIntent = getIntent();
		// mSearchType is not read again here, so the new query uses the type set in onCreate, and
		// only the plain query extra is read.
		String queryAction = queryIntent.getAction();
		
		if (Intent.ACTION_SEARCH.equals(queryAction)) 
		{
			searchKeywords = queryIntent.getStringExtra(SearchManager.QUERY);
			m_searchUserList = null;
			m_searchTrackList = null;
			m_searchGroupList = null;
			doSearch(searchKeywords);			
		}
		else	
		{
			CommonLog.v(TAG , "onNewIntent(), but no ACTION_SEARCH intent");
		}
	}


	/**
	 * Starts the search request for the given keywords.  
	 */
	void doSearch(final String keywords) 
	{
		if (keywords != null)
		{
			// The progress views stay visible until getHTTPResponseHandler hides them.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressLoadingText.setVisibility(View.VISIBLE);	
			
			// The task posts its result to getHTTPResponseHandler on this activity's thread.
			AsyncHttpGet httpGet = new AsyncHttpGet(getHTTPResponseHandler, 
					                                m_soundCloudApp,
					                                m_api);

			// The encoded keywords are appended to a URL prefix that depends on the type. Example:
			// genre "ambient" gives "tracks?order=hotness&genres=ambient". A type outside the four
			// cases starts no request, so the progress views stay shown.
			String s = CommonUtils.urlEncode(keywords);
			CommonLog.v(TAG, "+++++++ URLENCODED KEYWORDS = " + s);

			switch (mSearchType)
			{
			case Constants.SEARCH_USERS:
				httpTask = httpGet.execute(Constants.GET_USER_SEARCH + s);
				break;
				
			case Constants.SEARCH_TRACKS:
				httpTask = httpGet.execute(Constants.GET_TRACK_SEARCH + s);				
				break;

			
			case Constants.SEARCH_GROUPS:
				httpTask = httpGet.execute(Constants.GET_GROUP_SEARCH + s);				
				break;
				
			case Constants.SEARCH_GENRE:
				 CommonLog.i(TAG, ">>>> SEARCH_GENRE <<<");
				 httpTask = httpGet.execute("tracks?order=hotness" +  "&genres=" + s);
			}
		}
		else
			showAlertMsg("Oops! Something went wrong. Please retry", false);
	}
	
	Handler getHTTPResponseHandler = new Handler()
	{
		// Runs on the thread that created the activity, so it can touch views directly. Replies
		// whose what is not HTTP_GET are ignored after the progress views are hidden.
		@Override
		public void handleMessage(Message msg)
		{			
			CommonLog.v(TAG, ">>>> getHTTPResponseHandler() <<<<");
			
			mProgressBar.setVisibility(View.GONE);
			mProgressLoadingText.setVisibility(View.GONE);
			
			// HTTP_GET is a search reply. An arg1 other than HTTP_SUCCESS is an error code, and
			// each error closes the activity once OK is tapped. An arg1 of HTTP_SUCCESS means
			// msg.obj carries the response stream.
			if (msg.what == WebUtils.HTTP_GET)
			{
				if (msg.arg1 != WebUtils.HTTP_SUCCESS)
				{
					switch (msg.arg1)
					{
					case WebUtils.HTTP_ERROR_UNKNOWN_HOST :
						showAlertMsg("Unknown Host", true); //End Activity
						break;
						
					case WebUtils.HTTP_ERROR_TIMEOUT :
						showAlertMsg("HTTP Timeout", true); //End Activity
						break;
						
					case WebUtils.HTTP_FAILED :
						showAlertMsg(getString(R.string.network_error), true); //End Activity
						break;
						
					case WebUtils.SOUNDCLOUD_ERROR:
						showAlertMsg("SoundCloud API Error. Try Again later!!", true); //End Activity
						break;
						
					default :
						showAlertMsg("Unknown Error", true); //End Activity
						break;
					}				
				}
				else
				{
					try
					{
						// Parse failures are caught inside httpSoundCloudRespHandler; this catch
						// only logs, for example when obj is not a stream.
						InputStream is = (InputStream)msg.obj;
						
						httpSoundCloudRespHandler(is);
					}
					catch(Exception e)
					{
						CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
					}
				}
			}
		}
	};
	
	View.OnClickListener searchListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{		
			CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
			onSearchRequested();
		}
	
	};
		
	
	/**
	 * This method is used to parse the XML returned by the SoundCloud API.
	 */
	private void httpSoundCloudRespHandler(InputStream inStream)
	{
		CommonLog.v(TAG, ">>> httpSoundCloudRespHandler");
		
		// Track and genre searches share the track parser. A parse exception is logged and shown as
		// an API error.
		try 
		{
			// Each branch gives its parser the accumulation list, parses the stream, then
			// displays. The display call must come after parsing because it reads the parser's
			// results.
			switch (mSearchType)
			{
			case Constants.SEARCH_USERS:
				userXmlHandler = new UserXmlHandler();

				if (m_searchUserList == null)
					m_searchUserList = new ArrayList<User>();
				
				userXmlHandler.setList(m_searchUserList);
				m_webUtils.parseXmlSax(inStream, userXmlHandler, false);
				displayUsers();
				break;
				
			case Constants.SEARCH_TRACKS:
			case Constants.SEARCH_GENRE:
				trackXmlHandler = new TrackXmlHandler();

				if (m_searchTrackList == null)
					m_searchTrackList = new ArrayList<Track>();
				
				trackXmlHandler.setList(m_searchTrackList);
				m_webUtils.parseXmlSax(inStream, trackXmlHandler, false);


				displayTracks();
				break;
				
				
			case Constants.SEARCH_GROUPS:
				groupXmlHandler = new GroupXmlHandler();
				
				if (m_searchGroupList == null)
					m_searchGroupList = new ArrayList<Group>();
				
				groupXmlHandler.setList(m_searchGroupList);			
				m_webUtils.parseXmlSax(inStream, groupXmlHandler, false);
				
				displayGroups();			
				break;

			}
		}
		catch(Exception e) 
		{
			CommonLog.e(TAG, "httpSoundCloudRespHandler::Exception = " + e.getMessage());
			e.printStackTrace();
			showAlertMsg("SoundCloud API Error. Try Again later!!", true); //End Activity
		}
	}	



	/**
	 * Shows the parsed tracks. An empty result shows an alert that closes the screen on OK.
	 * Otherwise the header reads, for 12 tracks and keywords rock, 12 results for "rock", and a
	 * new adapter replaces the old one.
	 */
	private void displayTracks()
	{
		m_trackList = trackXmlHandler.getTracks();

		CommonLog.v(TAG, ">>>> Track Count =" + m_trackList.size());
		
		if (m_trackList == null || m_trackList.size() == 0)
		{
			CommonLog.v(TAG, "m_trackList is null!!!!");
			showAlertMsg("No Tracks Found!!", true); //End Activity
		}
		else
		{
			mSearchKeywordView.setVisibility(View.VISIBLE);
			mSearchKeywordView.setText(m_trackList.size() + " results" + 
					                   " for " + "\""+ searchKeywords +"\"");

			// The track adapter also gets the application object, which the user and group
			// adapters do not.
			m_trackListAdapter = new TrackListAdapter(this, m_soundCloudApp);
			m_trackListAdapter.setTrackList(m_trackList);
			
			setListAdapter(m_trackListAdapter);
			
			m_trackListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Same steps as displayTracks, for user results and the user adapter.
	 */
	private void displayUsers()
	{
		m_userList = userXmlHandler.getUserList();

		CommonLog.v(TAG, ">>>> User Count = " + m_userList.size());
		
		if (m_userList == null  || (m_userList != null && m_userList.size() == 0))
		{
			CommonLog.v(TAG, ">>>> m_userList is null!!!!");
			showAlertMsg("No Users Found!!", true); //End Activity
		}
		else
		{
			mSearchKeywordView.setVisibility(View.VISIBLE);
			mSearchKeywordView.setText(m_userList.size() + " results" + 
                    				   " for " + "\""+ searchKeywords +"\"");

			m_userListAdapter = new UserListAdapter(this);
			m_userListAdapter.setUserList(m_userList);
			
			setListAdapter(m_userListAdapter);
			
			m_userListAdapter.notifyDataSetChanged();
		}
	}
		
	
	/**
	 * Same steps as displayTracks, for group results and the group adapter.
	 */
	private void displayGroups()
	{
		m_groupList = groupXmlHandler.getGroupList();
		
		CommonLog.v(TAG, ">>>> Group Count =" + m_groupList.size());

		if (m_groupList == null || m_groupList.size() == 0)
		{
			CommonLog.v(TAG, ">>>> m_groupList is null!!!!");
			showAlertMsg("No Groups Found!!", true); //End Activity
		}
		else
		{
			mSearchKeywordView.setVisibility(View.VISIBLE);
			mSearchKeywordView.setText(m_groupList.size() + " results" + 
                    				   " for " + "\""+ searchKeywords +"\"");
			
			m_groupListAdapter = new GroupListAdapter(this);
			m_groupListAdapter.setList(m_groupList);
			
			setListAdapter(m_groupListAdapter);
			
			m_groupListAdapter.notifyDataSetChanged();
		}
	}
		
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
        super.onListItemClick(l, v, position, id);
        
		// Stored first so the invoke methods and onResume act on this row. A user opens that
		// user's tracks, a track or genre row plays the track, and a group opens the group's
		// tracks.
		selectedIndex = position;
		
		switch (mSearchType)
		{
		case Constants.SEARCH_USERS:
			m_soundCloudApp.setUser(m_userList.get(selectedIndex));
			invokeTrackListActivityForUser();
			break;
			
		case Constants.SEARCH_TRACKS:
		case Constants.SEARCH_GENRE:
			selectedIndex = position;
			m_soundCloudApp.setTrack(m_trackList.get(selectedIndex));
			invokeMediaPlayerActivity();
			break;
			
			
		case Constants.SEARCH_GROUPS:
			invokeTrackListActivityForGroup();
			break;
			
		}	
    }

	
	/**
	 * Opens the paged track list for the selected user. The URL is GET_TRACKS_USER formatted with
	 * the user's id, with an empty order and the title built from the username. With no user list
	 * it shows an alert that closes the screen.
	 */
	private void invokeTrackListActivityForUser()
	{
		if (m_userList != null)
		{
			Intent trackListActivity = new Intent(SearchActivity.this, TrackListActivityWithPaging.class);

			String userName = m_userList.get(selectedIndex).getUsername();
			String userID = m_userList.get(selectedIndex).getId();
			String url = String.format(Constants.GET_TRACKS_USER,userID);
			CommonLog.v(TAG, "URL = " + url);
			trackListActivity.putExtra("url", url);
			trackListActivity.putExtra("order", "");
			trackListActivity.putExtra("title", userName + 
                    "'s " +
                    " Tracks");
			trackListActivity.putExtra("tracksByArtist", false);
			startActivity(trackListActivity);
		}
		else
			showAlertMsg("No Users Found!!", true); //End Activity		
	}

	/**
	 * Like invokeTrackListActivityForUser, but the id and name come from the selected track's
	 * owner; the long-press item with id 0 reaches it.
	 */
	private void invokeTrackListActivityForTrack()
	{
		if (m_trackList != null)
		{
			Intent trackListActivity = new Intent(SearchActivity.this, TrackListActivityWithPaging.class);

			String userName = m_trackList.get(selectedIndex).getUsername();
			String userID = m_trackList.get(selectedIndex).getUserid();
			String url = String.format(Constants.GET_TRACKS_USER,userID);
			CommonLog.v(TAG, ">>> invokeTrackListActivityForTrack() URL = " + url);
			trackListActivity.putExtra("url", url);
			trackListActivity.putExtra("order", "");
			trackListActivity.putExtra("tracksByArtist", false);
			trackListActivity.putExtra("title", userName + 
                    "'s " +
                    " Tracks");
			startActivity(trackListActivity);
		}
		else
			showAlertMsg("No Tracks Found!!", true); //End Activity		
	}

	
	/**
	 * Starts the player on the selected track and gives it the whole result list to step through.
	 * Example: tapping row 2 of 5 sets the current index to 2 and loads all 5 tracks into the
	 * global list.
	 */
	private void invokeMediaPlayerActivity()
	{	    
		try
		{
			if ( m_soundCloudApp.mMediaPlayerIntent != null)
			{
				String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");

				// A running player is stopped unless its trackId matches this row's id, so tapping
				// the track that is already playing keeps it playing. A SecurityException from
				// stopService is logged and the launch goes on.
				if(trackId == null || (!trackId.equals(m_trackList.get(selectedIndex).getId())))					
					stopService(m_soundCloudApp.mMediaPlayerIntent);
			}
		}
		catch(SecurityException e)
		{
			CommonLog.v(TAG, "Exception::" + e.getLocalizedMessage());
		}
		
		m_soundCloudApp.setTrack(m_trackList.get(selectedIndex));
		m_soundCloudApp.setCurrTrackIndex(selectedIndex);
		// Cleared first so the global list holds only these results and no tracks from an earlier
		// list.
		m_soundCloudApp.getGlobalTrackList().clear();
		if (m_trackList != null && m_trackList.size() > 0)
		    m_soundCloudApp.getGlobalTrackList().addAll(m_trackList);
		Intent intent = new Intent(SearchActivity.this, MediaControllerActivityNew.class);
		startActivity(intent);
	    
	}

	/**
	 * Opens the paged track list for the tapped group, using GET_TRACKS_GROUP formatted with the
	 * group id and the group name as the title.
	 */
	private void invokeTrackListActivityForGroup()
	{
		Intent trackListActivity = new Intent(SearchActivity.this, TrackListActivityWithPaging.class);

		String groupName = m_groupList.get(selectedIndex).getName();
		String groupID = m_groupList.get(selectedIndex).getId();
		String url = String.format(Constants.GET_TRACKS_GROUP,groupID);
		trackListActivity.putExtra("url", url);
		trackListActivity.putExtra("order", "");
		trackListActivity.putExtra("title", groupName);
		startActivity(trackListActivity);
	}
	
	/**
	 * Shows a one-button alert. When endActivityOnOK is true, OK also finishes the activity; when
	 * false, OK only dismisses it. Any exception while building or showing the dialog is logged,
	 * and no dialog appears.
	 */
	private void showAlertMsg(String msg, final boolean endActivityOnOK)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
	
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					if (endActivityOnOK)
						SearchActivity.this.finish();
				}
			});
			
			alert.show();
		}
		catch(Exception e)
		{
			CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
		}
		
	}
	
	/**
	 * selectedIndex is taken from the long-pressed row so the chosen item acts on that row. Group
	 * results (SEARCH_GROUPS) get only the header and no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedIndex = info.position;
		
		menu.setHeaderTitle("Options");
		
		switch (mSearchType)
		{
		// User rows get four items, including a profile view. Track and genre rows get three,
		// using id 0 so the artist comes from the track's owner.
		case Constants.SEARCH_USERS:
			menu.add(0, CONTEXTMENU_TRACKS_BY_ARTIST_SEARCH, 1, R.string.tracks_by_artist);
			menu.add(0, CONTEXTMENU_VIEW_USER_PROFILE, 2, R.string.view_user_profile);
			menu.add(0, CONTEXTMENU_FOLLOW_USER, 3, R.string.start_following);
			menu.add(0, CONTEXTMENU_ECHONEST_RECOMMENDATIONS, 4, R.string.artist_recommendations_echonest);
			break;
			
			
		case Constants.SEARCH_GENRE:
		case Constants.SEARCH_TRACKS:
			menu.add(0, CONTEXTMENU_TRACKS_BY_ARTIST, 0, R.string.tracks_by_artist);
			menu.add(0, CONTEXTMENU_FOLLOW_USER, 3, R.string.start_following);
			menu.add(0, CONTEXTMENU_ECHONEST_RECOMMENDATIONS, 4, R.string.artist_recommendations_echonest);
			break;
		}
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    // Every path returns true, so a selected item is always marked as handled.
	    switch (item.getItemId())
	    {
	    case CONTEXTMENU_TRACKS_BY_ARTIST:
	    	//Code to Show Tracks by this Artist
	    	invokeTrackListActivityForTrack();
	        break;

	    case CONTEXTMENU_TRACKS_BY_ARTIST_SEARCH:
	    	//Code to Show Tracks by this Artist
	    	invokeTrackListActivityForUser();
	        break;
	        
	    case CONTEXTMENU_VIEW_USER_PROFILE:
	    	//Show this user's profile
	    	Intent userProfileActivity = new Intent(SearchActivity.this, UserProfileActivity.class);
	    	// The profile screen gets its user through the application object; the intent carries
	    	// no extras.
	    	m_soundCloudApp.setUser(m_userList.get(selectedIndex));
			startActivity(userProfileActivity);
	        break;
	        
	    case CONTEXTMENU_FOLLOW_USER:
	    	mAlertMsg = "You started following ";
	    	// The id and name come from the track's owner or from the user row. For any other
	    	// type, m_userId and m_userName keep their earlier values.
	    	if (mSearchType == Constants.SEARCH_TRACKS || mSearchType == Constants.SEARCH_GENRE)
	    	{
	    		m_userId = m_trackList.get(selectedIndex).getUserid();
	    		m_userName = m_trackList.get(selectedIndex).getUsername();
	    	}
	    	else if (mSearchType == Constants.SEARCH_USERS)
	    	{	
	    		m_userId = m_userList.get(selectedIndex).getId();
	    		m_userName = m_userList.get(selectedIndex).getUsername();
	    	}

	    	httpStartFollowing();
	        break;

	    case CONTEXTMENU_ECHONEST_RECOMMENDATIONS:
	    	CommonLog.i(TAG, "####### CONTEXTMENU_ECHONEST_RECOMMENDATIONS #######");
	    	String artist = "";
	    	Intent echoNestListActivity = new Intent(SearchActivity.this, EchoNestArtistList.class);

	    	// For track and genre searches the artist is the track owner's username, and for user
	    	// searches it is the selected user's username. Any other type sends an empty artist.
	    	if (mSearchType == Constants.SEARCH_TRACKS || mSearchType == Constants.SEARCH_GENRE)
	    		artist = m_trackList.get(selectedIndex).getUsername();
	    	else if (mSearchType == Constants.SEARCH_USERS)
	    		artist = m_userList.get(selectedIndex).getUsername();
	    	
	    	echoNestListActivity.putExtra("artist", artist);
			startActivity(echoNestListActivity);
			break;
	    }
	    
	    return true;
	}
	
	/**
	 * Both HTTP_PUT and HTTP_DELETE are handled as follow replies. Errors show an alert but keep the
	 * activity open, unlike search errors.
	 */
	Handler startFollowingHandler = new Handler()
	{
		// Success shows "You started following " plus the saved name, for example "You started
		// following alice". It then reads the whole reply body and prints it. SOUNDCLOUD_ERROR has
		// no case here, so it shows "Unknown Error".
		@Override
		public void handleMessage(Message msg)
		{
			CommonLog.v(TAG, ">>> startFollowingHandler <<<");
			
			if (msg.what == WebUtils.HTTP_PUT || msg.what == WebUtils.HTTP_DELETE)
			{
				if (msg.arg1 != WebUtils.HTTP_SUCCESS)
				{
					switch (msg.arg1)
					{
					case WebUtils.HTTP_ERROR_UNKNOWN_HOST :
						showAlertMsg("Unknown Host", false); 
						break;
						
					case WebUtils.HTTP_ERROR_TIMEOUT :
						showAlertMsg("HTTP Timeout", false); 
						break;
						
					case WebUtils.HTTP_FAILED :
						showAlertMsg(getString(R.string.network_error), false);
						break;
						
					default :
						showAlertMsg("Unknown Error", false); 
						break;
					}				
				}
				else
				{
					try
					{
						// The alert is shown before the stream is read, so a failure while reading
						// does not stop the success message.
						showAlertMsg(mAlertMsg + m_userName, false);
						InputStream is = (InputStream)msg.obj;
						
						if (is != null)
						{
							try 
							{
								System.out.println("XML = " + CommonUtils.convertStreamToString(is));
							} 
							catch (Exception e1) 
							{
								e1.printStackTrace();
							}											
						}
					}
					catch(Exception e)
					{
						CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
					}
				}
			}
		}
	};
	
	
	/**
	 * Sends a PUT to POST_START_FOLLOWING followed by the saved user id; for id 1234 the URL ends
	 * in 1234. The reply goes to startFollowingHandler, and the task is kept so onDestroy can
	 * cancel it.
	 */
	private void httpStartFollowing()
	{
		String url = Constants.POST_START_FOLLOWING + m_userId;
		CommonLog.v(TAG, "httpStartFollowing URL " + url);
			
		httpPut = new AsyncHttpPut(startFollowingHandler, 
								   m_soundCloudApp,
								   m_api);
		
		httpPutTask = httpPut.execute(url);
	}
	
		
}
