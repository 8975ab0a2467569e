/*
 * Runs twice for each sign-in. The first time it is launched plain; the second time the browser
 * delivers the callback address, either to a new instance or through onNewIntent. The
 * half-finished API waits in a static field between the two runs, because the first instance may
 * be gone by then. Both network steps run on worker threads and then post back to the UI thread to
 * start activities.
 */
package com.android.soundcloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.data.Constants;
import com.android.soundcloud.utils.CommonLog;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

/**
 * Signs the user in with OAuth 1.0a. It gets a request token, has the browser open the authorize
 * page, takes the callback address back through its intent filter, and exchanges the verifier for
 * the access token. The application then holds the signed-in API and MainMenuActivity is shown
 * again; a failure shows MainMenuActivity with loginStatus "failed".
 */
public class SoundCloudOAuth extends Activity {

	private static final String TAG = "SoundCloudOAuth";
	public static final String CALLBACK_URL = "soundgarage://oauth-callback";

	/** Holds the request token while the user authorizes it in the browser. */
	private static SoundCloudAPI sPendingApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri callback = getIntent().getData();
		if (callback != null) {
			completeSignIn(callback);
		} else {
			startSignIn();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the callback just received.
		setIntent(intent);
		if (intent.getData() != null) {
			completeSignIn(intent.getData());
		}
	}

	private void startSignIn() {
		final SoundCloudAPI api = new SoundCloudAPI(Constants.SOUNDCLOUD_CONSUMER_KEY,
				Constants.SOUNDCLOUD_CONSUMER_SECRET);
		// Android forbids network calls on the main thread, so the token request runs on this
		// thread.
		new Thread() {
			public void run() {
				try {
					final String authorizeUrl = api.obtainRequestToken(CALLBACK_URL);
					// Stored before the browser opens so that the callback, which arrives later,
					// can find it.
					sPendingApi = api;
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl)));
						}
					});
				} catch (Exception e) {
					CommonLog.e(TAG, "Request token failed", e);
					returnToMainMenu(false);
				}
			}
		}.start();
	}

	private void completeSignIn(Uri callback) {
		final String verifier = callback.getQueryParameter("oauth_verifier");
		final SoundCloudAPI api = sPendingApi;
		// Cleared at once, so a request token serves one callback only; a repeated callback finds
		// null and fails.
		sPendingApi = null;
		if (api == null || verifier == null) {
			returnToMainMenu(false);
			return;
		}
		new Thread() {
			public void run() {
				try {
					api.obtainAccessToken(verifier);
					((SoundCloudApplication) getApplication()).setSoundCloudObj(api);
					returnToMainMenu(true);
				} catch (Exception e) {
					CommonLog.e(TAG, "Access token failed", e);
					returnToMainMenu(false);
				}
			}
		}.start();
	}

	private void returnToMainMenu(final boolean signedIn) {
		// Called from worker threads, so starting the activity is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(SoundCloudOAuth.this, MainMenuActivity.class);
				// CLEAR_TOP brings back a MainMenuActivity already in the task by finishing the
				// activities above it, instead of stacking a second menu.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (!signedIn) {
					intent.putExtra("loginStatus", "failed");
				}
				startActivity(intent);
				finish();
			}
		});
	}
}
