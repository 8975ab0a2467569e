/*
 * Walks the sign-in flow from the main menu. The sign-in row and the dialog's positive button
 * start the OAuth activity, and that activity asks the browser to open the authorize page. The
 * test fetches that page itself and feeds the callback it yields back through newIntent. The
 * main-menu intent started afterwards carries the outcome of the token exchange.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.android.soundcloud.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudOAuthTest {

	private ActivityController<SoundCloudOAuth> oauth;

	@Before
	public void openTheSignInDialogAndPressOk() throws Exception {
		Host.startServer();
		MainMenuActivity menu = Host.launch(MainMenuActivity.class, new Intent());
		Host.clickRow(menu.getListView(), 0);
		Host.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Builds the OAuth activity from the intent the dialog started and keeps its controller,
		// so the callback can later reach this same instance.
		oauth = Robolectric.buildActivity(SoundCloudOAuth.class, Host.started(SoundCloudOAuth.class.getName())).setup();
	}

	/** The browser opens the authorize page; the server approves and sends it to the callback. */
	private String authorize() throws Exception {
		return Host.browse(Host.started(Intent.ACTION_VIEW).getDataString());
	}

	private Intent returnToApp(String callback) throws Exception {
		// Delivers the callback to the existing activity the way the browser's redirect would,
		// then returns the intent it started for the main menu.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		return Host.started(MainMenuActivity.class.getName());
	}

	@Test
	public void signInStoresTheTokenAndTheProfile() throws Exception {
		Intent back = returnToApp(authorize());
		assertNotNull(app().getSoundCloudObj());

		final MainMenuActivity menu = Host.follow(back);
		// The profile arrives after the menu opens, so the test waits until stored user details
		// appear before checking them.
		Host.idleUntil(() -> CommonUtils.readUserDetails(menu) != null);
		assertEquals("marcus-wave", CommonUtils.readUserDetails(menu).getUsername());
		assertEquals("1001", CommonUtils.readUserDetails(menu).getId());
	}

	@Test
	public void aRefusedExchangeShowsTheLinkAlert() throws Exception {
		String callback = authorize();
		// Swaps the verifier in the callback for one the server never issued, so the exchange is
		// refused; the menu intent then reports failed, and no API client is kept.
		Intent back = returnToApp(callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=never-issued"));
		assertEquals("failed", back.getStringExtra("loginStatus"));
		assertNull(app().getSoundCloudObj());

		Host.follow(back);
		assertEquals("Could not link application with SoundCloud. Please try again later!!", Host.dialogMessage());
	}
}
