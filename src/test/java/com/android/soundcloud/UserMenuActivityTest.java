/*
 * Checks the account screens reached from the user menu: the profile page's fields, its share
 * action, and the tracks, favourites and groups lists behind menu rows 1 to 3. Setup waits on the
 * main menu until the signed-in user's details are stored, because the profile page shows those
 * stored details.
 */
package com.android.soundcloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMenuActivityTest {

	private UserMenuActivity menu;

	@Before
	public void signInAndFetchTheProfile() throws Exception {
		Host.signIn();
		final MainMenuActivity main = Host.launch(MainMenuActivity.class, new Intent());
		// Opening the user menu before the details are stored would leave the profile checks
		// reading nothing.
		Host.idleUntil(() -> CommonUtils.readUserDetails(main) != null);
		menu = Host.launch(UserMenuActivity.class, new Intent());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheStoredUserAndShares() throws Exception {
		Host.clickRow(menu.getListView(), 0);
		UserProfileActivity profile = Host.follow(Host.nextStarted());
		assertEquals("marcus-wave", text(profile, R.id.profile_page_artist_name));
		assertEquals("Marcus Wave & Friends", text(profile, R.id.profile_page_artist_location));
		// The website text keeps its query string as the server sent it, with both parameters
		// intact.
		assertEquals("http://marcuswave.example.org/?ref=soundcloud&lang=en", text(profile, R.id.profile_page_artist_website));
		assertEquals("http://myspace.com/marcuswave", text(profile, R.id.profile_page_artist_myspace));
		assertEquals("http://www.discogs.com/artist/Marcus-Wave", text(profile, R.id.profile_page_artist_discogs));
		assertEquals("4", text(profile, R.id.profile_page_you_follow_cnt));
		assertEquals("4", text(profile, R.id.profile_page_following_cnt));
		assertEquals("2", text(profile, R.id.profile_page_groups_cnt));
		assertEquals("Deep house and ambient sketches from a small studio in Kreuzberg.",
				text(profile, R.id.profile_page_description));

		// The share button wraps its text in a chooser intent; the text is the profile's permalink
		// followed by a tag.
		profile.findViewById(R.id.profile_page_share).performClick();
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://127.0.0.1:18089/marcus-wave #soundgarage", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tracksFavoritesAndGroupsListTheAccountsRows() throws Exception {
		assertEquals("[Night Tram, Quiet Rooms, Deep Current]", rows(1));
		assertEquals("[Nova Swing, Harbour Lights, Saudade em Lisboa]", rows(2));
		assertEquals("[#SCOTD, Deep House Lovers]", rows(3));
	}

	/**
	 * Opens the list behind the given menu row and returns its titles as one bracketed string.
	 */
	private String rows(int position) throws Exception {
		return Lists.titles(Lists.open(menu, position));
	}
}
