/*
 * Shows a paged list of users fetched from the URL passed in the starting intent, and asks for one
 * more page each time scrolling stops at the end of what was requested. doGetUserList starts an
 * AsyncHttpGet whose reply reaches getUserListHandler; on success the stream is stored in the
 * shared field is, and AsyncXmlParse parses it on a background thread into m_userList. The parse
 * then posts mUpdateResults to mHandler, so updateResultsInUi hands a copy to the adapter on the
 * UI thread. Paging state is advanced in onScrollStateChanged and given back after repeated
 * failures. A long press opens a context menu that follows or unfollows a user by PUT or DELETE,
 * with replies going to startFollowingHandler, or opens that user's tracks, profile, favorites or
 * recommendations.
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

import com.android.adapters.UserListAdapter;
import com.android.data.AsyncHttpGet;
import com.android.data.Constants;
import com.android.data.User;
import com.android.data.UserXmlHandler;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

/**
 * Implements OnScrollListener so that the list's idle scroll state can trigger loading the next
 * page.
 */
public class UserListActivityWithPaging extends ListActivity implements
        OnScrollListener {

    private static final String TAG = "UserListActivityWithPaging";

    /**
     * Item ids for the context menu; onContextItemSelected switches on them, so each must stay
     * distinct.
     */
    private static final int CONTEXTMENU_START_FOLLOWING = 0;
    private static final int CONTEXTMENU_STOP_FOLLOWING = 1;
    private static final int CONTEXTMENU_TRACKS_BY_ARTIST = 2;
    private static final int CONTEXTMENU_VIEW_USER_PROFILE = 4;
    private static final int CONTEXTMENU_VIEW_USER_FAVORITES = 5;
    private static final int CONTEXTMENU_ECHONEST_RECOMMENDATIONS = 7;

    private WebUtils m_webUtils = null;
    /**
     * Created by the first parse and then handed to every later parser through setList. It is read
     * by index in the click and menu handlers, while the UI gets only copies of it.
     */
    private ArrayList<User> m_userList = null;
    private User mSelectedUser = null;
    /**
     * Position of the last row tapped or long-pressed, and -1 before that; every follow call and
     * user intent looks up m_userList with it.
     */
    private int selectedIndex = -1;
    private UserListAdapter m_userListAdapter = null;
    private String m_url = "";
    private String m_title = "";
    /**
     * Prefix chosen by the context menu before a follow change; the success alert appends the user
     * name to it.
     */
    private String mAlertMsg = "";
    /**
     * Built as m_url, then the paging part, then m_order. m_order keeps its empty default in this
     * class, so it adds nothing.
     */
    private String m_queryUrl = "";
    private String m_order = "";
    /**
     * Carries the response stream from getUserListHandler to AsyncXmlParse, so it must be set
     * before the parse task is started.
     */
    private InputStream is = null;
    private SoundCloudApplication m_soundCloudApp;
    private TextView mTitleTextView;
    private Button mSearchBtn;
    private TextView mProgressLoadingText;
    /**
     * Offset of the most recently requested page; each scroll-triggered load adds PAGE_SIZE to it.
     */
    private int mOffset;
    private String mPagingDetails;
    /**
     * Running total of users asked for so far; onScrollStateChanged compares the last visible
     * position against it to decide when to load more.
     */
    private int m_itemsRequestedCount;
    /**
     * Row restored after each update so the list does not jump back to the top when the adapter's
     * data changes.
     */
    private int mNewSelectedIndex;
    private ProgressBar mProgressBar;
    private LinearLayout mMediaPlayerStub;
    private SoundCloudAPI m_api;
    /**
     * Both tasks are kept so that onDestroy can cancel whichever is still running.
     */
    private AsyncTask<String, Void, Void> httpTask;
    private AsyncTask<String, Void, Void> httpXmlTask;
    /**
     * How many times the current page has been re-requested after an unrecognised error. It is
     * reset on success, in onResume and after giving up.
     */
    private int mRetryCount = 0;
    /**
     * True while the page that kept failing is given back, so the next scroll to the end asks for
     * it again; Retry on the alert counts it again first.
     */
    private boolean mPageGivenBack;
    /**
     * The follow change (WebUtils.HTTP_PUT or HTTP_DELETE) whose reply an alert shows, which Retry
     * repeats; 0 while alerts are about the list's pages.
     */
    private int mFollowRequest = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.soundcloud_plain_list);

        setProgressBarIndeterminateVisibility(false);

        Intent intent = getIntent();
        m_url = intent.getStringExtra("url");
        m_title = intent.getStringExtra("title");

        // An empty title falls back to a fixed heading.
        if (m_title.length() == 0) {
            m_title = "User List";
        }

        // Set default values for paging
        mOffset = 0;
        mNewSelectedIndex = 0;
        mRetryCount = 0;
        // The first request asks for one page from offset 0. The paging part is
        // Constants.GET_PAGE_SIZE filled with the count and the offset.
        m_itemsRequestedCount = Constants.PAGE_SIZE;
        mPagingDetails = String.format(Constants.GET_PAGE_SIZE,
                m_itemsRequestedCount, mOffset);
        m_queryUrl = m_url + mPagingDetails + m_order;
        CommonLog.v(TAG, "onCreate() :: m_queryUrl = " + m_queryUrl);

        m_soundCloudApp = (SoundCloudApplication) getApplication();
        m_webUtils = m_soundCloudApp.getWebUtils();
        m_api = m_soundCloudApp.getSoundCloudObj();

        // Find the Relevant UI Controls
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        mSearchBtn.setOnClickListener(searchListener);

        // TextView
        mTitleTextView = (TextView) findViewById(R.id.header_title);
        mTitleTextView.setText(m_title);
        mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
        mProgressLoadingText.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
        mProgressBar.setVisibility(View.GONE);

        // The first page is requested only after the controls are found, since doGetUserList shows
        // mProgressBar and mProgressLoadingText.
        doGetUserList();

        // A long press on a row opens the context menu, and the scroll listener drives paging.
        registerForContextMenu(getListView());
        getListView().setOnScrollListener(this);

        // Get the instance of Analytics
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/UserListActivityWithPaging");

    } // onCreate()

    /**
     * Shows the loading indicators and fetches whatever m_queryUrl holds at call time, so callers
     * must update it first. Retries call this again and reuse the same URL. getUserListHandler
     * hides the indicators on any HTTP_GET reply.
     */
    void doGetUserList() {
        setProgressBarIndeterminateVisibility(true);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressLoadingText.setVisibility(View.VISIBLE);
        AsyncHttpGet httpGet = new AsyncHttpGet(getUserListHandler,
                m_soundCloudApp, m_api);
        httpTask = httpGet.execute(m_queryUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLog.i(TAG, ">>>> ONDESTROY <<<<<<<");

        // Cancelling the parse task makes its onCancelled clear isRunning, and makes isCancelled
        // true, so no result is posted.
        if (httpTask != null) {
            httpTask.cancel(true);
            httpTask = null;
        }

        if(httpXmlTask != null) {
            httpXmlTask.cancel(true);
            httpXmlTask = null;
        }

        // Remove callbacks ////
        mHandler.removeCallbacks(mUpdateResults);

    } // onDestroy()

    /**
     * Created with the activity on the main thread, so fetch replies are handled on the UI thread.
     * msg.what names the request kind and arg1 its status.
     */
    final Handler getUserListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setProgressBarIndeterminateVisibility(false);
            mProgressLoadingText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // Clears any follow request, so Retry on an alert raised here asks for the list page
            // again instead of repeating a follow change.
            mFollowRequest = 0;

            // Only HTTP_GET is handled here. arg1 of HTTP_SUCCESS means msg.obj holds the
            // response stream. The three network codes are shown with an alert whose Cancel
            // finishes the activity.
            if (msg.what == WebUtils.HTTP_GET) {
                if (msg.arg1 != WebUtils.HTTP_SUCCESS) {
                    // show error msg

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
                            
                            // Once the retries below are used up, takes back the page added to the
                            // running total when this request was made, offset alike, so scrolling to
                            // the end asks for it again, but never below zero.
                            if(mRetryCount >= 2 && m_itemsRequestedCount > 0) {
                                m_itemsRequestedCount -= Constants.PAGE_SIZE;
                                mOffset -= Constants.PAGE_SIZE;
                                mPageGivenBack = true;
                            }
                            // The retry reuses m_queryUrl unchanged. The count is raised after the
                            // call, which is harmless because the request runs asynchronously.
                            if (mRetryCount < 2) {
                                CommonLog.i(TAG, "####### RE-TRYING COUNT = " + mRetryCount);
                                doGetUserList();
                                mRetryCount++;
                            } else {
                                mRetryCount = 0;
                                CommonLog.i(TAG, "####### STOPPED RE-TRYING");
                                showAlertMsg("Unknown Error", false);
                            }
                            
                            break;

                    }
                } else {
                    try {
                        // Success resets the retry budget before the stream is handed off for
                        // parsing.
                        mRetryCount = 0;
                        is = (InputStream) msg.obj;
                        httpSoundCloudRespHandler();

                    } catch (Exception e) {
                        CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
                    }
                }

            }

        } // handleMessage()

    }; // getUserListHandler

    /**
     * Starts the parse with no arguments, since the task reads the stream from the field is rather
     * than from its parameters. The task is kept in httpXmlTask so that onDestroy can cancel it.
     */
    private void httpSoundCloudRespHandler() {
        AsyncXmlParse xmlParse = new AsyncXmlParse();
        httpXmlTask = xmlParse.execute();
    }

    /**
     * Created on the UI thread with the activity, so Runnables posted to it from the background
     * parse run on the main thread.
     */
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };

    /**
     * The adapter is made and attached on the first result only; later pages just replace its
     * list. An empty or missing list shows an alert whose Cancel does not finish the activity. The
     * finally block restores the scroll position even when the update throws.
     */
    private void updateResultsInUi() {

        try {

            // Back on the UI thread; set the adapter
            if (m_userListAdapter == null) {
                m_userListAdapter = new UserListAdapter(this);
                setListAdapter(m_userListAdapter); // Set this only once
            }

            if (m_userList == null || m_userList.size() == 0) {
                CommonLog.v(TAG, ">>>> m_userList is null!!!!");
                showAlertMsg("No Users Available!",false);
            } else {
                // A copy, since the next page is parsed into m_userList on another thread.
                m_userListAdapter.setUserList(new ArrayList<User>(m_userList));
                m_userListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            CommonLog.e(TAG, e.getMessage());
        } finally {
            // This is 0 for the first page, and the first visible row at the time the next page
            // was requested, so the view stays where the user was.
            setSelection(mNewSelectedIndex);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen gives any new failure the full set of retries.
        mRetryCount = 0;

        // Find controls
        mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
        mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserListActivityWithPaging.this,
                        MediaControllerActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Called right after startActivity so the fade animation applies to this launch.
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        // The now-playing bar is shown only when the application holds a player intent with a
        // non-empty trackId; tapping it opens MediaControllerActivityNew.
        if (m_soundCloudApp.mMediaPlayerIntent != null) {
            String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
            if (trackId != null && trackId.length() != 0) {
                mMediaPlayerStub.setVisibility(View.VISIBLE);

                // Set Track Name
                TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
                nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());

                CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. "
                        + "DONT DO ANYTHING >>>>>>>>>> ");
            } else {
                mMediaPlayerStub.setVisibility(View.GONE);
            }

        } else {
            mMediaPlayerStub.setVisibility(View.GONE);
        }

    } // onResume()

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Stored first because invokeTrackListActivity reads selectedIndex.
        selectedIndex = position;
        invokeTrackListActivity();
    }

    /**
     * Opens the track list for the user at selectedIndex. The URL is GET_TRACKS_USER filled with
     * that user's id, and the order is empty.
     */
    private void invokeTrackListActivity() {
        Intent trackListActivity = new Intent(this,
                TrackListActivityWithPaging.class);
        String userName = m_userList.get(selectedIndex).getUsername();
        String userID = m_userList.get(selectedIndex).getId();
        String url = String.format(Constants.GET_TRACKS_USER, userID);
        trackListActivity.putExtra("url", url);
        trackListActivity.putExtra("order", "");
        trackListActivity.putExtra("title", userName + "'s " + " Tracks");
        trackListActivity.putExtra("tracksByArtist", false);
        startActivity(trackListActivity);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
    }

    /**
     * SHOWS ALERT MSG
     * 
     * @param msg
     */
    private void showAlertMsg(String msg, final boolean finishActivity) {
        
        // Each call builds a new dialog, and a failure while building it is only logged. Retry
        // acts on mFollowRequest as it stands when the button is pressed, not when the alert was
        // shown. finishActivity affects only Cancel.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage(msg);
            alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // An alert about a follow change repeats that change. Any other asks for the
                    // page again, counting a page that was given back again first.
                    if (mFollowRequest == WebUtils.HTTP_PUT) {
                        httpStartFollowing();
                    } else if (mFollowRequest == WebUtils.HTTP_DELETE) {
                        httpStopFollowing();
                    } else {
                        if (mPageGivenBack) {
                            m_itemsRequestedCount += Constants.PAGE_SIZE;
                            mOffset += Constants.PAGE_SIZE;
                            mPageGivenBack = false;
                        }
                        doGetUserList();
                    }
                } // onClick
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Only the network-error alerts from the list handler finish the activity;
                    // every other alert just closes.
                    if(finishActivity) {
                        finish();
                    }
                } // onClick
            });

            alert.show();

        } catch (Exception e) {
            CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
        }

    } // showAlertMsg()

    @Override
    public boolean onSearchRequested() {
        // SEARCH_USERS is set before the search UI opens. Returning true marks the request as
        // handled.
        m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_USERS);
        startSearch("", false, null, false);
        return true;

    } // onSearchRequested()

    View.OnClickListener searchListener = new View.OnClickListener() {
        public void onClick(View v) {
            CommonLog.v(TAG, ">>>> USER SEARCH CLICKED <<<<");
            onSearchRequested();
        }
    };

    /**
     * Sends a PUT for the user at selectedIndex, and the reply goes to startFollowingHandler.
     * mSelectedUser is kept so the success alert can name the user.
     */
    private void httpStartFollowing() {
        // Get the selected user from the list
        mSelectedUser = m_userList.get(selectedIndex);
        String url = Constants.POST_START_FOLLOWING + mSelectedUser.getId();

        CommonLog.v(TAG, "httpStartFollowing URL " + url);
        m_webUtils.httpPutSoundCloudAPI(url, m_api, startFollowingHandler);
    } // httpStartFollowing()

    /**
     * Unfollowing sends a DELETE to the same URL that following uses; only the HTTP method
     * differs.
     */
    private void httpStopFollowing() {
        // Get the selected user from the list
        mSelectedUser = m_userList.get(selectedIndex);
        String url = Constants.POST_START_FOLLOWING + mSelectedUser.getId();

        CommonLog.v(TAG, ">>>>>> httpStopFollowing URL " + url);
        m_webUtils.httpDeleteSoundCloudAPI(url, m_api, startFollowingHandler);
    } // httpStopFollowing()

    /**
     * Handles follow and unfollow replies on the UI thread. Error codes produce alerts that never
     * finish the activity.
     */
    final Handler startFollowingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            CommonLog.v(TAG, ">>> startFollowingHandler <<<");

            if (msg.what == WebUtils.HTTP_PUT || msg.what == WebUtils.HTTP_DELETE) {
                // Recorded for success as well as failure, so every alert raised here repeats this
                // same change on Retry.
                mFollowRequest = msg.what;
                if (msg.arg1 != WebUtils.HTTP_SUCCESS) {
                    // show error msg

                    switch (msg.arg1) {
                        case WebUtils.HTTP_FAILED:
                            showAlertMsg(getString(R.string.network_error), false);
                            break;
                        case WebUtils.HTTP_ERROR_TIMEOUT:
                            showAlertMsg("HTTP Timeout", false);
                            break;
                        case WebUtils.HTTP_ERROR_UNKNOWN_HOST:
                            showAlertMsg("Unknown Host", false);
                            break;
                        default:
                            showAlertMsg("Unknown Error", false);
                            break;

                    }
                } else {
                    try {
                        
                        // Show user name
                        showAlertMsg(mAlertMsg + mSelectedUser.getUsername(), false);
                        
                        // This local is shadows the field, so the list's stream is left alone. The
                        // reply body is read fully and printed to standard output.
                        InputStream is = (InputStream) msg.obj;

                        if (is != null) {
                            try {
                                System.out.println("XML = " + CommonUtils.convertStreamToString(is));

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
                    }
                }

            }

        } // handleMessage()

    }; // startFollowingHandler

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed position is saved for onContextItemSelected, which reads it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedIndex = info.position;
        menu.setHeaderTitle("Options");
        // A list titled "You Follow", in any case, offers only stop; any other list offers both.
        // The third argument sets the order of the items in the menu.
        if (m_title.equalsIgnoreCase("You Follow")) {
            menu.add(0, CONTEXTMENU_STOP_FOLLOWING, 1, R.string.stop_following);
        } else {
            menu.add(0, CONTEXTMENU_START_FOLLOWING, 0, R.string.start_following);
            menu.add(0, CONTEXTMENU_STOP_FOLLOWING, 1, R.string.stop_following);
        }

        menu.add(0, CONTEXTMENU_TRACKS_BY_ARTIST, 2, R.string.tracks_by_artist);
        menu.add(0, CONTEXTMENU_VIEW_USER_PROFILE, 4, R.string.view_user_profile);
        menu.add(0, CONTEXTMENU_VIEW_USER_FAVORITES, 5, R.string.favorites);
        menu.add(0, CONTEXTMENU_ECHONEST_RECOMMENDATIONS, 7, R.string.artist_recommendations_echonest);
    }// onCreateContextMenu()

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Get information about the selected item
        switch (item.getItemId()) {

            case CONTEXTMENU_START_FOLLOWING:
                // The prefix is set before the request so the success alert can use it.
                mAlertMsg = "You started following ";
                httpStartFollowing();
                break;

            case CONTEXTMENU_STOP_FOLLOWING:
                mAlertMsg = "You stopped following ";
                httpStopFollowing();
                break;

            case CONTEXTMENU_TRACKS_BY_ARTIST:
                invokeTrackListActivity();
                break;

            case CONTEXTMENU_VIEW_USER_PROFILE:
                Intent userProfileActivity = new Intent(this,
                        UserProfileActivity.class);
                // The user is handed over through the application object rather than as an intent
                // extra.
                m_soundCloudApp.setUser(m_userList.get(selectedIndex));
                startActivity(userProfileActivity);
                break;

            case CONTEXTMENU_VIEW_USER_FAVORITES:
                Intent trackListActivity = new Intent(this,
                        TrackListActivityWithPaging.class);
                String userName = m_userList.get(selectedIndex).getUsername();
                String userID = m_userList.get(selectedIndex).getId();
                // The favorites URL is built here from the user id, with ORDER_FAVORITE_TRACKS as
                // the order.
                trackListActivity.putExtra("url", "users/" + userID + "/favorites");
                trackListActivity.putExtra("order", Constants.ORDER_FAVORITE_TRACKS);
                trackListActivity.putExtra("title", userName + "'s " + "Favs");
                trackListActivity.putExtra("tracksByArtist", false);
                startActivity(trackListActivity);
                break;

            case CONTEXTMENU_ECHONEST_RECOMMENDATIONS:
                CommonLog.i(TAG, "####### CONTEXTMENU_ECHONEST_RECOMMENDATIONS #######");

                Intent echoNestListActivity = new Intent(this,
                        EchoNestArtistList.class);
                String artist = m_userList.get(selectedIndex).getUsername();
                echoNestListActivity.putExtra("artist", artist);
                startActivity(echoNestListActivity);
                break;

            default:
                break;
        }
        // Returns true for every id, including unknown ones, so no selection is passed on to other
        // handlers.
        return true;
    }

    /**
     * Left empty, so paging is decided only once scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:

                // totalCount is only logged.
                int totalCount = view.getCount();

                int firstVisibleItem = view.getFirstVisiblePosition();
                int visibleItemCount = view.getChildCount();

                CommonLog.v(TAG, "TOTALCOUNT = " + totalCount);

                // checks if the end of the currently loaded number of
                // users has been reached
                if (firstVisibleItem + visibleItemCount >= m_itemsRequestedCount) {

                    // Fetch the next page from the server
                    CommonLog.v(TAG, ">>>>> LOADING MORE ITEMS <<<<<");

                    // Loads when the last visible row reaches the requested total. If PAGE_SIZE
                    // were 20, with rows 12 to 19 visible, 12 + 8 = 20 ≥ 20, so the offset becomes
                    // 20 and the count 40. While a page is loading, the visible rows stay below
                    // the new total, so no second request goes out. If a page came back short, the
                    // rows can never reach the total again.
                    mNewSelectedIndex = firstVisibleItem;
                    mOffset += Constants.PAGE_SIZE;
                    // Asks for PAGE_SIZE users, not the running total, so each request fetches one
                    // page.
                    mPagingDetails = String.format(Constants.GET_PAGE_SIZE,
                            Constants.PAGE_SIZE, mOffset);
                    m_queryUrl = m_url + mPagingDetails + m_order;
                    m_itemsRequestedCount += Constants.PAGE_SIZE;
                    // A fresh page request clears any earlier give-back, so a later Retry cannot
                    // add a page twice.
                    mPageGivenBack = false;
                    doGetUserList();

                } else {
                    CommonLog.v(TAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
                }

                CommonLog.v(TAG, "getFirstVisiblePosition = " + visibleItemCount);
                CommonLog.v(TAG, "getChildCount = " + firstVisibleItem);
                CommonLog.v(TAG, "count = " + (firstVisibleItem + visibleItemCount));
                break;

        }

    } // onScrollStateChanged

    @SuppressWarnings("unused")
    private void shareUser() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            ""
        });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SoundGarage" + " :: "
                + m_userList.get(selectedIndex).getUsername() + " on SoundCloud");

        // Send permalink URL + Hashtag of SoundGarage
        emailIntent.putExtra(Intent.EXTRA_TEXT, m_userList.get(selectedIndex)
                .getPermalinkurl()
                + " #soundgarage");

        startActivity(Intent.createChooser(emailIntent,
                "Select sharing application."));
    } // shareUser()
    
    /* 
     * Background task for parsing the incoming XML
     * */
    private class AsyncXmlParse extends AsyncTask<String,Void,Void> {
        
        private static final String TAG = "AsyncXmlParse - Users";
        /**
         * Cleared by onCancelled on the UI thread.
         */
        private boolean isRunning = true;
        
        public AsyncXmlParse() {
           
        }
        @Override
        protected void onPreExecute() {
            
        }
        
        @Override
        protected Void doInBackground(String... urls) {
            
            // isRunning is checked only here. A cancel that arrives after parsing has begun does
            // not stop the parse, but its result is then not posted.
            if(isRunning) {
                try {

                    UserXmlHandler userXmlHandler = new UserXmlHandler();
                    // The list is created on the first parse only; later pages are parsed into the
                    // same object.
                    if(m_userList == null) {
                        m_userList = new ArrayList<User>();
                    }
                    userXmlHandler.setList(m_userList);
                    try {
                        // A parse failure is only printed, and whatever getUserList then returns
                        // is still posted to the UI.
                        m_webUtils.parseXmlSax(is,userXmlHandler,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_userList = userXmlHandler.getUserList();
                    CommonLog.v(TAG, ">>>> User Count ="
                            + m_userList.size());

                    // A task cancelled in onDestroy does not post, so the UI is not touched after
                    // destruction.
                    if (!isCancelled()) {
                        mHandler.post(mUpdateResults);
                    }
                } catch (Exception e) {
                    CommonLog.e(TAG, "doInBackground Failed : " + e.getMessage());
                }
            } else {
                CommonLog.i(TAG, "****** TASK CANCELLED ****** ");
            }
            return null;
        } // doInBackground()
        
        @Override
        protected void onCancelled() {
            CommonLog.v(TAG, ">>> onCancelled");
            isRunning = false;
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Only logs, because the UI update goes through mHandler instead.
            super.onPostExecute(result);
            CommonLog.v(TAG, ">>> onPostExecute");
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            CommonLog.v(TAG, ">>> onProgressUpdate");
        }
        

    } // AsyncXmlParse
    
}
