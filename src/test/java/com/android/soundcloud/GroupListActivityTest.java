/*
 * Drives the group menu against the test server. Its first three rows open group lists in
 * different orders, and the fourth sets the search type. A group row's click and context items
 * then open the group's tracks, its people and a share chooser.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	private GroupMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		Host.signIn();
		menu = Host.launch(GroupMenuActivity.class, new Intent());
	}

	@Test
	public void groupsMenuOpensYourActiveAndLatestGroupsAndSearch() throws Exception {
		assertEquals("[#SCOTD, Deep House Lovers]", Lists.titles(Lists.open(menu, 0)));
		assertEquals("[#SCOTD, Deep House Lovers, Jazz Corner, Berlin Techno]", Lists.titles(Lists.open(menu, 1)));
		assertEquals("[Jazz Corner, Berlin Techno, Deep House Lovers, #SCOTD]", Lists.titles(Lists.open(menu, 2)));
		Host.clickRow(menu.getListView(), 3);
		// Checks the value the search row stores in the shared search type.
		assertEquals(2, app().getCurrentSearchType());
	}

	@Test
	public void aRowOpensTheGroupsTracksAndTheContextMenuItsPeopleAndShare() throws Exception {
		GroupListActivity groups = Lists.open(menu, 2);
		ListView list = groups.getListView();
		Host.clickRow(list, 0);
		assertEquals("[Saudade em Lisboa, Blue Hour, Nova Swing]",
				Lists.titles(Lists.follow(Host.nextStarted())));

		// Context item 1 on row 0 passes the group's contributors resource in the "url" extra.
		Host.contextItem(groups, list, 0, 1);
		Intent contributors = Host.nextStarted();
		assertEquals("groups/3003/contributors", contributors.getStringExtra("url"));
		assertEquals("[rio-strings, nova-jazz-trio]", Lists.titles(Lists.follow(contributors)));
		// Item 2 is checked on row 1, a different group, and opens its user list.
		Host.contextItem(groups, list, 1, 2);
		assertEquals("[lena-loops, kite-morgan]", Lists.titles(Lists.follow(Host.nextStarted())));

		Host.contextItem(groups, list, 0, 3);
		// Sharing goes through a chooser, so the text is read from the inner intent held in
		// EXTRA_INTENT.
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://127.0.0.1:18089/groups/3003 #soundgarage", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
