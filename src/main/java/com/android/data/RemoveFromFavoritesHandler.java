package com.android.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.android.adapters.TrackListAdapter;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;

/**
 * Receives the outcome of a remove-from-favorites request and updates the UI. The context passed
 * in must be an Activity, since it is cast to one for the progress bar and for finish().
 */
public class RemoveFromFavoritesHandler extends Handler {
	
	private static final String TAG = "RemoveFromFavoritesHandler";
	
	private Context context = null;
	private ProgressDialog mDialog = null;
	private Track mTrack = null;
	private TrackListAdapter m_trackListAdapter = null;	
		
	
	///////////////////////////////////////////////////////////////////////////
	//                      Constructor
	///////////////////////////////////////////////////////////////////////////
	
	public RemoveFromFavoritesHandler(Context _context, ProgressDialog _dialog, Track _track, TrackListAdapter _trackListAdatper)
	{
		this.context = _context;
		this.mDialog = _dialog;
		this.mTrack = _track;
		this.m_trackListAdapter = _trackListAdatper;		
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//                      Methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
     * Handles the result message of the remove-from-favorites request
     */
	@Override
	public void handleMessage(Message msg) 
	{		    	
		((Activity) context).setProgressBarIndeterminateVisibility(false);		
		// Progress UI is cleared for every message, even one whose what is not HTTP_DELETE. The
		// dialog may be null.
		if(mDialog != null)
		{
    		mDialog.cancel();
		}
		         
		CommonLog.v(TAG, ">>> removeFromFavoritesHandler = " + msg.arg1);
		// HTTP_DELETE: result of the request; arg1 HTTP_SUCCESS means success
		if(msg.what == WebUtils.HTTP_DELETE)  
		{
			if(msg.arg1 != WebUtils.HTTP_SUCCESS)
			{
				// The removal did not happen, so the track stays a favourite.
				mTrack.setUserfavorite(true);
				
				// HTTP_FAILED, HTTP_ERROR_TIMEOUT and HTTP_ERROR_UNKNOWN_HOST get specific alerts,
				// and any other failure code gets the generic one.
				switch(msg.arg1) {
					case WebUtils.HTTP_FAILED: // network connection error
						showAlertMsg(context.getString(R.string.network_error), false);
						break;
						
					case WebUtils.HTTP_ERROR_TIMEOUT: // timeout
						showAlertMsg("HTTP Timeout", false);
						break;
						
					case WebUtils.HTTP_ERROR_UNKNOWN_HOST: // unknown host
						showAlertMsg("Unknown Host", false);
						break;
						
					default:
						showAlertMsg("Unknown Error", false);
		    			break;
				}
			}
			else
			{
				try {
					mTrack.setUserfavorite(false);
					// The adapter is optional. Refreshing it makes the list show the cleared
					// favorite state.
					if(m_trackListAdapter != null)
					{
						m_trackListAdapter.notifyDataSetChanged();
					}
			
					// msg.obj must be an InputStream or null. Any other type throws
					// ClassCastException, which the outer catch only logs, after the favorite flag
					// has already been cleared.
					InputStream is = (InputStream) msg.obj;
					if(is != null)
					{
						try {
							// Reading the stream consumes it. A failure here is only logged and
							// leaves the track update in place.
							System.out.println("XML = " + CommonUtils.convertStreamToString(is));
						} catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				
				}
				catch(Exception localException) {
					CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
					CommonLog.e(TAG, "httpSoundCloudRespHandler: Exception = " + localException.getMessage());
				}
			}
		}
	}
	
	/**
     * Generic message box
     * @param strMessage the message to show
     * @param finishActivity  flag indicate whether we finish caller activy or not
     *                        (True - finish)(False - not finish)
     */
	private void showAlertMsg (
    		String strMessage,
    		final boolean     finishActivity) 
    {
	    // A failure while building or showing the dialog is logged rather than thrown back into
	    // handleMessage.
	    try {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	    	alert.setMessage(strMessage);
	    	
	    	alert.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// Every call in this class passes false, so the button only dismisses the
	    			// dialog.
	    			if (finishActivity)
	    			((Activity) context).finish();            
	    		}
	    	});
	    	alert.show();
	    } catch(Exception ex){
	    	CommonLog.e(TAG, "showAlertMsg::Exception = " + ex.getMessage());	    	
	    }
    }
	
}
