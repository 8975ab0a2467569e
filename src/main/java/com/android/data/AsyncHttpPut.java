/*
 * Runs one SoundCloud API PUT off the UI thread by passing the first execute argument, the API
 * object and the response handler to WebUtils.httpPutSoundCloudAPI. The constructor sets isRunning
 * and onCancelled clears it; doInBackground tests it once, before the request.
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
 */
public class AsyncHttpPut extends AsyncTask<String, Void, Void>
{
	private static final String TAG = "AsyncHttpPut";
	private Handler	responseHandler	= null;
	private boolean isRunning  = false;
	private SoundCloudAPI m_api = null;
	private WebUtils m_webUtils = new WebUtils();

	/** 
	 * Class Constructor
	 * 
	 * @param handler	[I] The handler to be called when the work below done
	 */
	public AsyncHttpPut(Handler handler, SoundCloudApplication app, SoundCloudAPI api)
	{
		responseHandler	= handler;
		m_api = api;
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
				// Only param[0] is used; calling execute with no arguments throws here, and the
				// exception is just logged.
				m_webUtils.httpPutSoundCloudAPI(param[0], m_api, responseHandler);
			}
			catch (Exception e)
			{
				CommonLog.e(TAG, "doInBackground Failed : " + e.getMessage());
			}
		}
		else
			CommonLog.i(TAG, "****** TASK CANCELLED ****** ");

		return null;
	}

	@Override
	protected void onCancelled()
	{
		CommonLog.v(TAG, ">>> onCancelled");
		// Cleared before the superclass call; doInBackground reads the flag only at its start, so
		// clearing it does not stop a request already running.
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
