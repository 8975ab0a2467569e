/*
 * Covers the people menu and the lists it opens: followings, followers, user search and the track
 * list at row 3. It also checks that row clicks open a user's tracks and that context-menu items
 * follow, unfollow, or open a profile, favourites and recommendations. Setup signs in and opens
 * the people menu. Changes to followings are confirmed by reading the account's followings back
 * from the server.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.soundcloud.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityWithPagingTest {

	private PeopleMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		Host.signIn();
		menu = Host.launch(PeopleMenuActivity.class, new Intent());
	}

	private static String followings() throws Exception {
		return CommonUtils.convertStreamToString(app().getSoundCloudObj().get("me/followings").getEntity().getContent());
	}

	@Test
	public void peopleMenuOpensFollowingsFollowersSearchAndSoundclouderOfTheDay() throws Exception {
		assertEquals("[lena-loops, dj-okapi, rio-strings, beat-harbor]", Lists.titles(Lists.open(menu, 0)));
		assertEquals("[lena-loops, dj-okapi, kite-morgan, beat-harbor]", Lists.titles(Lists.open(menu, 1)));
		Host.clickRow(menu.getListView(), 2);
		// Menu row 2 opens search with the users type, 0.
		assertEquals(0, app().getCurrentSearchType());
		assertEquals("[Harbor Beats, Savannah Groove, Warehouse 9, Harbour Lights]", Lists.titles(Lists.open(menu, 3)));
	}

	@Test
	public void aRowOpensThatUsersTracks() throws Exception {
		UserListActivityWithPaging followers = Lists.open(menu, 1);
		// Row 2 of the followers list is the user with id 1005, whose tracks resource arrives in
		// the url extra.
		Host.clickRow(followers.getListView(), 2);
		Intent tracks = Host.nextStarted();
		assertEquals("users/1005/tracks", tracks.getStringExtra("url"));
		assertEquals("[Fog Over Leeds, Rollers]", Lists.titles(Lists.follow(tracks)));
	}

	@Test
	public void contextMenuFollowsUnfollowsAndOpensProfileFavouritesAndRecommendations() throws Exception {
		UserListActivityWithPaging followers = Lists.open(menu, 1);
		ListView list = followers.getListView();
		assertFalse(followings().contains("kite-morgan"));
		// Items 0 and 1 on a user row follow and unfollow; each shows an alert naming the user,
		// and the server's followings change to match, so the pair leaves the account as it began.
		Host.contextItem(followers, list, 2, 0);
		Host.idle();
		assertEquals("You started following kite-morgan", Host.dialogMessage());
		assertTrue(followings().contains("kite-morgan"));
		Host.contextItem(followers, list, 2, 1);
		Host.idle();
		assertEquals("You stopped following kite-morgan", Host.dialogMessage());
		assertFalse(followings().contains("kite-morgan"));

		// Item 4 stores the row's user as the application's selected user before opening the
		// profile, item 5 opens that user's favourites as a track list, and item 7 passes the
		// username as the artist extra.
		Host.contextItem(followers, list, 0, 4);
		assertEquals(UserProfileActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("lena-loops", app().getSelectedUser().getUsername());
		Host.contextItem(followers, list, 0, 5);
		assertEquals("[Night Tram, Savannah Groove]", Lists.titles(Lists.follow(Host.nextStarted())));
		Host.contextItem(followers, list, 0, 7);
		assertEquals("lena-loops", Host.nextStarted().getStringExtra("artist"));
	}

	@Test
	public void retryAfterAFailedFollowFollowsAgain() throws Exception {
		// Only the first request to follow user 1005 fails, so the alert's positive button retries
		// it and the retry succeeds; the followers list must come out unchanged.
		Host.failRequests("me/followings/1005", 1);
		UserListActivityWithPaging followers = Lists.open(menu, 1);
		Host.contextItem(followers, followers.getListView(), 2, 0);
		Host.idle();
		assertEquals("Unknown Error", Host.dialogMessage());
		Host.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("You started following kite-morgan", Host.dialogMessage());
		assertTrue(followings().contains("kite-morgan"));
		assertEquals("[lena-loops, dj-okapi, kite-morgan, beat-harbor]", Lists.titles(followers));
	}
}
