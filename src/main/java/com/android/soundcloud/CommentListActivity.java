/*
 * Shows a paged list of comments fetched from the URL in the starting intent. Each page request
 * runs as an AsyncHttpGet whose result reaches getCommentListHandler on the UI thread. A
 * successful stream is parsed on a worker thread into m_commentList, then mUpdateResults is posted
 * to mHandler to give the adapter a copy. When scrolling stops near the end of the rows requested
 * so far, the next page is requested. Failed requests show an alert whose Retry sends the current
 * query URL again.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.adapters.CommentListAdapter;
import com.android.data.AsyncHttpGet;
import com.android.data.Comment;
import com.android.data.CommentXmlHandler;
import com.android.data.Constants;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

public class CommentListActivity extends ListActivity implements OnScrollListener
{
	private final static String TAG = "CommentListActivity";
	
	private SoundCloudAPI m_api = null;
	private WebUtils m_webUtils = null;
	private SoundCloudApplication m_soundCloudApp = null;
	
	/**
	 * Replaced by the parse thread and copied into the adapter on the UI thread.
	 */
	private ArrayList<Comment> m_commentList = null;
	private CommentXmlHandler commentXmlHandler = null;
	private CommentListAdapter m_commentListAdapter = null;
	private String m_url = "";
	private String m_title = "";
	private ProgressDialog mDialog = null;
	/**
	 * The URL of the page asked for last; Retry sends it again unchanged.
	 */
	private String m_queryUrl = "";
	/**
	 * Appended only to URLs built while paging; the first request in onCreate leaves it out.
	 */
	private String m_order = "";
	
	// Paging stuff
	private int m_itemsRequestedCount;
	/**
	 * Moves by PAGE_SIZE together with m_itemsRequestedCount, up on each new page and down when a
	 * page is given back, so the requested count stays offset plus one page.
	 */
	private int mOffset;
	// True while the page that failed is given back, so the next scroll to the end asks for it
	// again; Retry on the alert counts it again first.
	private boolean mPageGivenBack;
	/**
	 * First visible row when the latest page was requested; the list is scrolled back to it after
	 * each update.
	 */
	private int mNewSelectedIndex;
	private String mPagingDetails;
	private TextView mTitleTextView;
	private TextView mProgressLoadingText;
    private ProgressBar mProgressBar;
    private InputStream is = null;
    /**
     * Only the latest request is kept, so onDestroy cancels just that one.
     */
    private AsyncTask<String, Void, Void> httpTask;
    
	/**
	 * Created in the activity, so messages run on the UI thread. what HTTP_GET is a finished
	 * request. arg1 HTTP_SUCCESS means success with the InputStream in obj; the other codes are
	 * WebUtils' failures.
	 */
	final Handler getCommentListHandler = new Handler() 
    {
    	public void handleMessage(Message msg) 
	    {
	    	// Progress is hidden before any branch, for failures and successes alike.
	    	setProgressBarIndeterminateVisibility(false);
    		mProgressLoadingText.setVisibility(View.GONE);
    		mProgressBar.setVisibility(View.GONE);
	    	
	        if (msg.what == WebUtils.HTTP_GET)
	        {
	        	if(msg.arg1 != WebUtils.HTTP_SUCCESS)
	        	{
	            	switch(msg.arg1)
	            	{
	            		case WebUtils.HTTP_FAILED:  
	            		{
	            			// Network, timeout and unknown-host errors pass true, so Cancel closes
	            			// the screen even when rows are already shown.
	            			showAlertMsg(CommentListActivity.this.getString(R.string.network_error), true);
	            			break;
	            		}
	            		
	            		case WebUtils.HTTP_ERROR_TIMEOUT:
	            		{
	            			showAlertMsg("HTTP Timeout", true);
	            			break;
	            		}
	            		
	            		case WebUtils.HTTP_ERROR_UNKNOWN_HOST:  
	            		{
	            			showAlertMsg("Unknown Host", true);
	            			break;
	            		}
	            		
	            		default:
	            		{
	            			// With nothing loaded, Cancel closes the screen. With rows already
	            			// shown, they stay, and the requested count and offset drop back one
	            			// page so the scroll threshold matches the loaded length and the next
	            			// scroll asks for the failed page again.
	            			if(m_commentList == null || m_commentList.size() == 0)
	                    	{
	            				showAlertMsg("Unknown Error", true);
	                    	}
	            			else
	            			{
		            			if(m_itemsRequestedCount > 0)
		            			{
		            				m_itemsRequestedCount = m_itemsRequestedCount - Constants.PAGE_SIZE;
		            				mOffset -= Constants.PAGE_SIZE;
		            				mPageGivenBack = true;
		            			}
		            			showAlertMsg("Unknown Error", false);
	            			}
	            			
	            			break;
	            		}
	            	}
	        	}
	        	else
	        	{
	                // Parsing runs on another thread, so this catch only sees failures before that
	                // thread starts, such as a result that is not an InputStream.
	                try
	                {
	                	is = (InputStream) msg.obj;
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
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.soundcloud_plain_list);

        m_url = getIntent().getStringExtra("url");
        m_title = getIntent().getStringExtra("title");
        m_soundCloudApp = ((SoundCloudApplication) getApplication());
        m_webUtils = m_soundCloudApp.getWebUtils();
        m_api = m_soundCloudApp.getSoundCloudObj();
        
        mTitleTextView = (TextView) findViewById(R.id.header_title);
        mTitleTextView.setText(m_title);
        
        mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
        mProgressLoadingText.setVisibility(View.GONE);
        
        mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
    	mProgressBar.setVisibility(View.GONE);
    	
        // Paging stuff
        mOffset = 0;
        mNewSelectedIndex = 0;
        m_itemsRequestedCount = Constants.PAGE_SIZE;
        // With a page size of 50, this fills GET_PAGE_SIZE with 50 and 0, the count and offset of
        // the first page.
        mPagingDetails = String.format(Constants.GET_PAGE_SIZE, m_itemsRequestedCount, mOffset);
        m_queryUrl = m_url + mPagingDetails;
        CommonLog.v(TAG, "onCreate() :: m_queryUrl = " + m_queryUrl);
        
    	doGetCommentList();
    	this.getListView().setOnScrollListener(this);
    	
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/CommentListActivity");
    }

    /**
     * Shows progress and starts a request for whatever m_queryUrl holds now.
     */
    void doGetCommentList()
    {
		setProgressBarIndeterminateVisibility(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressLoadingText.setVisibility(View.VISIBLE);
    	
    	AsyncHttpGet httpGet = new AsyncHttpGet(getCommentListHandler, m_soundCloudApp, m_api);
        httpTask = httpGet.execute(m_queryUrl);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
        if(httpTask != null)
        {
           httpTask.cancel(true);
           httpTask = null;
        }
        
        if(mDialog != null)
        	mDialog.dismiss();
        
        // Removes a list update still queued; one posted later by a parse thread that is still
        // running is not removed.
        mHandler.removeCallbacks(mUpdateResults);
    }
    
  private void httpSoundCloudRespHandler(InputStream inStream)
  {
 	 // Parsing runs off the UI thread; the results reach the UI only through the post at the end.
 	 Thread t = new Thread() 
      {
         public void run() 
         {
        	 // SAX based parsing...
        	 commentXmlHandler = new CommentXmlHandler();
        	 
        	 // Created for the first page; later pages give the parser the same list object that
        	 // earlier pages filled.
        	 if(m_commentList == null)
        	 {
        		 m_commentList = new ArrayList<Comment>();
        	 }
        	 
        	 commentXmlHandler.setList(m_commentList);
             try 
             {
         		 // A parse failure is only printed, and the code goes on with whatever the handler
         		 // holds.
         		 m_webUtils.parseXmlSax(inStream, commentXmlHandler, false);
             } catch (Exception e) {
                 e.printStackTrace();
             }
     
             // Now get the array of comment back
             m_commentList = commentXmlHandler.getCommentList();
             
             CommonLog.v(TAG, ">>>> Comment Count = " + m_commentList.size());
             // Done with parsing
            
             mHandler.post(mUpdateResults);
         }
      };
      t.start();
  }
  
  	/**
  	 * Made while the activity is built on the UI thread, so runnables posted to it run there.
  	 */
  	final Handler mHandler = new Handler();
  	
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() 
    {
        public void run() 
        {
        	if(m_commentListAdapter == null)
        	{
        		m_commentListAdapter = new CommentListAdapter(CommentListActivity.this);
        	}
        	
        	// Only an empty list counts as no comments; Cancel on that alert closes the screen.
        	if(m_commentList != null && m_commentList.size() == 0)
        	{
        		CommonLog.v(TAG, ">>>> m_commentList is null !!!!");
        		showAlertMsg("No Comments Available!", true);
        	}
        	else
        	{
        		// A copy, since the next page is parsed into m_commentList on another thread.
        		m_commentListAdapter.setList(new ArrayList<Comment>(m_commentList));
            	// The adapter is set again for every page, so the selection below puts back the
            	// row that was first visible when the page was requested.
            	CommentListActivity.this.setListAdapter(m_commentListAdapter);
                m_commentListAdapter.notifyDataSetChanged();
                CommentListActivity.this.setSelection(mNewSelectedIndex);
                m_commentListAdapter.notifyDataSetChanged();
        	}
        }
    };

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
	    {
		    case OnScrollListener.SCROLL_STATE_IDLE:
		
		    	int count = view.getCount();
		        int startingPosition = view.getFirstVisiblePosition();
		        int visibleCount = view.getChildCount();
		        
		        CommonLog.v(TAG, "TOTALCOUNT = " + count);
		        
		        // startingPosition + visibleCount is one past the last visible row. With a page
		        // size of 50, m_itemsRequestedCount is 50 after the first page; stopping with rows
		        // 40 to 49 visible gives 50, so the offset becomes 50 and the count 100.
		        if (startingPosition + visibleCount >= m_itemsRequestedCount)
		        {
		        	CommonLog.v(TAG, ">>>>> LOADING MORE ITEMS <<<<<");
		        	mNewSelectedIndex = startingPosition;
					mOffset += Constants.PAGE_SIZE;
					// Each request asks for one page at the new offset, not for every row so far.
					mPagingDetails = String.format(Constants.GET_PAGE_SIZE, Constants.PAGE_SIZE, mOffset);
					m_queryUrl = m_url + mPagingDetails + m_order;
					m_itemsRequestedCount += Constants.PAGE_SIZE;
					// A new request clears any page given back, since the offset already counts it
					// again.
					mPageGivenBack = false;
					doGetCommentList();
		        }
		        else
		        {
		        	CommonLog.v(TAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
		        }
		        
		        CommonLog.v(TAG, "getFirstVisiblePosition = " + visibleCount);
		        CommonLog.v(TAG, "getChildCount = " + startingPosition);
		        CommonLog.v(TAG, "count = " + (startingPosition + visibleCount));        	
			    break;
		
		    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    break;
		
		    case OnScrollListener.SCROLL_STATE_FLING:
			    break;
	    }
	}
	
	/**
	 * Retry always sends the current m_queryUrl again; endActivityOnOK decides only whether Cancel
	 * finishes the activity.
	 */
	private void showAlertMsg(String msg, final boolean endActivityOnOK) 
	{
		try
		{
		 	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    
		    alert.setMessage(msg);
		    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() 
		    {
                public void onClick(DialogInterface dialog, int whichButton) 
			    {
                	// A page that was given back is counted again before it is asked for.
                	if(mPageGivenBack)
                	{
                		m_itemsRequestedCount += Constants.PAGE_SIZE;
                		mOffset += Constants.PAGE_SIZE;
                		mPageGivenBack = false;
                	}
                	doGetCommentList();
                }
		    });
		    
		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		    {
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    	if(endActivityOnOK)
			    	{
			    		CommentListActivity.this.finish();
			    	}
			    }
			});
		 
		 	alert.show();
		}
		catch(Exception e)
		{
			// Showing a dialog can throw once the activity's window is gone; that is only logged.
			CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
		}
	}
	
}
