/*
 * Exercises the track lists reached from the track menu. It checks which list each menu row opens,
 * paging when a list is scrolled to its end, artwork in recycled rows, and alerts and retries when
 * the server is down or a page keeps failing. It also covers the actions behind row clicks and the
 * context menu. Setup signs in and opens the track menu, and most tests use the hot list behind
 * menu row 1, whose first page holds 15 rows. Server-side effects are confirmed by reading
 * resources back through the application's API client.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.data.Track;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.urbanstew.soundcloudapi.SoundCloudAPI;

@RunWith(RobolectricTestRunner.class)
public class TrackListActivityWithPagingTest {

	/**
	 * Server root built from the environment variable named by the API library's host constant, so
	 * the expected track URIs match whatever address the tests run against.
	 */
	private static final String SERVER = "http://" + System.getenv(SoundCloudAPI.HOST_VARIABLE) + "/";

	private TrackMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		Host.signIn();
		menu = Host.launch(TrackMenuActivity.class, new Intent());
	}

	private TrackListActivityWithPaging hotTracks() throws Exception {
		return Lists.open(menu, 1);
	}

	/** What the server holds for the account, read through the application's own API. */
	private static String server(String resource) throws Exception {
		return CommonUtils.convertStreamToString(app().getSoundCloudObj().get(resource).getEntity().getContent());
	}

	@Test
	public void trackMenuOpensEachListInItsOrder() throws Exception {
		assertEquals("[Night Tram, Quiet Rooms, Deep Current]", Lists.titles(Lists.open(menu, 0)));
		TrackListActivityWithPaging hot = Lists.open(menu, 1);
		// The first page holds 15 rows; the paging tests rely on this for the selection at 14 and
		// the total of 17 after the next page.
		assertEquals(15, hot.getListView().getAdapter().getCount());
		assertTrue(Lists.titles(hot).startsWith("[Savannah Groove, Rollers, Warehouse 9, Harbour Lights, Iron Fjord,"));
		TrackListActivityWithPaging latest = Lists.open(menu, 2);
		assertTrue(Lists.titles(latest).startsWith("[Harbor Beats, Deep Current, Iron Fjord, Rollers,"));
		// Text with an entity comes in pieces, and the nested user has a permalink and uri of its own.
		Track harborBeats = (Track) Lists.row(latest, 0);
		assertEquals("Contemporary R&B", harborBeats.getGenre());
		assertEquals("harbor-beats", harborBeats.getPermalink());
		assertEquals(SERVER + "tracks/2015", harborBeats.getUri());
		assertEquals("[Harbor Beats, Bossa Azul, Savannah Groove, Warehouse 9, Harbour Lights, Dub Plate Special,"
				+ " Dub Siren Study, Matatu Ride, Saudade em Lisboa]", Lists.titles(Lists.open(menu, 3)));
		assertEquals("[Harbour Lights, Harbor Beats, Night Tram, Saudade em Lisboa, Blue Hour, Fog Over Leeds]",
				Lists.titles(Lists.open(menu, 4)));

		Host.clickRow(menu.getListView(), 5);
		// Menu row 5 opens the search screen with the track search type, 1.
		assertEquals(1, app().getCurrentSearchType());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final TrackListActivityWithPaging hot = hotTracks();
		final ListView list = hot.getListView();
		// Selecting index 14, the last row of the first page, and then reporting an idle scroll
		// makes the list ask for the next page; that page adds two rows, so the count reaches 17
		// and index 16 is its last row.
		list.setSelection(14);
		Host.idle();
		hot.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idleUntil(() -> list.getAdapter().getCount() == 17);
		assertEquals("Fog Over Leeds", ((Track) Lists.row(hot, 16)).getTitle());
	}

	@Test
	public void aRecycledRowKeepsItsOwnTracksArtwork() throws Exception {
		TrackListActivityWithPaging hot = hotTracks();
		ListView list = hot.getListView();
		final Track shown = (Track) Lists.row(hot, 0);
		final Track earlier = (Track) Lists.row(hot, 14);
		// Only rows that have been shown fetch artwork, so row 0 gets a bitmap while row 14 still
		// has none.
		Host.idleUntil(() -> shown.getBitmap() != null);
		assertNull(earlier.getBitmap());

		// Builds row 14's view, which starts its artwork fetch, then reuses that view for row 0 as
		// list recycling does; when row 14's bitmap arrives late, the reused view must still show
		// row 0's bitmap.
		View row = list.getAdapter().getView(14, null, list);
		list.getAdapter().getView(0, row, list);
		Host.idleUntil(() -> earlier.getBitmap() != null);
		ImageView art = (ImageView) row.findViewById(R.id.track_album_art);
		assertSame(shown.getBitmap(), ((BitmapDrawable) art.getDrawable()).getBitmap());
	}

	@Test
	public void artworkThatCannotBeFetchedIsReportedToItsHandler() throws Exception {
		// With the server stopped the fetch can only fail; the handler copies the message with
		// Message.obtain because the looper recycles the original once handleMessage returns.
		Host.stopServer();
		final Message[] reply = new Message[1];
		new WebUtils().connect(SERVER + "files/tracks/2001-large.jpg", 1000, 1000, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		Host.idle();
		assertEquals(WebUtils.HTTP_FAILED, reply[0].arg1);
	}

	@Test
	public void aPageThatKeepsFailingIsAskedForAgainOnTheNextScroll() throws Exception {
		// The first three requests whose address contains offset=15, the next page, fail; after
		// the error alert is dismissed with its negative button, the next idle scroll must ask for
		// that page again and get both rows.
		Host.failRequests("offset=15", 3);
		TrackListActivityWithPaging hot = hotTracks();
		final ListView list = hot.getListView();
		list.setSelection(14);
		Host.idle();
		hot.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idleUntil(() -> "Unknown Error".equals(Host.dialogMessage()));
		Host.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		hot.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idleUntil(() -> list.getAdapter().getCount() == 17);
	}

	@Test
	public void aLostConnectionShowsTheAlertAndRetryLoadsTheList() throws Exception {
		Host.stopServer();
		// Opens the list through the menu row so the activity is built from the intent the menu
		// starts while the server is already down.
		Host.clickRow(menu.getListView(), 1);
		final TrackListActivityWithPaging hot = Host.follow(Host.nextStarted());
		Host.idleUntil(() -> Host.latestDialog() != null && Host.latestDialog().isShowing());
		assertEquals(hot.getString(R.string.network_error), Host.dialogMessage());

		Host.startServer();
		// With the server back, the alert's positive button loads the list from its first row.
		Host.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Lists.loaded(hot);
		assertEquals("Savannah Groove", ((Track) Lists.row(hot, 0)).getTitle());
	}

	@Test
	public void aRowOpensThePlayerWithItsTrack() throws Exception {
		TrackListActivityWithPaging hot = hotTracks();
		Host.clickRow(hot.getListView(), 2);
		assertEquals(MediaControllerActivityNew.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("Warehouse 9", app().getTrack().getTitle());
		// A row click hands the whole loaded page to the application as the global track list,
		// with the clicked index current.
		assertEquals(2, app().getCurrTrackIndex());
		assertEquals(15, app().getGlobalTrackList().size());
	}

	@Test
	public void favouritesFromTheContextMenuChangeTheServerAndTheHeart() throws Exception {
		TrackListActivityWithPaging hot = hotTracks();
		ListView list = hot.getListView();
		Track savannah = (Track) Lists.row(hot, 0);
		assertFalse(savannah.getUserfavorite());
		// Context item 0 adds a favourite and item 1 removes one; each is checked on the track
		// object and in the server's favourites, and the add is also checked on the heart drawable
		// of a newly built row.
		assertTrue(Host.contextItem(hot, list, 0, 0));
		Host.idle();
		assertTrue(savannah.getUserfavorite());
		assertTrue(server("me/favorites").contains("<title>Savannah Groove</title>"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.heart_on,
				shadowOf(row.findViewById(R.id.track_add_to_favorite).getBackground()).getCreatedFromResId());

		Track harbour = (Track) Lists.row(hot, 3);
		assertTrue(harbour.getUserfavorite());
		assertTrue(Host.contextItem(hot, list, 3, 1));
		Host.idle();
		assertFalse(harbour.getUserfavorite());
		assertFalse(server("me/favorites").contains("<title>Harbour Lights</title>"));

		// A removal that does not reach the server leaves the track a favourite.
		Host.stopServer();
		assertTrue(Host.contextItem(hot, list, 0, 1));
		Host.idle();
		assertEquals(hot.getString(R.string.network_error), Host.dialogMessage());
		assertTrue(savannah.getUserfavorite());
	}

	@Test
	public void contextMenuOpensArtistTracksShareAndRecommendations() throws Exception {
		TrackListActivityWithPaging hot = hotTracks();
		ListView list = hot.getListView();
		// Item 3 opens the track user's track list, item 4 wraps the share text in a chooser
		// intent with the track's permalink and a tag, and item 6 opens the recommendations list
		// for the track's user.
		Host.contextItem(hot, list, 0, 3);
		Intent artist = Host.nextStarted();
		assertEquals("users/1003/tracks", artist.getStringExtra("url"));
		assertEquals("[Savannah Groove, Matatu Ride]", Lists.titles(Lists.follow(artist)));

		Host.contextItem(hot, list, 0, 4);
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://127.0.0.1:18089/dj-okapi/savannah-groove #soundgarage", share.getStringExtra(Intent.EXTRA_TEXT));

		Host.contextItem(hot, list, 0, 6);
		Intent echoNest = Host.nextStarted();
		assertEquals(EchoNestArtistList.class.getName(), echoNest.getComponent().getClassName());
		assertEquals("dj-okapi", echoNest.getStringExtra("artist"));
	}

	@Test
	public void theNowPlayingBarShowsThePlayingTrackAndOpensThePlayer() throws Exception {
		TrackListActivityWithPaging hot = hotTracks();
		Host.clickRow(hot.getListView(), 1);
		Host.nextStarted();
		// Sets the application's player intent by hand with the clicked track's id before the
		// people menu opens; the bar there must then be visible, show that track's title and open
		// the player when clicked.
		app().mMediaPlayerIntent = new Intent(app(), MDService.class).putExtra("trackId", app().getTrack().getId());

		PeopleMenuActivity people = Host.launch(PeopleMenuActivity.class, new Intent());
		View bar = people.findViewById(R.id.media_player_stub);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Rollers", ((android.widget.TextView) bar.findViewById(R.id.track_playing_now)).getText().toString());
		bar.performClick();
		assertEquals(MediaControllerActivityNew.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
