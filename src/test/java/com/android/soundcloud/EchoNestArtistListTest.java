/*
 * Checks the similar-artists screen against the test server. It covers the screen's header and
 * rows, a row opening a track search, and the context menu's genre search. It also checks that the
 * screen appears before a reply arrives and that an unknown artist brings an alert. Every test
 * signs in first.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.data.Constants;
import com.zalnetix.soundcloud.premium.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EchoNestArtistListTest {

	@Before
	public void signIn() throws Exception {
		Host.signIn();
	}

	/**
	 * The artist to look up is passed in the "artist" extra the screen is launched with.
	 */
	private EchoNestArtistList recommendationsFor(String artist) {
		return Host.launch(EchoNestArtistList.class,
				new Intent(app(), EchoNestArtistList.class).putExtra("artist", artist));
	}

	@Test
	public void similarArtistsOpenTheirTracksAndTheirGenreSearch() throws Exception {
		EchoNestArtistList list = recommendationsFor("lena-loops");
		Lists.loaded(list);
		assertEquals("Artists similar to \"lena-loops\"",
				((TextView) list.findViewById(R.id.search_keyword)).getText().toString());
		// Rows are Echo Nest Artist objects, which Lists.titles can't name, so the row is cast and
		// read directly.
		assertEquals("beat-harbor", ((com.echonest.api.v4.Artist) Lists.row(list, 0)).getName());
		assertEquals(1, list.getListView().getAdapter().getCount());

		Host.clickRow(list.getListView(), 0);
		Intent tracks = Host.nextStarted();
		// Clicking a row leaves the shared search type set to tracks before the track search
		// opens.
		assertEquals(Constants.SEARCH_TRACKS, app().getCurrentSearchType());
		SearchActivity search = Lists.follow(tracks);
		assertEquals("[Harbor Beats, Dub Plate Special]", Lists.titles(search));

		// Context item 0 on row 0 sends a search intent carrying the artist's name as its genre
		// and switches the search type.
		Host.contextItem(list, list.getListView(), 0, 0);
		Intent genre = Host.nextStarted();
		assertEquals(Intent.ACTION_SEARCH, genre.getAction());
		assertEquals("beat-harbor", genre.getStringExtra("genre"));
		assertEquals(Constants.SEARCH_GENRE, app().getCurrentSearchType());
	}

	@Test
	public void theScreenShowsWhileEchoNestIsStillAnswering() throws Exception {
		// With the server down, a socket that accepts connections but never answers makes the
		// lookup hang.
		Host.stopServer();
		String[] host = System.getenv("ECHO_NEST_API_HOST").split(":");
		// ECHO_NEST_API_HOST holds host:port; try-with-resources closes the listener when the
		// checks end.
		try (ServerSocket silent = new ServerSocket(Integer.parseInt(host[1]), 50, InetAddress.getByName(host[0]))) {
			long start = System.currentTimeMillis();
			EchoNestArtistList list = recommendationsFor("lena-loops");
			// Launch must return within ten seconds with the progress view showing, so the lookup
			// can't be running on the UI thread.
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertEquals(View.VISIBLE, list.findViewById(R.id.progress_loading).getVisibility());
		}
	}

	@Test
	public void anArtistEchoNestDoesNotKnowShowsTheAlert() throws Exception {
		recommendationsFor("nobody-at-all");
		// The alert appears only after the network round trip, so the test idles until a dialog
		// exists.
		Host.idleUntil(() -> Host.latestDialog() != null);
		assertEquals("Could not find similar artists to nobody-at-all on Echo Nest", Host.dialogMessage());
	}
}
