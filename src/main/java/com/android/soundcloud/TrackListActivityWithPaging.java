/*
 * Shows a list of tracks fetched page by page from a query URL passed in the starting intent, and
 * loads the next page when scrolling comes to rest at the end of the rows asked for so far. Each
 * fetch runs AsyncHttpGet, whose result message reaches getTrackListHandler. On success the
 * response stream is parsed by AsyncXmlParse on a worker thread, which posts mUpdateResults back
 * to the UI thread to refresh the adapter. Failures are retried or reported in an alert whose
 * Retry fetches the same URL again. Tapping a row hands the list and index to the application
 * object and opens the media controller, and a context menu offers favourites, sharing and related
 * listings.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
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

import com.android.adapters.TrackListAdapter;
import com.android.data.AddToFavoritesHandler;
import com.android.data.AsyncHttpGet;
import com.android.data.Constants;
import com.android.data.RemoveFromFavoritesHandler;
import com.android.data.Track;
import com.android.data.TrackXmlHandler;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

public class TrackListActivityWithPaging extends ListActivity implements OnScrollListener {

    private static final String TAG = "TrackListActivityWithPaging";
    
    /**
     * Item ids for the context menu, switched on in onContextItemSelected; onCreateContextMenu
     * also uses each id as its item's order, so items appear in id order.
     */
    private static final int CONTEXTMENU_SAVE_TO_FAVORITES = 0;
    private static final int CONTEXTMENU_REMOVE_FROM_FAVORITES = 1;
    private static final int CONTEXTMENU_TRACK_DETAILS = 2;
    private static final int CONTEXTMENU_MORE_TRACKS_BY_ARTIST = 3;
    private static final int CONTEXTMENU_SHARE = 4;
    private static final int CONTEXTMENU_ECHONEST_RECOMMENDATIONS = 6;
    
    private WebUtils m_webUtils = null;
    private ArrayList<Track> m_trackList = null;
    private TrackListAdapter m_trackListAdapter = null;
    private String m_url = null;
    private String m_title = "";
    private String m_order = "";
    /**
     * Position of the row last tapped or long-pressed; every action on the selected track indexes
     * m_trackList with it, and onResume uses it to copy back the favourite flag.
     */
    private int selectedIndex = 0;
    private SoundCloudAPI m_api;
    private String m_queryUrl = "";
    /**
     * Response stream from the last successful fetch, set on the UI thread in getTrackListHandler
     * and read by AsyncXmlParse on its worker thread.
     */
    private InputStream is = null;
    private String mPagingDetails;
    /**
     * Total rows asked for so far, one PAGE_SIZE per request; onScrollStateChanged compares the
     * end of the visible rows with this, not with the adapter's real count.
     */
    private int m_itemsRequestedCount;
    private TextView mProgressLoadingText;
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private boolean m_showTracksByArtist;
    /**
     * First visible row at the moment the next page was requested; updateResultsInUi scrolls back
     * to it so that swapping in the longer list keeps the user's place.
     */
    private int mNewSelectedIndex;
    /**
     * Automatic retries made for the current request after an unclassified failure; reset on
     * success, after giving up, and in onResume.
     */
    private int mRetryCount;
    private Button mSearchBtn;
    /**
     * Offset of the page most recently requested, stepped by PAGE_SIZE.
     */
    private int mOffset;
    /**
     * True while the page that kept failing is given back, so that the next scroll to the end
     * asks for it again; Retry on the alert counts it again first.
     */
    private boolean mPageGivenBack;
    /**
     * Latest download and parse tasks, kept so that onDestroy can cancel them.
     */
    private AsyncTask<String, Void, Void> httpTask;
    private AsyncTask<String, Void, Void> httpXmlTask;
	private LinearLayout mMediaPlayerStub;
	private SoundCloudApplication m_soundCloudApp;
    
	final Runnable mGetTracksRunnable = new Runnable() {
            public void run() {
                    doGetTrackList();
            }
    };
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Uses a 32-bit pixel format with dithering for the window.
        Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		        
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.soundcloud_plain_list);
        setProgressBarIndeterminateVisibility(false);
        
        m_url = getIntent().getStringExtra("url");    
        m_title = getIntent().getStringExtra("title");  
        m_order = getIntent().getStringExtra("order");  
        
        // Defaults to true; the per-artist listing started by invokeTrackListActivity passes
        // false, which hides that menu item, so an artist listing does not offer further artist
        // listings.
        m_showTracksByArtist = getIntent().getBooleanExtra("tracksByArtist", true);
        
        mOffset = 0;
        mNewSelectedIndex = 0;
        mRetryCount = 0;
        
        m_itemsRequestedCount = Constants.PAGE_SIZE;
       
        mPagingDetails = String.format(Constants.GET_PAGE_SIZE, 
        							m_itemsRequestedCount, 
        							mOffset);
        
        // The first page asks for PAGE_SIZE rows at offset 0; onScrollStateChanged rebuilds this
        // URL from the same three parts for each further page.
        m_queryUrl = m_url + mPagingDetails + m_order;
        CommonLog.v(TAG, "onCreate() :: m_queryUrl = " + m_queryUrl);
        
        m_soundCloudApp = (SoundCloudApplication) this.getApplication();
        m_webUtils = m_soundCloudApp.getWebUtils();
        m_api = m_soundCloudApp.getSoundCloudObj();
        
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        mSearchBtn.setOnClickListener(searchListener);
        
        mTitleTextView = (TextView) findViewById(R.id.header_title);
        mTitleTextView.setText(m_title);
        
        mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
        mProgressLoadingText.setVisibility(View.GONE);
        
        mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
        mProgressBar.setVisibility(View.GONE);
        
        // The first fetch starts before the scroll listener is attached; only later pages come
        // from scrolling.
        doGetTrackList();
        
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(getListView());
        
        getListView().setOnScrollListener(this);
        
        // Screen Tracking
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/TrackListActivityWithPaging");
    }
    

	/**
	 * Opens search through onSearchRequested, which also marks it as a track search.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
			onSearchRequested();
		}
	};
	
    /**
     * Shows the progress indicators and starts a download of the current m_queryUrl;
     * getTrackListHandler hides the indicators again when the result arrives. Each call replaces
     * httpTask, so onDestroy can reach only the latest download.
     */
    void doGetTrackList() {
		setProgressBarIndeterminateVisibility(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressLoadingText.setVisibility(View.VISIBLE);
		
		AsyncHttpGet httpGet = new AsyncHttpGet(getTrackListHandler, 
												m_soundCloudApp,
												m_api);
		httpTask = httpGet.execute(m_queryUrl);
		
    }    
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	CommonLog.i(TAG, ">>>>>>>> onDestroy() <<<<<<<<");
    	
		if (httpTask != null) {
			if (httpTask.getStatus() == AsyncTask.Status.RUNNING) {
				httpTask.cancel(true);
				httpTask = null;
				CommonLog.i(TAG, "******* TASK CANCELLED *******");
			}
		}
		if (httpXmlTask != null) {    
			httpXmlTask.cancel(true);
			httpXmlTask = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateResults);
		}
    }
    
    /**
     * Receives each AsyncHttpGet result on the UI thread: what gives the request kind, arg1 the
     * result code, and on success obj holds the response InputStream.
     */
    final Handler getTrackListHandler = new Handler() {
    	
		public void handleMessage(Message msg) {
			setProgressBarIndeterminateVisibility(false);
			mProgressBar.setVisibility(View.GONE);	
			mProgressLoadingText.setVisibility(View.GONE);
			
			// Only HTTP_GET messages are handled; any other message just hides the
			// progress indicators above.
			if (msg.what == WebUtils.HTTP_GET) {
				if (msg.arg1 != WebUtils.HTTP_SUCCESS) {
					
					// Network failure, timeout and unknown host go straight to an alert whose
					// Cancel closes the activity; only the unclassified default case retries
					// automatically.
					switch (msg.arg1) {
						case WebUtils.HTTP_FAILED:
							showAlertMsg(getString(R.string.network_error), true);
							break;
						case WebUtils.HTTP_ERROR_TIMEOUT:
							showAlertMsg("HTTP Timeout", true);
							break;
						case WebUtils.HTTP_ERROR_UNKNOWN_HOST: // UNKNOWN HOST
							showAlertMsg("Unknown Host", true);
							break;
						default:
							// Once the retries below are used up, an unclassified failure gives back
							// the page counted in onScrollStateChanged, count and offset alike, so
							// scrolling to the end asks for it again. The check keeps the count from
							// going below zero.
							if (mRetryCount >= 2 && m_itemsRequestedCount > 0) {
								m_itemsRequestedCount -= Constants.PAGE_SIZE;
								mOffset -= Constants.PAGE_SIZE;
								mPageGivenBack = true;
							}
							
							// The count goes up after each new request starts. The first failure
							// retries with count 0 and leaves 1, the second retries and leaves 2,
							// and the third gives back the page, resets the count to 0 and shows
							// the alert, so three attempts are made before the user is asked.
							if (mRetryCount < 2) {
								CommonLog.i(TAG, "####### RE-TRYING COUNT = " + mRetryCount);
								doGetTrackList();	
								
								mRetryCount++;
							}
							else {
								mRetryCount = 0;
								CommonLog.i(TAG, "####### STOPPED RE-TRYING");
								// Cancel on this alert leaves the activity open with the rows
								// already shown.
								showAlertMsg("Unknown Error", false);
							}
							break;
					}
				}
				else {
					try {
						// Success clears the retry count, so the next page starts with its full
						// set of retries.
						mRetryCount = 0;
						is = (InputStream) msg.obj;
						
						// Parsing is handed to a worker thread so the UI thread is not held up by
						// it.
						httpSoundCloudRespHandler();
					}
					catch (Exception e) {
						CommonLog.e(TAG, ">>> httpSoundCloudRespHandler Failed");
						CommonLog.e(TAG, ">>> Exception = " + e.getMessage());
					}
				}
			}
		}
	};
	
	/**
	 * Starts parsing the stream saved in is; keeping the task in httpXmlTask lets onDestroy cancel
	 * it.
	 */
	private void httpSoundCloudRespHandler(){

    	AsyncXmlParse detailsXmlParse = new AsyncXmlParse();
    	httpXmlTask = detailsXmlParse.execute();
	}
    
    /**
     * Parses one response into m_trackList on a worker thread, then hands the UI refresh to
     * mHandler instead of doing it in onPostExecute.
     */
    private class AsyncXmlParse extends AsyncTask<String, Void, Void> {
    	
    	private static final String TAG = "AsyncXmlParse - Tracks";
		private boolean isRunning = true;
    	
		@Override
		protected void onPreExecute() {
			
		}
		
		public AsyncXmlParse(){
			
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			// The cancel flag is checked once, before parsing starts; a cancel during parsing does
			// not stop it, but its result is then not posted.
			if (isRunning) {
				try{
					CommonLog.v(TAG, ">>> httpSoundCloudRespHandler");

					TrackXmlHandler trackXmlHandler;
					trackXmlHandler = new TrackXmlHandler();
					
					// The list is created once and reused, so the handler is given the rows of the
					// earlier pages; whatever list getTracks returns then replaces m_trackList.
					if( m_trackList == null ){
						m_trackList = new ArrayList<Track>();
					}
					
					trackXmlHandler.setList(m_trackList);
					  
					// A parse failure is only logged; whatever the handler holds afterwards is
					// still taken and shown.
					try {
						m_webUtils.parseXmlSax(is,trackXmlHandler, false);
					} catch (Exception e) {
						CommonLog.e(TAG, ">>> Exception = " + e.getMessage());
					}
					
					
					m_trackList = trackXmlHandler.getTracks();
					CommonLog.v(TAG, ">>>> Track Count =" + m_trackList.size());
					
					// mHandler belongs to the UI thread, so updateResultsInUi runs there; the post
					// is skipped once the task has been cancelled.
					if (!isCancelled()) {
						mHandler.post(mUpdateResults);
					}
					
				}
				catch(Exception e){
					CommonLog.e(TAG, "doInBackground Failed : " + e.getMessage());
				}
			}
			else {
				CommonLog.i(TAG, "****** TASK CANCELLED ****** ");
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			CommonLog.v(TAG, ">>> onCancelled");
			
			isRunning = false;
			
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CommonLog.v(TAG, ">>> onPostExecute");
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			CommonLog.v(TAG, ">>> onProgressUpdate");
		}
    }
    
	/**
	 * Created along with the activity on the UI thread; the parse task posts mUpdateResults to it.
	 */
	final Handler mHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	        updateResultsInUi();
	    }
	};
	
    /**
     * Runs on the UI thread after each parse, showing the whole list collected so far.
     */
    private void updateResultsInUi() {
		
    	try {
	        // The adapter is created and attached only once; later pages reuse it through
	        // setTrackList. It gets a copy of the list, since the next page is parsed into
	        // m_trackList on another thread while the list view reads the adapter.
	        if( m_trackListAdapter == null ){
	        	m_trackListAdapter = new TrackListAdapter(this, m_soundCloudApp);
	            this.setListAdapter(m_trackListAdapter);
	        }
	
	        if( m_trackList != null && m_trackList.size() != 0 ){
	        	m_trackListAdapter.setTrackList(new ArrayList<Track>(m_trackList));
	            // Keeps the view at the row that was first visible when this page was requested;
	            // for the first page it is 0.
	            setSelection(mNewSelectedIndex);
	            m_trackListAdapter.notifyDataSetChanged();
	            
	        }
	        else{
	        	
	        	CommonLog.v(TAG, "m_trackList is null!!!!");
				
        		// Having no rows at all leads to an alert whose Cancel closes the activity.
        		showAlertMsg("No Tracks Available!", true);
				
	        }
    	}
        catch (Exception e) {
        	CommonLog.e(TAG, "EXCEPTION::updateResultsInUi:: " + e.getMessage());
		}
	}
    
    /**
     * Also runs on return from the media controller: the favourite flag of the row opened last is
     * copied from the application's current track, since it may have changed there, and the
     * now-playing bar is set up again.
     */
    protected void onResume() {
    	super.onResume();
    	 
         mRetryCount = 0;
         
         CommonLog.v(TAG, "###### onResume() ######");
    	 
         if( m_trackList != null && m_trackListAdapter != null ){
        	 // Check item if marked FAV or NOT
        	 if( m_soundCloudApp.getTrack() != null ){
				// The application's track is compared with the row at selectedIndex, the row last
				// opened or long-pressed in this list.
				if (m_soundCloudApp.getTrack().getUserfavorite() != m_trackList.get(selectedIndex).getUserfavorite()) {
					CommonLog.i(TAG, "##### Track was marked FAV or NOT ####");
					CommonLog.i(TAG, "##### Current Selected Index = " + selectedIndex);
					m_trackList.get(selectedIndex).setUserfavorite(m_soundCloudApp.getTrack().getUserfavorite());
				}
				m_trackListAdapter.notifyDataSetChanged();
			}
         }
         
         

		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
		// Tapping the now-playing bar reopens the media controller without changing the
		// application's track or list.
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				/*
				 * Open the MediaControler
				 */
				Intent mediaPlayerActivityStub = new Intent(TrackListActivityWithPaging.this,
						MediaControllerActivityNew.class);
				mediaPlayerActivityStub.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(mediaPlayerActivityStub);
				
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		// ===============================================
		// ---------- Media Player Button -----------------
		// ------------------------------------------------
		if( m_soundCloudApp.mMediaPlayerIntent != null ){
			
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			
			// The bar is shown only when the player intent carries a non-empty trackId; its title
			// comes from the application's current track.
			if( trackId != null && trackId.length() != 0 ){

				mMediaPlayerStub.setVisibility(View.VISIBLE);
								
				TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
				nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
				
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
				
			}
			else{
				mMediaPlayerStub.setVisibility(View.GONE);
			}
		}
		else{
			mMediaPlayerStub.setVisibility(View.GONE);
		}
    }
    
    public void onContentChanged (){
        super.onContentChanged();
        CommonLog.v(TAG, "###### onContentChanged() ######");
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// Stored first because invokeMediaPlayerActivity reads selectedIndex.
    	selectedIndex = position;
    	invokeMediaPlayerActivity();
    }
    
    /**
     * Stops the player service unless it is already playing the chosen row's track, then makes
     * that row the application's current track and index and replaces the global track list with a
     * copy of this list before opening the media controller.
     */
    private void invokeMediaPlayerActivity(){
    	
		try {
			CommonLog.i(TAG, "************** invokeMediaPlayerActivity ***************");
			
			// Stop streaming the previous track unless the selected one is already playing
			if( m_soundCloudApp.mMediaPlayerIntent != null ){
				
				String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
								
				if( trackId != null && trackId.equals(m_trackList.get(selectedIndex).getId()) ){
					CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
				}
				else{
					CommonLog.i(TAG, "<<<<<<<< STOPPING SERVICE >>>>>>>>>> ");
					stopService(m_soundCloudApp.mMediaPlayerIntent);
				}
			}
			else{
				CommonLog.i(TAG, "<<<<<<<< m_soundCloudApp.mMediaPlayerIntent = NULL >>>>>>>>>> ");
			}
		} catch (SecurityException e) {
			CommonLog.v(TAG, "Exception::"
							+ e.getLocalizedMessage());
		}

		m_soundCloudApp.setTrack(m_trackList.get(selectedIndex));
		m_soundCloudApp.setCurrTrackIndex(selectedIndex);
		
		m_soundCloudApp.getGlobalTrackList().clear();
		if( m_trackList != null && m_trackList.size() > 0 ){
			m_soundCloudApp.getGlobalTrackList().addAll(m_trackList);
		}
		
		Intent mediaPlayerActivity = new Intent(this, MediaControllerActivityNew.class);
		mediaPlayerActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(mediaPlayerActivity);			
		
		overridePendingTransition(R.anim.fade, R.anim.hold);
         
    }
    
    @Override
    public void setListAdapter(ListAdapter adapter) {
    	super.setListAdapter(adapter);
    }
    
  
    
    /**
     * Every alert offers Retry, which fetches m_queryUrl again, and Cancel, which closes the
     * activity only when endActivityOnOK is true.
     */
    private void showAlertMsg(String msg, final boolean endActivityOnOK)
	{
    	try{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
			alert.setMessage(msg);
		
			alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Retry fetches the current m_queryUrl again, which is the page that failed. A
					// page that was given back is counted again first.
					if (mPageGivenBack) {
						m_itemsRequestedCount += Constants.PAGE_SIZE;
						mOffset += Constants.PAGE_SIZE;
						mPageGivenBack = false;
					}
					doGetTrackList();
				}
			});
			
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (endActivityOnOK) {
						finish();
					}
				}
			});
		
			alert.show();
    	}
    	catch(Exception e){
    		CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
    	}
	}
    
    @Override
    public boolean onSearchRequested() {
    	// Marks the search as a track search in the application before opening the system search
    	// box with an empty query.
    	m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_TRACKS);
    	startSearch("", false, null, false);
	    return true;
    } 
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	
    	// The long-pressed position goes into selectedIndex for onContextItemSelected; only one of
    	// the two favourite items is added, chosen by the row's current favourite flag.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	selectedIndex = info.position;
    	
    	menu.setHeaderTitle("Options");
    	if (m_trackList.get(selectedIndex).getUserfavorite()) {
            menu.add(0, CONTEXTMENU_REMOVE_FROM_FAVORITES, 1, R.string.remove_from_favorite);
        } else {
            menu.add(0, CONTEXTMENU_SAVE_TO_FAVORITES, 0, R.string.save_to_favorite);
        }

    	menu.add(0, CONTEXTMENU_TRACK_DETAILS, 2, R.string.track_details);
    	
    	if (m_showTracksByArtist) {
    		menu.add(0, CONTEXTMENU_MORE_TRACKS_BY_ARTIST, 3, R.string.tracks_by_artist);
    	}
    	
    	
    	menu.add(0, CONTEXTMENU_SHARE, 4, R.string.share_track);
    	
    	menu.add(0, CONTEXTMENU_ECHONEST_RECOMMENDATIONS, 6, R.string.artist_recommendations_echonest);
    	
    }   
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    
    	String url = "";
    	// The same URL, the favourites endpoint plus the track id, serves both adding by PUT and
    	// removing by DELETE; the other cases ignore it.
    	url = Constants.POST_ADD_TO_FAVORITE + m_trackList.get(selectedIndex).getId();
    	
    	switch(item.getItemId()) {
	    	case CONTEXTMENU_SAVE_TO_FAVORITES:
	    		CommonLog.v(TAG, "httpAddToFavorites URL " + url);
	    		CommonLog.v(TAG, "getID = " + m_trackList.get(selectedIndex).getId());
	    		setProgressBarIndeterminateVisibility(true);
	    		
	    		m_webUtils.httpPutSoundCloudAPI(url, m_api, 
	    										new AddToFavoritesHandler(this,
	    													  		  		 null,
	    													  		  		 m_trackList.get(selectedIndex),
	    																	 m_trackListAdapter));
	    		break;
	    	case CONTEXTMENU_REMOVE_FROM_FAVORITES:
	    		CommonLog.v(TAG, "httpRemoveFromFavorites URL " + url);
	    		CommonLog.v(TAG, "getID = " + m_trackList.get(selectedIndex).getId());
	    		
	    		setProgressBarIndeterminateVisibility(true);
	    		
	    		m_webUtils.httpDeleteSoundCloudAPI(url, m_api, 
	    										   new RemoveFromFavoritesHandler(this,
	    																		  null,
	    																		  m_trackList.get(selectedIndex),
	    																		  m_trackListAdapter));
	    		break;
	    		
	    	case CONTEXTMENU_TRACK_DETAILS:
	    		m_soundCloudApp.setTrack(m_trackList.get(selectedIndex));
	    		invokeMediaPlayerActivity();
	    		break;
	    	
	    	case CONTEXTMENU_MORE_TRACKS_BY_ARTIST:
	    		// Checked again because the menu item is added only when m_showTracksByArtist is
	    		// true.
	    		if (m_showTracksByArtist) {
	    			invokeTrackListActivity();
	    		}
	    		break;
	    		
	    	case CONTEXTMENU_SHARE:
	    		shareTrack();
	    		break;
	    		
	    	case CONTEXTMENU_ECHONEST_RECOMMENDATIONS:
	    	{
	    		CommonLog.i(TAG, "####### CONTEXTMENU_ECHONEST_RECOMMENDATIONS #######");
	    		Intent echoNestListActivity = new Intent(this, EchoNestArtistList.class);
	    		echoNestListActivity.putExtra("artist", m_trackList.get(selectedIndex).getUsername());
				startActivity(echoNestListActivity);
	    		
	    		break;
	    	}
	    		
	    } 
        return true;
    }   
  
	
	/**
	 * Per-step scroll events are not used; paging is driven by onScrollStateChanged.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}


	/**
	 * Only the idle state is acted on, so at most one page is requested each time scrolling comes
	 * to rest.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:                   
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			int totalCount = view.getCount();
			int firstPosition =  view.getFirstVisiblePosition();   
			int count = view.getChildCount();
			
			CommonLog.v(TAG, "TOTALCOUNT = " + totalCount);
			
			// Load the next page once the end of the requested items is visible
			if (firstPosition + count < m_itemsRequestedCount) {
				CommonLog.v(TAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
			}
			else {
				CommonLog.v(TAG, ">>>>> LOADING MORE ITEMS <<<<<");
				
				mNewSelectedIndex = firstPosition;
				
				// Offset and requested count both grow by one page, so with one page loaded the
				// new request asks for PAGE_SIZE rows at offset PAGE_SIZE and the count becomes 2
				// * PAGE_SIZE.
				mOffset += Constants.PAGE_SIZE;
								
				mPagingDetails = String.format(Constants.GET_PAGE_SIZE, 
    				Constants.PAGE_SIZE, 
    				mOffset);
    	
				m_queryUrl = m_url + mPagingDetails + m_order;
				
				m_itemsRequestedCount += Constants.PAGE_SIZE;
				// A fresh request clears any given-back page, so an alert's Retry does not count
				// it a second time.
				mPageGivenBack = false;
				
				doGetTrackList();
			}

			CommonLog.v(TAG, "getFirstVisiblePosition = " + count);
			CommonLog.v(TAG, "getChildCount = " + firstPosition);
			CommonLog.v(TAG, "count = " + (firstPosition + count));

			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
		
	}
	
   /**
    * Opens another instance of this activity for the row's user, with no order and the artist menu
    * item hidden.
    */
   private void invokeTrackListActivity() {
		Intent trackListActivity = new Intent(this, TrackListActivityWithPaging.class);
		
		String userName = m_trackList.get(selectedIndex).getUsername();
		String userID = m_trackList.get(selectedIndex).getUserid();
		String url = String.format(Constants.GET_TRACKS_USER, userID);
		
		trackListActivity.putExtra("url", url);
		trackListActivity.putExtra("order", "");
		trackListActivity.putExtra("title", userName + "'s " + " Tracks");
		trackListActivity.putExtra("tracksByArtist", false);
		
		startActivity(trackListActivity);
	}
   
	/**
	 * Shares the row's permalink plus a hashtag through any app that accepts plain text, with the
	 * track title as subject and a recipient list holding one empty address.
	 */
	private void shareTrack(){
		
		Track track = m_trackList.get(selectedIndex);
		
		if( track != null ){
			
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, track.getTitle());
			CommonLog.i(TAG, "shareTrack() :: " + track.getPermalinkurl());
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, track.getPermalinkurl() + " #soundgarage");
			startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
		}
	}
}
