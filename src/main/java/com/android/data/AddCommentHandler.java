package com.android.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;

/**
 * Handles the add-comment response (what == HTTP_POST). Every message first ends the progress
 * display, and an HTTP_POST message then reports its outcome in an alert.
 */
public class AddCommentHandler  extends Handler {
	private static final String TAG = "AddCommentHandler";
	private Context context = null;
	private ProgressDialog mDialog = null;

	/****************************************************************************
	 * Function	  :   AddCommentHandler
	 * Description	  :   Class Constructor
	 * Arguments	  :   ctx : [I] The calling context
	 *                    dialog: [I] The progress dialog to close once the response arrives.
	 * Return Value	  :   none
	 *****************************************************************************/
	public AddCommentHandler(Context ctx, ProgressDialog dialog)
	{
		context = ctx;
		mDialog = dialog;
	}

	/****************************************************************************
	 * Function       :   handleMessage
	 * Description    :   This is the main message handler. The message we're
	 *                    getting form the network HTTP connection.
	 * Arguments      :   msg - The message passed in.
	 * Return Value   :   void
	 *****************************************************************************/
	@Override
	public void handleMessage(Message msg)
	{
		// This runs for every message, before the what check. The context must be an Activity, or
		// the cast below throws ClassCastException.
		if (mDialog != null)
			mDialog.cancel();
		((Activity) context).setProgressBarIndeterminateVisibility(false);

		CommonLog.v(TAG, ">>> AddCommentHandler");

		// HTTP_POST: add comment response
		if (msg.what == WebUtils.HTTP_POST)
		{
			// arg1 is the status code: HTTP_SUCCESS is success, HTTP_FAILED shows the network
			// error string, HTTP_ERROR_TIMEOUT a timeout, HTTP_ERROR_UNKNOWN_HOST an unknown host,
			// and any other value a generic error.
			if (msg.arg1 != WebUtils.HTTP_SUCCESS)
			{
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
					// The success alert is shown before the body is read. The body is only printed
					// to stdout and is never parsed.
					showAlertMsg("Success adding comment!", false);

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
		// When finishActivity is true, OK finishes the Activity; every caller here passes false.
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(msg);
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (finishActivity)
						((Activity) AddCommentHandler.this.context).finish();
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			// If the dialog cannot be built or shown, the error is logged and swallowed, so the
			// user sees nothing.
			CommonLog.e(TAG, "Exception = " + e.getMessage());
		}
	}    
}
