/*
 * Starts the menu through the package's launcher intent and checks it both signed out and signed
 * in. Signed out, it checks the header, the row labels, the sign-in dialog any row shows and the
 * options menu's about dialog and outward links. Signed in, it checks that sign-out clears the
 * API, the stored preferences and the user details, then closes the menu.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.android.data.Constants;
import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private MainMenuActivity start() throws Exception {
		// Using the launcher intent also checks that the manifest makes MainMenuActivity the entry
		// point.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Host.follow(launcher);
	}

	@Test
	public void startShowsTheMenuAndAnyRowAsksToSignIn() throws Exception {
		MainMenuActivity activity = start();
		assertEquals("SoundGarage Menu", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		ListView list = activity.getListView();
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += ((com.android.data.MainMenuListItem) list.getAdapter().getItem(i)).getText() + ",";
		}
		assertEquals("You,Tracks,People,Groups,Genre,", rows);

		// Nothing here signs in, so the Groups row must show the sign-in dialog and start no
		// activity.
		Host.clickRow(list, 3);
		assertTrue(Host.latestDialog().isShowing());
		assertEquals("Sign-in", shadowOf(Host.latestDialog()).getTitle().toString());
		assertNull(Host.nextStarted());
	}

	@Test
	public void optionsMenuShowsAboutAndStartsTheAppLinks() throws Exception {
		MainMenuActivity activity = start();
		// Options items 1 to 6 are clicked in turn: about, feedback mail, share, two social pages
		// and the store page.
		shadowOf(activity).clickMenuItem(1);
		TextView about = (TextView) Host.latestDialog().findViewById(R.id.message);
		assertTrue(about.getText().toString().contains("Version: 1.0"));

		shadowOf(activity).clickMenuItem(2);
		// Feedback and share go through choosers, so their content is read from the intent held in
		// EXTRA_INTENT.
		Intent feedback = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@acmestudio.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(activity).clickMenuItem(3);
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zalnetix.soundcloud.premium"));
		shadowOf(activity).clickMenuItem(4);
		assertEquals("http://www.facebook.com/acmestudio", Host.nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(5);
		assertEquals("http://twitter.com/acmestudio", Host.nextStarted().getDataString());
		shadowOf(activity).clickMenuItem(6);
		assertEquals("market://details?id=com.zalnetix.soundcloud.premium", Host.nextStarted().getDataString());
	}

	@Test
	public void signOutClearsTheApiTheTokenAndTheUser() throws Exception {
		Host.signIn();
		final MainMenuActivity activity = start();
		// The menu stores the user's details in the background; the sign-out title needs them, so
		// the test waits.
		Host.idleUntil(() -> CommonUtils.readUserDetails(activity) != null);

		// The menu is built by hand, since its first item's title, with the user name, is set in
		// onCreateOptionsMenu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Sign-out (marcus-wave)", menu.getItem(0).getTitle().toString());
		activity.onOptionsItemSelected(menu.getItem(0));

		assertNull(app().getSoundCloudObj());
		// An empty file shows both token keys and every other stored value are gone.
		assertTrue(app().getSharedPreferences(Constants.SOUNDCLOUD_PREFS_FILE, 0).getAll().isEmpty());
		assertNull(CommonUtils.readUserDetails(activity));
		assertTrue(activity.isFinishing());
	}
}
