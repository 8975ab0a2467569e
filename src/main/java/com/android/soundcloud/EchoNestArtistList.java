/*
 * Shows a list of artists that the Echo Nest service rates as similar to the artist named in the
 * launching intent, and turns a tap or long-press on one into a SoundCloud search. onCreate sets
 * up the views and starts doGetUserList, which runs mGetRecommendations on a worker thread. That
 * thread fills mArtists and posts mUpdateResults through mHandler, so updateResultsInUi binds the
 * list on the main thread; failures go through showError to getUserListHandler, which hides the
 * progress views and shows alerts. Scrolling to the end of the requested range re-runs the same
 * fetch, and onResume shows a now-playing bar when a track is loaded.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.adapters.EchoNestArtistAdapter;
import com.android.data.Constants;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;
import com.echonest.api.v4.Artist;
import com.echonest.api.v4.EchoNestAPI;
import com.echonest.api.v4.EchoNestException;

import java.io.IOException;
import java.util.List;

public class EchoNestArtistList extends ListActivity implements OnScrollListener {

    private static final String TAG = "EchoNestArtistList";
    private static final int CONTEXTMENU_GET_TRACKS = 0;
  
    private LinearLayout mMediaPlayerStub;
    private Button mSearchBtn;
    private TextView mTitleTextView, mSearchKeywordView;
    private ImageView mLogo;
    private TextView mProgressLoadingText;
    private ProgressBar mProgressBar;
    /**
     * Paging state, changed only by onScrollStateChanged: m_itemsRequestedCount is how far the
     * visible rows must reach before another fetch starts, mOffset moves by one page per fetch,
     * and mNewSelectedIndex is the row that updateResultsInUi scrolls back to.
     */
    private int mOffset, mNewSelectedIndex, m_itemsRequestedCount;
    private String mPagingDetails;
    
    /**
     * Row last long-pressed or tapped; it indexes mArtists when a search is started, so it is only
     * meaningful once the list has been filled.
     */
    private int selectedIndex = -1;
    private String m_url = "";
    private String m_title = "";
    private String m_queryUrl = "";
    private String m_order = "";
    private EchoNestAPI echoNest = null;
    private SoundCloudApplication m_soundCloudApp;
    /**
     * Written by the worker thread in mGetRecommendations and read on the main thread after
     * mUpdateResults is posted; it stays null until the first successful lookup.
     */
    private List<Artist> mArtists = null;
    /**
     * Replaced in onCreate by the intent's "artist" extra, which is null if the launcher did not
     * set it.
     */
    private  String artist = "";

    private EchoNestArtistAdapter m_userListAdapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // Android requires window features to be requested before setContentView; calling this
        // after the layout is set throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.soundcloud_plain_list);
        setProgressBarIndeterminateVisibility(false);

        artist = getIntent().getStringExtra("artist");
        
        // m_title starts out empty and nothing sets it before this check, so the header always
        // reads "Recommendations".
        if (m_title.length() == 0) 
            m_title = "Recommendations";

        mOffset = 0;
        mNewSelectedIndex = 0;
        m_itemsRequestedCount = Constants.PAGE_SIZE;
        // The page size and offset fill the GET_PAGE_SIZE format; on the first run the offset is 0
        // and the count is one full page.
        mPagingDetails = String.format(Constants.GET_PAGE_SIZE, m_itemsRequestedCount, mOffset);

        m_queryUrl = m_url + mPagingDetails + m_order;
        
        CommonLog.v(TAG, "onCreate() :: m_queryUrl = "  + m_queryUrl);
        
        echoNest = new EchoNestAPI("YOUR_ECHONEST_API_KEY");
        m_soundCloudApp = (SoundCloudApplication) getApplication();

        // ---------------------------------------------
        // Search button
        // ---------------------------------------------
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        mSearchBtn.setOnClickListener(searchListener);
        mSearchBtn.setVisibility(View.GONE);
        
        // ---------------------------------------------
        // Header title
        // ---------------------------------------------
        mTitleTextView = (TextView) findViewById(R.id.header_title);
        mTitleTextView.setText(m_title);
        
        mLogo = ((ImageView) findViewById(R.id.soundcloud_logo));
        mLogo.setBackgroundResource(R.drawable.header_echonest);
        
        // ---------------------------------------------
        // Progress loading text
        // ---------------------------------------------
        mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
        mProgressLoadingText.setVisibility(View.GONE);
        
        // ---------------------------------------------
        // Progress loading bar
        // ---------------------------------------------
        mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
        mProgressBar.setVisibility(View.GONE);

        // ---------------------------------------------
        // Search keyword
        // ---------------------------------------------
        mSearchKeywordView = (TextView) findViewById(R.id.search_keyword);
        mSearchKeywordView.setVisibility(View.GONE);
        
        // The fetch runs on a thread of its own, and its results are posted back to this one.
        doGetUserList();
        
        // Long-pressing a row opens the menu built in onCreateContextMenu, and this activity's own
        // scroll callbacks drive the paging.
        registerForContextMenu(getListView());
        getListView().setOnScrollListener(this);
        
        // Track usage
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/EchoNestArtistList");
    }

    /**
     * Shows the progress views, then runs mGetRecommendations on a new thread, since the Echo Nest
     * calls go over the network.
     */
    void doGetUserList() {
        setProgressBarIndeterminateVisibility(true);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressLoadingText.setVisibility(View.VISIBLE);
        
        new Thread(mGetRecommendations).start();
    }

   @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // The list is registered for context menus in onCreate, so the menu info here is the
        // adapter form that carries the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedIndex = info.position;
        menu.setHeaderTitle("Options");
        menu.add(0, CONTEXTMENU_GET_TRACKS, 0, R.string.tracks_by_artist);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
            case CONTEXTMENU_GET_TRACKS:
            
                CommonLog.i(TAG, "####### CONTEXTMENU_GET_TRACKS #######");
                Intent searchIntent = new Intent(EchoNestArtistList.this, SearchActivity.class);
                // SEARCH_GENRE with the "genre" extra is the same pair GenreListActivity sends,
                // so the artist name is searched the way a genre is.
                m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_GENRE);
                searchIntent.setAction(Intent.ACTION_SEARCH);
                // If getName throws, the error is logged and the search still starts, only without
                // the "genre" extra.
                try {
					searchIntent.putExtra("genre", mArtists.get(selectedIndex).getName());
				} catch (EchoNestException e) {
					CommonLog.e(TAG, "******* EXCEPTION = "  + e.getMessage());
					e.printStackTrace();
				}
                startActivity(searchIntent);
                break;
        }
        // Returns true for every item, so no other handler gets the selection.
        return true;
    }
   
   @Override
   protected void onDestroy() {
       super.onDestroy();
       
       CommonLog.i(TAG, ">>>> ONDESTROY <<<<<<<");
       // Dropping the client after destroy means a fetch that is still running can no longer start
       // new calls on it.
       echoNest = null;
   }

    private void updateResultsInUi() {
    	
    	try {  
    		// The adapter is created and attached only on the first update; later pages reuse it
    		// and only swap its list.
    		if (m_userListAdapter == null) {
    			m_userListAdapter = new EchoNestArtistAdapter(EchoNestArtistList.this);
    			setListAdapter(m_userListAdapter);
    		}
    		
    		if (mArtists == null || mArtists.size() == 0) {
    			CommonLog.v(TAG, ">>>> m_userList is null!!!!");
    			mSearchKeywordView.setVisibility(View.GONE);
    			// false keeps the activity open after OK, unlike the error alerts from
    			// getUserListHandler, which close it.
    			showAlertMsg("No similar artists could be found!", false);
    		} else {
    			mSearchKeywordView.setVisibility(View.VISIBLE);
    			  mSearchKeywordView.setText("Artists similar to \"" + artist + "\"");
    			m_userListAdapter.setUserList(mArtists);
    			m_userListAdapter.notifyDataSetChanged();
    		}

    		} catch (Exception e) {
    			CommonLog.e(TAG, e.getMessage());
    		} finally {
    			// Runs even when binding throws, so after a paged fetch the list returns to the
    			// row that was first visible when loading began.
    			setSelection(mNewSelectedIndex);
    		}
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Looked up and wired again on every resume, so the bar reflects whatever the player held
        // while this activity was in the background.
        mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
        mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(EchoNestArtistList.this, MediaControllerActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        if (m_soundCloudApp.mMediaPlayerIntent != null) {
            String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
            
            // The bar is shown only when the shared player intent carries a non-empty "trackId"; a
            // missing intent or an empty or absent id hides it.
            if (trackId == null || trackId.length() == 0)
                mMediaPlayerStub.setVisibility(View.GONE);
            else {
                mMediaPlayerStub.setVisibility(View.VISIBLE);
                TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
                nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
                CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
            }
        } else {
            mMediaPlayerStub.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
     }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
         super.onListItemClick(l, v, position, id);
         
        selectedIndex = position;
        
        CommonLog.i(TAG, "####### CONTEXTMENU_GET_TRACKS #######");
        Intent searchIntent = new Intent(EchoNestArtistList.this, SearchActivity.class);
        // Uses SEARCH_TRACKS with the "echonest-artist" extra, unlike the context menu, which uses
        // SEARCH_GENRE with "genre".
        m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_TRACKS);
        searchIntent.setAction(Intent.ACTION_SEARCH);
        try {
			searchIntent.putExtra("echonest-artist", mArtists.get(selectedIndex).getName());
		} catch (EchoNestException e) {
			CommonLog.e(TAG, "******* EXCEPTION = "  + e.getMessage());
			e.printStackTrace();
		}
        startActivity(searchIntent);
    }
    
    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
    }

    /**
     * Runs off the main thread. Looks the artist up by name and takes the first match. It then
     * replaces mArtists with up to 20 similar artists and posts the UI update. The progress views
     * are hidden, and alerts shown, through the main thread's handlers.
     */
    final Runnable mGetRecommendations = new Runnable() {
        public void run() {
        	try {
        		// A network call on the worker thread; the name may match several artists, and
        		// only the first one in the returned list is used.
        		List<Artist> found = echoNest.searchArtists(artist);
                // Sent as soon as the search returns, so the progress views are hidden before the
                // similar-artist lookup runs; arg1 is left at 0.
                getUserListHandler.sendEmptyMessage(WebUtils.HTTP_GET);
                
                // An empty result posts an alert that closes the activity on OK, and mArtists
                // keeps its earlier value.
                if (found.size() > 0) {
                	Artist match = found.get(0);
                	try {
						mArtists = match.getSimilar(20);
						// Posted as its own message, so the list is updated on the main thread.
						mHandler.post(mUpdateResults);
					} catch (EchoNestException e) {
						e.printStackTrace();
						showError(e);
					}
                	
                	
                } else {
                    CommonLog.e(TAG, ">>>> m_userList is null!!!!");
                    // Dialogs must be built on the main thread, so the alert goes through mHandler
                    // rather than being shown from the worker.
                    mHandler.post(new Runnable() {
                        public void run() {
                            showAlertMsg("Could not find similar artists to " + artist + " on Echo Nest", true);
                        }
                    });
                }
        	} catch (EchoNestException e) {
        		CommonLog.e(TAG, ">>>> Echonest Exception = " + e.getMessage());
        		e.printStackTrace();
        		showError(e);
        	}
        }
    };

    /**
     * Hands a failed Echo Nest call to getUserListHandler: a network failure as such, anything
     * else as an unknown error.
     */
    private void showError(EchoNestException e) {
        // Only a failure caused by an IOException is reported as HTTP_FAILED (the network error
        // string); any other cause falls through to the handler's "Unknown Error" alert.
        getUserListHandler.obtainMessage(WebUtils.HTTP_GET,
                e.getCause() instanceof IOException ? WebUtils.HTTP_FAILED : WebUtils.SOUNDCLOUD_ERROR, 0).sendToTarget();
    }
    
    /**
     * Every message hides the progress views. One with what HTTP_GET and an arg1 other than
     * HTTP_SUCCESS is an error, whose alert closes the activity.
     */
    final Handler getUserListHandler = new Handler() {
        public void handleMessage(Message msg) {
            setProgressBarIndeterminateVisibility(false);
            mProgressLoadingText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            // Messages with any other what, or with arg1 equal to HTTP_SUCCESS, only hide the
            // progress views.
            if ((msg.what == WebUtils.HTTP_GET) && (msg.arg1 != WebUtils.HTTP_SUCCESS)) {
                switch (msg.arg1) {
                    case WebUtils.HTTP_FAILED:
                        showAlertMsg(getString(R.string.network_error), true);
                        break;
                    case WebUtils.HTTP_ERROR_TIMEOUT:
                        showAlertMsg("HTTP Timeout", true);
                        break;
                    case WebUtils.HTTP_ERROR_UNKNOWN_HOST:
                        showAlertMsg("Unknown Host", true);
                        break;
                    default:
                        showAlertMsg("Unknown Error", true);
                        break;
                }
            }
        }
    };
    
    /*
     * Show dialog.
     * 
     * @param msg		Message
     * @param endActivityOnOK	Will end activity on OK button hit or not
     */
    private void showAlertMsg(String msg, final boolean endActivityOnOK) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(EchoNestArtistList.this);
            alert.setMessage(msg);
            alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // When the flag is set, pressing OK finishes the activity and returns to the
                    // one that launched it.
                    if (endActivityOnOK)
                        finish();
                }
            });
            alert.show();
        } catch (Exception e) {
            CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
            return;
        }
    }
    
    View.OnClickListener searchListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            CommonLog.v(TAG, ">>>> USER SEARCH CLICKED <<<<");
            onSearchRequested();
        }
    }; 
    
    // ------------------------
    // OnScrollListener Delegates
    // ------------------------
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
        switch (scrollState) {
            // Only a stop in scrolling is checked; flinging and touch scrolling are ignored.
            case OnScrollListener.SCROLL_STATE_IDLE: {
                int count = view.getCount();
                int firstOrdinal = view.getFirstVisiblePosition();
                int last = view.getChildCount();
                
                CommonLog.v(TAG, "TOTALCOUNT = " + count);
                
                // The end of the visible range is the first visible position plus the number of
                // child views. For example, with 20 rows requested, first visible row 12 and 8
                // children, 12 + 8 = 20 is not below 20, so the offset grows by one page, the
                // requested count rises to 40, and the fetch runs again.
                if ((firstOrdinal + last) < m_itemsRequestedCount) {
                    CommonLog.v(TAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
                } else {
                    CommonLog.v(TAG, ">>>>> LOADING MORE ITEMS <<<<<");
                    // Remembered so that updateResultsInUi can scroll back here once the new
                    // results are bound.
                    mNewSelectedIndex = firstOrdinal;
                    mOffset += Constants.PAGE_SIZE;
                    mPagingDetails = String.format(Constants.GET_PAGE_SIZE, Constants.PAGE_SIZE, mOffset);
                    m_queryUrl = m_url + mPagingDetails + m_order;
                    m_itemsRequestedCount += Constants.PAGE_SIZE;
                    doGetUserList();
                }
                CommonLog.v(TAG, "getFirstVisiblePosition = " + firstOrdinal);
                CommonLog.v(TAG, "getChildCount = " + last);
                CommonLog.v(TAG, "count = " + (firstOrdinal + last));
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Left empty; the OnScrollListener interface requires it, and paging only reacts when
     * scrolling stops.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    
	// Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {		
        
        public void run() {
        	updateResultsInUi();
        }
    };

    /**
     * Built while the activity's fields are initialized on the main thread, so the runnables
     * posted to it from the worker thread run on the main thread.
     */
    final Handler mHandler = new Handler();
}
