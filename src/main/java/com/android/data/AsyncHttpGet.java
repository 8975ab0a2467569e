/*
 * Runs one SoundCloud API GET off the UI thread by passing the first execute argument, the API
 * object and the response handler to WebUtils.httpGetSoundCloudAPI. The constructor sets the
 * isRunning flag and onCancelled clears it; doInBackground checks it once, before the request
 * starts.
 */
package com.android.data;

import android.os.AsyncTask;
import android.os.Handler;

import com.android.soundcloud.SoundCloudApplication;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

/**
 * Wrapper of AsyncTask
 *
 */
public class AsyncHttpGet extends AsyncTask<String, Void, Void>
{
	private static final String TAG = "AsyncHttpGet";
	private static final int SOUNDCLOUD_EXCEPTION = 99;
	private Handler	responseHandler	= null;
	private boolean isRunning  = false;
	private SoundCloudAPI m_api = null;
	private WebUtils m_webUtils = new WebUtils();
	private SoundCloudApplication m_soundCloudApp = null;

	/** 
	 * Class Constructor
	 * 
	 * @param handler	[I] The handler to be called when the work below done
	 */
	public AsyncHttpGet(Handler handler, SoundCloudApplication app, SoundCloudAPI api)
	{
		responseHandler	= handler;
		m_api = api;
		m_soundCloudApp = app;
		isRunning = true;
	}
		
	@Override
	protected void onPreExecute()
	{
		
	}

	@Override
	protected Void doInBackground(String... param)
	{
		if (isRunning)
		{
			try
			{
				// Only param[0] is read; calling execute with no arguments throws inside this try,
				// where the exception is only logged, so no message reaches the handler from here.
				m_webUtils.httpGetSoundCloudAPI(param[0], m_api, responseHandler);
			}
			catch (Exception e)
			{
				CommonLog.e(TAG, "doInBackground Failed : " + e.getMessage());
			}
		}
		else
			CommonLog.i(TAG, "****** TASK CANCELLED ****** ");

		// Returns nothing; results travel through the handler, not onPostExecute.
		return null;
	}

	@Override
	protected void onCancelled()
	{
		CommonLog.v(TAG, ">>> onCancelled");
		isRunning = false;
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Void unused)
	{
		super.onPostExecute(unused);
		CommonLog.v(TAG, ">>> onPostExecute");
	}
	
	@Override protected void onProgressUpdate(Void... unused)
	{
		super.onProgressUpdate(unused);
		CommonLog.v(TAG, ">>> onProgressUpdate");
	}
}
