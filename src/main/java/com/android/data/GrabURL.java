package com.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.WebUtils;

import java.io.InputStream;

/**
 * Download an image from a URL and show it in an ImageView.
 * 
 *
 */
public class GrabURL extends AsyncTask<String, Void, Void>
{
	/**
	 * Each constructor sets exactly one is* flag. That flag decides which model object also
	 * receives the decoded bitmap.
	 */
	private static final String TAG = "GrabURL";	
	private ImageView mImageVIew = null;
	private WebUtils m_webUtils = new WebUtils();
	private String Error = null;
	private boolean isTrack = false;
	private boolean isUser = false;
	private boolean isGroup = false;
	private boolean isComment = false;
	private Track mTrack = null;
	private User mUser = null;
	private Group mGroup = null;
	private Comment mComment = null;
	
	/**
	 * Class Constructor
	 * 
	 * @param iv
	 * @param item
	 */
	public GrabURL(ImageView iv, Comment item)
	{
		mImageVIew = iv;
		mComment = item;
		isComment = true;
	}
	
	/**
	 * Class Constructor
	 * 
	 * @param iv
	 * @param item
	 */
	public GrabURL(ImageView iv, Group item)
	{
		mImageVIew = iv;
		mGroup = item;
		isGroup = true;
	}
	
	/**
	 * Class Constructor
	 * 
	 * @param iv
	 * @param item
	 */
	public GrabURL(ImageView iv, Track item)
	{
		mImageVIew = iv;
		mTrack = item;
		isTrack = true;
	}
	
	/**
	 * Class Constructor
	 * 
	 * @param iv
	 * @param item
	 */
	public GrabURL(ImageView iv, User item)
	{
		mImageVIew = iv;
		mUser = item;
		isUser = true;
	}
	
	@Override
	protected void onPreExecute()
	{	
	}

	/**
	 * doInBackground
	 * 
	 * Download the image at the given URL; the result goes to downloadAlbumArtHandler.
	 */
	@Override
	protected Void doInBackground(String... param)
	{
        
		// param[0] is the image URL. The result arrives through downloadAlbumArtHandler, not as a
		// task result.
		m_webUtils.connect(param[0], WebUtils.CONNECTION_TIMEOUT, WebUtils.SOCKET_TIMEOUT, downloadAlbumArtHandler);
		return null;
	}

	protected void onPostExecute(Bitmap result)
	{
	}
	
	// This is the callback function on retrieving data from HttpGet
	Handler downloadAlbumArtHandler = new Handler()
	{
		// This Handler is created when GrabURL is constructed and binds to that thread's Looper.
		// Construct on the UI thread so setImageBitmap runs there.
		@Override
		public void handleMessage(Message msg)
		{
			// HTTP_GET: artwork download response
			if (msg.what == WebUtils.HTTP_GET)
			{
				// Errors are only logged. The ImageView and the model object keep whatever they
				// held before.
				if (msg.arg1 != WebUtils.HTTP_SUCCESS)
				{
					switch (msg.arg1)
					{
					case WebUtils.HTTP_FAILED:
						CommonLog.v(TAG, "HTTP_FAILED");
						break;
									
					case WebUtils.HTTP_ERROR_TIMEOUT:
						CommonLog.v(TAG, "HTTP_ERROR_TIMEOUT");
						break;
									
					case WebUtils.HTTP_ERROR_UNKNOWN_HOST:
						CommonLog.v(TAG, "HTTP_ERROR_UNKNOWN_HOST");
						break;
									
					default:
						CommonLog.v(TAG, "General Error");
						break;
					}
				}
				else
				{
					try
					{
						InputStream is = (InputStream) msg.obj;
						// decodeStream returns null for data it cannot decode. In that case
						// nothing is updated.
						Bitmap albumArtwork = BitmapFactory.decodeStream(is);
						if (albumArtwork != null)
						{
							// The bitmap is stored on the model object as well as shown in the
							// view.
							if (isTrack)
								mTrack.setBitmap(albumArtwork);
							if (isUser)
								mUser.setBitmap(albumArtwork);
							if (isGroup)
								mGroup.setBitmap(albumArtwork);
							if (isComment)
								mComment.setAvatarBitmap(albumArtwork);
							
							
							// Shown only after a successful decode, and only while the view is
							// untagged or tagged with this track. Exceptions, such as a
							// non-stream msg.obj, are logged.
							if (mImageVIew.getTag() == null || mImageVIew.getTag() == mTrack)
								mImageVIew.setImageBitmap(albumArtwork);
						}
					}
					catch (Exception e)
					{
						CommonLog.e(TAG, " ******* decodeStream Failed ******", e);
					}
				}
			}
		}
	};
		
}
