/*
 * Handles the response to an add-to-favorites PUT request and updates the UI from it. Each message
 * first hides the progress indicator and cancels the dialog, and only a message whose what is
 * HTTP_PUT is acted on. A failure status clears the track's favourite flag and shows an error
 * alert. On success, the handler either marks the track and refreshes the list adapter or, when
 * only an ID was given, shows a success alert. A response stream in msg.obj is then read fully and
 * printed.
 */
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
 * Handle the 'add to favorites' message
 */
public class AddToFavoritesHandler extends Handler
{
	private static final String TAG = "AddToFavoritesHandler";
	private Context context	= null;
	private ProgressDialog mDialog = null;
	/**
	 * Null when the track-ID constructor is used, which sends a success response to the alert
	 * branch instead of the row update.
	 */
	private Track mTrack = null;
	private String mTrackID = "";
	/**
	 * May be null; it is checked before notifyDataSetChanged is called.
	 */
	private TrackListAdapter m_trackListAdapter = null;

	public AddToFavoritesHandler(Context ctx, ProgressDialog dialog, Track track, TrackListAdapter trackListAdapter)
	{
		context	= ctx;
		mDialog = dialog;
		mTrack = track;
		m_trackListAdapter = trackListAdapter;
	}

	public AddToFavoritesHandler(Context ctx, ProgressDialog dialog, String trackID, TrackListAdapter trackListAdapter)
	{
		context	= ctx;
		mDialog = dialog;
		mTrackID = trackID;
		m_trackListAdapter = trackListAdapter;
	}
			
	/**
	 * The context must be an Activity: the first statement casts it, and any other Context throws
	 * ClassCastException before the dialog is cancelled.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		((Activity)context).setProgressBarIndeterminateVisibility(false);

		if (mDialog != null)
			mDialog.cancel();
		
		CommonLog.v(TAG, ">>> addToFavoritesHandler = " + msg.arg1);

		// HTTP_PUT: add to favorites response
		if (msg.what == WebUtils.HTTP_PUT)
		{
			if (msg.arg1 != WebUtils.HTTP_SUCCESS)
			{
				// Any status other than HTTP_SUCCESS clears the track's favourite flag before the
				// error alert is shown.
				if (mTrack != null)
					mTrack.setUserfavorite(false);
				
				switch (msg.arg1)
				{
				case WebUtils.HTTP_FAILED:
					showAlertMsg(context.getString(R.string.network_error), false);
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
			}
			else
			{
				try
				{
					if (mTrack != null)
					{
						mTrack.setUserfavorite(true);
						
						// Redraws the list so the row shows the track's new favourite state.
						if (m_trackListAdapter != null)
							m_trackListAdapter.notifyDataSetChanged();
					}
					else
					{
						showAlertMsg("Succes saving to Favorites", false);
					}

					// A non-null obj that is not an InputStream throws ClassCastException here,
					// which the outer catch logs.
					InputStream is = (InputStream) msg.obj;
					if (is != null)
					{
						try 
						{
							System.out.println("XML = " + CommonUtils.convertStreamToString(is));
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
				}
			}
		}
	}

	/**
	 * Show a message as an alert
	 * 
	 * @param msg
	 * @param finishActivity
	 */
	private void showAlertMsg(String msg, final boolean finishActivity)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(msg);
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Every call in this class passes false, so OK only dismisses the alert.
					if (finishActivity)
						((Activity) AddToFavoritesHandler.this.context).finish();
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			CommonLog.e(TAG, "showAlertMsg::Exception = " + e.getMessage());
		}
	}
}
