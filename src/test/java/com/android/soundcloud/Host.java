/*
 * Every test reaches the app through these helpers. signIn starts or reloads the server and runs
 * the real OAuth exchange, with browse doing the browser's part. failRequests swaps in an API that
 * fails on chosen resources. The remaining helpers drive the UI and wait for it. Started intents
 * come from a queue that nextStarted consumes, and idleUntil alternates running the main looper
 * with short sleeps so that worker threads can finish.
 */
package com.android.soundcloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.data.Constants;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.urbanstew.soundcloudapi.SoundCloudAPI;

import stubserver.StubServer;

/**
 * What Android, the device and the person do in the tests: the stand-in server, the browser's
 * part of sign-in, linked services, menus, and idling the main looper until a screen shows a
 * result that arrived from the network.
 */
final class Host {

	/**
	 * Null before the first startServer and again after stopServer, so the next start brings up a
	 * fresh server.
	 */
	private static StubServer sServer;

	static SoundCloudApplication app() {
		return (SoundCloudApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in server once and gives it its seed data again. */
	static void startServer() throws Exception {
		if (sServer == null) {
			// Listens where the environment variable named by SoundCloudAPI.HOST_VARIABLE says,
			// seeded from stubs/seed.xml.
			sServer = StubServer.start(System.getenv(SoundCloudAPI.HOST_VARIABLE), new File("stubs/seed.xml"));
		}
		// Runs on every call, so changes an earlier test made to the data don't carry into the
		// next one.
		sServer.reload();
	}

	/** Takes the stand-in server off the network, as a lost connection does. */
	static void stopServer() {
		sServer.stop();
		sServer = null;
	}

	/** Signs the seed's account in, as SoundCloudOAuth does, and hands the API to the application. */
	static void signIn() throws Exception {
		startServer();
		SoundCloudAPI api = new SoundCloudAPI(Constants.SOUNDCLOUD_CONSUMER_KEY, Constants.SOUNDCLOUD_CONSUMER_SECRET);
		// The server's redirect to the callback address carries the verifier that
		// obtainAccessToken needs.
		String callback = browse(api.obtainRequestToken(SoundCloudOAuth.CALLBACK_URL));
		api.obtainAccessToken(Uri.parse(callback).getQueryParameter("oauth_verifier"));
		// Going through the application also writes the token to the preferences, as a real
		// sign-in does.
		app().setSoundCloudObj(api);
	}

	/**
	 * Hands the application the signed-in account's API with requests for resources holding this
	 * text failing, as one that can't be signed does, the given number of times.
	 */
	static void failRequests(final String resource, int times) throws Exception {
		SoundCloudAPI api = app().getSoundCloudObj();
		// A one-element array lets the anonymous class count down a value owned by this method.
		final int[] left = { times };
		// Uses the same token as the signed-in API, so requests that aren't made to fail still
		// succeed.
		app().setSoundCloudObj(new SoundCloudAPI(Constants.SOUNDCLOUD_CONSUMER_KEY, Constants.SOUNDCLOUD_CONSUMER_SECRET,
				api.getToken(), api.getTokenSecret()) {
			@Override
			public HttpResponse get(String r) throws OAuthMessageSignerException, OAuthExpectationFailedException,
					OAuthCommunicationException, IOException {
				failing(r);
				return super.get(r);
			}

			@Override
			public HttpResponse put(String r) throws OAuthMessageSignerException, OAuthExpectationFailedException,
					OAuthCommunicationException, IOException {
				failing(r);
				return super.put(r);
			}

			private void failing(String r) throws OAuthCommunicationException {
				// The count drops only for matching resources because of the short-circuit. With
				// times 2, the first two matching calls throw, the third goes through, and other
				// resources are never affected.
				if (r.contains(resource) && left[0]-- > 0) {
					throw new OAuthCommunicationException(new IOException("request not signed"));
				}
			}
		});
	}

	/** The browser: fetches the address and gives back where the server sends it next. */
	static String browse(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Following the redirect is switched off, so the first response's Location header is
		// returned instead of being fetched.
		connection.setInstanceFollowRedirects(false);
		// Reading a header opens the connection, so no explicit connect call is needed.
		return connection.getHeaderField("Location");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, at most ten seconds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; when it passes, fail throws an AssertionError naming the wait.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			// The short sleep gives worker threads time to finish network calls whose results they
			// post to the looper.
			Thread.sleep(10);
		}
		fail("timed out waiting for the screen");
	}

	static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// setup runs create, start, resume and the rest of the launch, so the returned activity is
		// already showing.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Launches the activity the last started intent names, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) throws Exception {
		// The class comes from the intent's component, so an intent that names only an action
		// can't be followed.
		return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static Intent nextStarted() {
		// Removes and returns the oldest started intent, or null when none is queued.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Idles until an activity is started with an intent that names this class or action; others are passed over. */
	static Intent started(final String classOrAction) throws Exception {
		final Intent[] found = new Intent[1];
		idleUntil(() -> {
			// Intents that don't match are consumed while searching and can't be read afterwards.
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				if (classOrAction.equals(i.getAction())
						|| (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static void clickRow(ListView list, int position) {
		// Passes no view and uses the position as both row position and id.
		list.performItemClick(null, position, position);
	}

	/** Long-presses a row: the activity builds its context menu, and the item with this id is chosen. */
	static boolean contextItem(Activity activity, ListView list, int position, int itemId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The menu info carries the row as both position and id on a plain view, as a long press
		// would.
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(new View(activity), position, position));
		MenuItem item = menu.findItem(itemId);
		// Returns false when the activity put no item with that id in the menu.
		return item != null && activity.onContextItemSelected(item);
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogMessage() {
		if (latestDialog() == null) {
			return null;
		}
		CharSequence message = shadowOf(latestDialog()).getMessage();
		return message == null ? null : message.toString();
	}

	/** Links a service the activity binds to, as the system does. */
	static <S extends android.app.Service> S linkService(Class<S> service) {
		// Created without binding; its binder is then registered so the app's bindService on this
		// intent receives it.
		S s = Robolectric.buildService(service).create().get();
		Intent intent = new Intent(app(), service);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), service),
				s.onBind(intent));
		return s;
	}
}
