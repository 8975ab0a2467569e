/*
 * Shows a paged list of SoundCloud groups, using the URL, title and optional order passed in the
 * launching intent. doGetGroupList starts an AsyncHttpGet for m_queryUrl, and its result arrives
 * in getGroupListHandler. On success the stream is parsed on a background thread into m_groupList,
 * and mUpdateResults is then posted back to the UI thread to refresh the adapter. Scrolling to the
 * end of the loaded items moves mOffset and m_itemsRequestedCount on by one page and requests
 * again. Tap and long-press actions read the group at selectedIndex to open its tracks, members or
 * contributors, or a share chooser.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.adapters.GroupListAdapter;
import com.android.data.AsyncHttpGet;
import com.android.data.Constants;
import com.android.data.Group;
import com.android.data.GroupXmlHandler;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

public class GroupListActivity  extends ListActivity implements OnScrollListener {
	private static final String	TAG = "GroupListActivity";
	
	/**
	 * Context menu item ids; onCreateContextMenu adds them and onContextItemSelected switches on
	 * the same values.
	 */
	private static final int CONTEXTMENU_TRACKS				= 0;
	private static final int CONTEXTMENU_CONTRIBUTORS		= 1;
	private static final int CONTEXTMENU_MEMBERS			= 2;
	private static final int CONTEXTMENU_SHARE_GROUP		= 3;

	private SoundCloudApplication m_soundCloudApp=null;
	private WebUtils m_webUtils = null;
	private ArrayList<Group> m_groupList = null;
	private GroupListAdapter m_groupListAdapter = null;
	private String m_title = "";
	private LinearLayout mMediaPlayerStub;
	private Button mSearchBtn;
	private TextView mTitleTextView, mProgressLoadingText;
	private ProgressBar mProgressBar;
	private ProgressDialog mDialog = null;

	private SoundCloudAPI m_api;
	/**
	 * Row whose group the next click or context menu action works on; set by onListItemClick and
	 * onCreateContextMenu.
	 */
	private int selectedIndex = 0;
	/**
	 * Full request URL: m_url, then the paging parameters, then m_order. Rebuilt in onCreate and
	 * each time a new page is requested.
	 */
	private String m_queryUrl =""; 
	private String m_order = "";
	private InputStream is = null;
	private String m_url;
	/**
	 * Automatic retries used for the current request; reset to 0 on success, in onResume and once
	 * retries run out.
	 */
	private	int	mRetryCount = 0;
	private	String mPagingDetails;
	/**
	 * Total items asked for so far (one page at start, one page more per load);
	 * onScrollStateChanged compares the end of the visible rows against it.
	 */
	private	int m_itemsRequestedCount;
	private int mOffset;
	// True while the page that kept failing is given back, so the next scroll to the end asks for
	// it again; Retry on the alert counts it again first.
	private boolean mPageGivenBack;
	/**
	 * First visible row when the last page was requested, restored by mUpdateResults so the
	 * refreshed list keeps its place.
	 */
	private int mNewSelectedIndex;
	/**
	 * Last started request, kept so onDestroy can cancel it while it runs.
	 */
	private AsyncTask<String, Void, Void> httpTask;
	
	final Handler getGroupListHandler = new Handler() {
    	public void handleMessage(Message msg) {    		
    		// Progress indicators are hidden before any branch, so they clear on success and on
    		// every error.
    		setProgressBarIndeterminateVisibility(false);
    		mProgressLoadingText.setVisibility(View.GONE); 
			mProgressBar.setVisibility(View.GONE);

    		// Only HTTP_GET messages are handled. An arg1 of HTTP_SUCCESS carries the response stream
    		// in obj; any other arg1 is an error code.
    		if(msg.what == WebUtils.HTTP_GET) {
    			if(msg.arg1 == WebUtils.HTTP_SUCCESS) {
    				try {
    					// A success clears the failure count, so later failures get a fresh set of
    					// retries.
    					mRetryCount = 0;
    					is = (InputStream) msg.obj;
        				httpSoundCloudRespHandler(is);
					} catch (Exception e) {						
						showAlertMsg("SoundCloud API Error!!", true);
						CommonLog.e(TAG,">>> httpSoundCloudRespHandler Failed");
						CommonLog.e(TAG,">>> Exception = "+ e.getMessage());
					}
    			} else {
					switch(msg.arg1) {
						case WebUtils.HTTP_FAILED:	// HOST UNREACHABLE - HOST DOWN OR PHONE IS NOT CONNECTED TO INTERNET							
							showAlertMsg(getString(R.string.network_error), true);
							break;
						case WebUtils.HTTP_ERROR_TIMEOUT: // CONNECTION TIMEOUT						
							showAlertMsg("HTTP Timeout", true);
							break;
						case WebUtils.HTTP_ERROR_UNKNOWN_HOST: // UNKNOWN HOST							
							showAlertMsg("Unknown Host", true);
							break;
						// Traced: the first failure reissues with count 0→1, the second with 1→2,
						// and the third (count 2) gives the page back, resets the count and shows
						// the alert. That is two automatic retries before the user is asked.
						default: // ANY OTHER ERROR: RETRY A FEW TIMES
							if(mRetryCount >= 2 && m_itemsRequestedCount > 0) {
								// Once the retries below are used up, takes back the page counted
								// when the failed request was made, count and offset alike, so
								// scrolling to the end asks for the same offset again. Each retry
								// reuses m_queryUrl unchanged.
								m_itemsRequestedCount -= Constants.PAGE_SIZE;
								mOffset -= Constants.PAGE_SIZE;
								mPageGivenBack = true;
							}
							if (mRetryCount < 2) {
								CommonLog.i(TAG,"####### RE-TRYING COUNT = "+ mRetryCount);
								doGetGroupList();
								mRetryCount++;
							} else {
								mRetryCount = 0;
								CommonLog.i(TAG,"####### STOPPED RE-TRYING");
								// false keeps the screen open on Cancel, so the groups already
								// shown stay visible.
								showAlertMsg("Unknown Error", false);
							}
					}
    			}
    		}
    	}
	};

	//display results
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the UI thread via mHandler; the adapter is created once and reused for every
		// page.
		public void run() {
			if (m_groupListAdapter == null)
				m_groupListAdapter = new GroupListAdapter(GroupListActivity.this);
			// An empty result after parsing ends in an alert whose Cancel closes the screen, not
			// in an empty list.
			if(m_groupList!=null && m_groupList.size()==0) {
				CommonLog.v(TAG, "m_groupList is null!!!!");
				showAlertMsg("No Groups Available!", true);
			}
			else {
				// A copy, since the next page is parsed into m_groupList on another thread.
				m_groupListAdapter.setList(new ArrayList<Group>(m_groupList));
				setListAdapter(m_groupListAdapter);
				// Restores the position saved when the page was requested, so the list does not
				// jump back to the top after setListAdapter.
				setSelection(mNewSelectedIndex);
				m_groupListAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow(); 
		w.setFormat(PixelFormat.RGBA_8888);
		w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		// Indeterminate Progress Bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.soundcloud_plain_list);
		m_url = getIntent().getStringExtra("url");
		m_title = getIntent().getStringExtra("title");
		m_order = getIntent().hasExtra("order") ? getIntent().getStringExtra("order") : "";
		
		// PAGING VARIABLES INITIALIZATION
		mOffset					= 0;  
		mNewSelectedIndex		= 0; 
		mRetryCount				= 0;
		// The first request asks for one page from offset 0; later pages are built in
		// onScrollStateChanged with the same format.
		m_itemsRequestedCount	= Constants.PAGE_SIZE; 
		mPagingDetails			= String.format(Constants.GET_PAGE_SIZE, m_itemsRequestedCount, mOffset);
		// For example, with a page size of 50, the first URL carries count 50 and offset 0,
		// followed by whatever order string the caller passed (empty when none).
		m_queryUrl 				= m_url + mPagingDetails + m_order;
		CommonLog.v(TAG,"onCreate() :: m_queryUrl = "+ m_queryUrl);

		m_soundCloudApp = (SoundCloudApplication)this.getApplication();
		m_webUtils = m_soundCloudApp.getWebUtils();
		m_api = m_soundCloudApp.getSoundCloudObj();

		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setOnClickListener(searchListener);
		
		mTitleTextView = (TextView)findViewById(R.id.header_title);
		mTitleTextView.setText(m_title);
		
		mProgressLoadingText = (TextView)findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar)findViewById(android.R.attr.theme);
		mProgressBar.setVisibility(View.GONE);
		
		// The first page is requested before the scroll listener is attached; the scroll listener
		// only adds later pages.
		doGetGroupList();
        
		registerForContextMenu(getListView());	
		getListView().setOnScrollListener(this);
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/GroupListActivity");
	}

	/**
	 * Shows all three progress indicators and fires one GET for the current m_queryUrl; callers
	 * must update m_queryUrl first when they want another page.
	 */
	void doGetGroupList() {
		setProgressBarIndeterminateVisibility(true);
		mProgressLoadingText.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
	
		AsyncHttpGet httpGet = new AsyncHttpGet(getGroupListHandler, m_soundCloudApp, m_api);
		httpTask = httpGet.execute(m_queryUrl);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonLog.v(TAG,">>>>>>>> onDestroy() <<<<<<<<");
		// Only a running task is cancelled; a finished one has already posted its result.
		if (httpTask != null && httpTask.getStatus() == AsyncTask.Status.RUNNING) {
		       httpTask.cancel(true);
		       httpTask = null;
		       CommonLog.i(TAG,"******* TASK CANCELLED *******");
		}
		if(mDialog!=null)
			mDialog.dismiss();
        // Drops a refresh posted by the parse thread but not yet run, so it never touches the
        // views of a destroyed activity.
        mHandler.removeCallbacks(mUpdateResults);
	}
    
    /**
     * Parses on a new thread so the UI thread is not blocked, then posts mUpdateResults to
     * mHandler to show the result.
     */
    private void httpSoundCloudRespHandler(final InputStream inStream) {
    	Thread t = new Thread()  {
    		public void run() {
    			CommonLog.v(TAG,">>> httpSoundCloudRespHandler");
    	       	GroupXmlHandler	 groupXmlHandler = new GroupXmlHandler();
    	   		// The handler is given the list built so far, so pages after the first build on
    	   		// the same list.
    	   		if(m_groupList == null) {
    	   			m_groupList = new ArrayList<Group>();
    	   		}
    			groupXmlHandler.setList(m_groupList);

				try {
					m_webUtils.parseXmlSax(inStream, groupXmlHandler, false);
				} catch (Exception e) {
					CommonLog.e(TAG,">>> Exception = "+ e.getMessage());
				}
    			m_groupList = groupXmlHandler.getGroupList();
	   			CommonLog.v(TAG,">>>> Group Count ="+ m_groupList.size());
    			mHandler.post(mUpdateResults);
    	    }
    	};
    	t.start();
   	}
	
    @Override
    protected void onResume() {
        super.onResume();  
        // Returning to the screen starts the failure count again.
        mRetryCount = 0;
		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
    	mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GroupListActivity.this, MediaControllerActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		// The now-playing bar is shown only when the application holds a media player intent with
		// a non-empty trackId; otherwise it is hidden.
		if (m_soundCloudApp.mMediaPlayerIntent != null) { 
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
		CommonLog.v(TAG,"###### onResume() ######");
    }
    
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		CommonLog.v(TAG,"###### onContentChanged() ######");
	}	
	
    /**
     * A tap opens the tracks of the tapped group, the same as the Tracks context item.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectedIndex = position;
		invokeTrackListActivity();
    }
    
	/**
	 * Reads the group at selectedIndex, so that field must be set before the call.
	 */
	private void invokeTrackListActivity() {
		Intent trackListActivity = new Intent(this, TrackListActivityWithPaging.class);
	    String groupName = m_groupList.get(selectedIndex).getName();
	    String groupID = m_groupList.get(selectedIndex).getId();	    
	    String url = String.format(Constants.GET_TRACKS_GROUP, groupID);
	    
	    trackListActivity.putExtra("url", url);
	    trackListActivity.putExtra("order", "");
	    trackListActivity.putExtra("title", groupName);
	    trackListActivity.putExtra("tracksByArtist", true);
	    startActivity(trackListActivity);
	}
	
	/**
	 * The end point is lowercased for the URL and kept as given for the title; for example,
	 * "Members" requests the "members" path and shows "Members" as the header.
	 */
	private void invokeUserListActivity(String endPoint) {		
		Intent userListActivity = new Intent(this, UserListActivityWithPaging.class);
	    String groupID = m_groupList.get(selectedIndex).getId();	    
	    String url = String.format(Constants.GET_USERS_GROUP, groupID, endPoint.toLowerCase());
	    CommonLog.i(TAG, "invokeUserListActivity()::URL = "+ url);
	    
	    userListActivity.putExtra("url", url);
	    userListActivity.putExtra("title", endPoint);
	    startActivity(userListActivity);
	}

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
    }
    
	/**
	 * Retry and Cancel both close the dialog.
	 */
	private void showAlertMsg(String msg, final boolean finishActivity) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
			// Retry always reissues the current m_queryUrl, counting a page that was given back
			// again first. Cancel closes the screen only when finishActivity is true.
			alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					if (mPageGivenBack) {
						m_itemsRequestedCount += Constants.PAGE_SIZE;
						mOffset += Constants.PAGE_SIZE;
						mPageGivenBack = false;
					}
					doGetGroupList();
	            }
	        });
	        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if(finishActivity) {
	            		finish();
	            	}
	            }
	        });
	        alert.show();			
		} catch(Exception e) {
			CommonLog.e(TAG,"showAlertMsg::Exception = "+ e.getMessage());
		}
	}
    
	@Override
	public boolean onSearchRequested() {
		// Records groups as the current search type in the application object, then opens the
		// search UI with an empty query; returning true marks the request as handled.
		m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_GROUPS);
		startSearch("", false, null, false);
		return true;
	}
	
	/**
	 * The header search button goes through the same path as the device search key.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
	    public void onClick(View v) {
    		CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
        	onSearchRequested();
	    }
	};

    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, 
    ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The long-pressed row is stored here so the later onContextItemSelected call acts on
            // that group.
            selectedIndex = info.position;
            menu.setHeaderTitle("Options");
            menu.add(0, CONTEXTMENU_TRACKS, 0, R.string.tracks);
            menu.add(0, CONTEXTMENU_CONTRIBUTORS, 1, R.string.group_contributors);
            menu.add(0, CONTEXTMENU_MEMBERS, 2, R.string.group_members);
            menu.add(0, CONTEXTMENU_SHARE_GROUP, 3, R.string.share_group);
    }
    
    @Override 
    public boolean onContextItemSelected(MenuItem item) { 
            switch (item.getItemId()) { 
                case CONTEXTMENU_TRACKS:
                	invokeTrackListActivity();
    				break;
                case CONTEXTMENU_CONTRIBUTORS:
                	CommonLog.v(TAG, ">>>> GROUP CONTRIBUTORS <<<<");
                	invokeUserListActivity("Contributors");
    				break;
                case CONTEXTMENU_MEMBERS:
                	CommonLog.v(TAG, ">>>> GROUP MEMBERS <<<<");
                	invokeUserListActivity("Members");
    				break;
                case CONTEXTMENU_SHARE_GROUP:
                	CommonLog.v(TAG, ">>>> SHARE GROUP <<<<");
                	shareGroup();
    				break;
            } 
            // Returns true for every item, including ids not matched above.
            return true; 
    }     
    
    /**
     * Builds a plain-text send intent with the group name in the subject and its permalink plus a
     * hashtag in the body, and lets the user pick the app from a chooser.
     */
    private void shareGroup() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SoundGarage :: "+m_groupList.get(selectedIndex).getName() + " on SoundCloud");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_groupList.get(selectedIndex).getPermalinkUrl()+ " #soundgarage");
		startActivity(Intent.createChooser(emailIntent, "Select sharing application."));		
    }

	/**
	 * Left empty; paging is decided only when scrolling stops, in onScrollStateChanged.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				int totalCount = view.getCount();
				int count = view.getChildCount();
				int firstVisibleIndex = view.getFirstVisiblePosition();
				CommonLog.v(TAG, "TOTALCOUNT = " + totalCount);
				// For example, with a page size of 50: first visible 40 and 8 rows shown gives 48
				// < 50, so nothing loads; first visible 43 gives 51 ≥ 50, so offset becomes 50,
				// the total 100, and the next page is requested.
				if((firstVisibleIndex + count) < m_itemsRequestedCount) {
					CommonLog.v(TAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
				} else {
					CommonLog.v(TAG, ">>>>> LOADING MORE ITEMS <<<<<");
					mNewSelectedIndex	=	firstVisibleIndex; // Saving index for setting the selection

					mOffset += Constants.PAGE_SIZE; 
					mPagingDetails = String.format(Constants.GET_PAGE_SIZE, Constants.PAGE_SIZE, mOffset);
					m_queryUrl 	   = m_url + mPagingDetails + m_order;				
					
					m_itemsRequestedCount += Constants.PAGE_SIZE;
					// A new page replaces any page given back after failures, so Retry on the
					// alert will not count it a second time.
					mPageGivenBack = false;
					doGetGroupList();					
				}
				CommonLog.v(TAG, "getFirstVisiblePosition = " + count);
				CommonLog.v(TAG, "getChildCount = " + firstVisibleIndex);
				CommonLog.v(TAG, "count = " + (firstVisibleIndex+count));
				break;				
			default:
				break;
		}
	}    
}
