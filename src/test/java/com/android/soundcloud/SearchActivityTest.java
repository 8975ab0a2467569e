/*
 * Drives the search screen under Robolectric for users, tracks and groups. It checks the rows and
 * result count each query yields, the not-found alerts, what a row click or context-menu item
 * starts, and how a media play-from-search request and a genre pick reach the same screen. Every
 * test runs after the signIn step. The intent a search carries holds only the query, so the search
 * helper sets the application's current search type before it launches the screen.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.data.Constants;
import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void signIn() throws Exception {
		Host.signIn();
	}

	/** The search box: the typed query arrives as ACTION_SEARCH, for the type the screen set. */
	private SearchActivity search(int type, String query) throws Exception {
		app().setCurrentSearchType(type);
		// Remembers the dialog already showing before launch so the wait below can tell a fresh
		// not-found alert from an older one; without it, a dialog left by an earlier search in the
		// same test would end the wait at once.
		final AlertDialog earlier = Host.latestDialog();
		SearchActivity search = Host.launch(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		// Waits for either outcome of a search: a list adapter once results arrive, or a new
		// dialog when nothing matched; returning sooner would let the assertions read an empty
		// screen.
		Host.idleUntil(() -> search.getListView().getAdapter() != null || Host.latestDialog() != earlier);
		return search;
	}

	/**
	 * Reads the header, which carries the result count and the quoted query, for example two
	 * matches for dub read 2 results for "dub".
	 */
	private static String keyword(SearchActivity search) {
		return ((TextView) search.findViewById(R.id.search_keyword)).getText().toString();
	}

	@Test
	public void searchListsUsersTracksAndGroupsWithTheirCount() throws Exception {
		SearchActivity users = search(Constants.SEARCH_USERS, "lena");
		assertEquals("[lena-loops]", Lists.titles(users));
		// The header says "results" even for a single match.
		assertEquals("1 results for \"lena\"", keyword(users));
		SearchActivity tracks = search(Constants.SEARCH_TRACKS, "dub");
		assertEquals("[Dub Plate Special, Dub Siren Study]", Lists.titles(tracks));
		assertEquals("2 results for \"dub\"", keyword(tracks));
		assertEquals("[Jazz Corner]", Lists.titles(search(Constants.SEARCH_GROUPS, "jazz")));
	}

	@Test
	public void aNewSearchOnTheSearchScreenShowsOnlyItsOwnResults() throws Exception {
		app().setCurrentSearchType(Constants.SEARCH_TRACKS);
		// Builds the activity with a controller rather than the launch helper so the second query
		// can be delivered with newIntent to this same instance, as when the user searches again
		// from the search screen.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dub")).setup();
		final SearchActivity search = controller.get();
		Lists.loaded(search);
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fjord"));
		// Waits on the header because it changes only once the second query's rows have loaded;
		// the list must then hold only that query's match, with none of the first query's tracks
		// left.
		Host.idleUntil(() -> "1 results for \"fjord\"".equals(keyword(search)));
		assertEquals("[Iron Fjord]", Lists.titles(search));
	}

	@Test
	public void noMatchShowsTheNotFoundAlert() throws Exception {
		search(Constants.SEARCH_USERS, "nobody-here");
		assertEquals("No Users Found!!", Host.dialogMessage());
		search(Constants.SEARCH_GROUPS, "polka");
		assertEquals("No Groups Found!!", Host.dialogMessage());
	}

	@Test
	public void playFromSearchSearchesTracks() throws Exception {
		// The users type is set on purpose: the play-from-search action must still search tracks,
		// so the two track titles show the action overrides the stored type.
		app().setCurrentSearchType(Constants.SEARCH_USERS);
		final SearchActivity search = Host.launch(SearchActivity.class,
				new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "blue"));
		Lists.loaded(search);
		assertEquals("[Blue Hour, Bossa Azul]", Lists.titles(search));
	}

	@Test
	public void resultRowsOpenTracksThePlayerAndGroupTracks() throws Exception {
		SearchActivity users = search(Constants.SEARCH_USERS, "okapi");
		// A user row and a group row each start a track list whose url extra names that account's
		// or group's tracks resource, while a track row opens the player and makes that track the
		// application's current one.
		Host.clickRow(users.getListView(), 0);
		assertEquals("users/1003/tracks", Host.nextStarted().getStringExtra("url"));

		SearchActivity tracks = search(Constants.SEARCH_TRACKS, "fjord");
		Host.clickRow(tracks.getListView(), 0);
		assertEquals(MediaControllerActivityNew.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("Iron Fjord", app().getTrack().getTitle());

		SearchActivity groups = search(Constants.SEARCH_GROUPS, "berlin");
		Host.clickRow(groups.getListView(), 0);
		assertEquals("groups/3002/tracks", Host.nextStarted().getStringExtra("url"));
	}

	@Test
	public void followFromATrackResultsContextMenu() throws Exception {
		SearchActivity tracks = search(Constants.SEARCH_TRACKS, "fjord");
		// Item 3 on a track row follows the track's user; the account's followings are then read
		// back through the application's own API client, so the server change is checked and not
		// just the alert.
		Host.contextItem(tracks, tracks.getListView(), 0, 3);
		Host.idleUntil(() -> "You started following metal-moth".equals(Host.dialogMessage()));
		assertTrue(CommonUtils.convertStreamToString(app().getSoundCloudObj().get("me/followings").getEntity()
				.getContent()).contains("<username>metal-moth</username>"));
	}

	@Test
	public void aGenreOpensTheSearchForItsTracks() throws Exception {
		GenreListActivity genres = Host.launch(GenreListActivity.class, new Intent());
		ExpandableListView list = genres.getExpandableListView();
		// Builds the child view at group 1, child 12 and hands it to onChildClick as a tap would;
		// the picked genre travels in the started intent's genre extra.
		View house = genres.getExpandableListAdapter().getChildView(1, 12, false, null, list);
		genres.onChildClick(list, house, 1, 12, 12);
		Intent intent = Host.nextStarted();
		assertEquals("House", intent.getStringExtra("genre"));

		// Following that intent opens the search screen, which lists the genre's tracks and shows
		// the count with the genre as the query.
		SearchActivity search = Host.follow(intent);
		Lists.loaded(search);
		assertEquals("[Savannah Groove, Night Tram, Deep Current, Matatu Ride]", Lists.titles(search));
		assertEquals("4 results for \"House\"", keyword(search));
	}
}
