/*
 * Launches list screens for the tests, waits for them and reads them. open and follow start a
 * screen from a menu click or an intent, and loaded waits until its adapter has rows. titles
 * renders the rows' names as one string.
 */
package com.android.soundcloud;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.data.Group;
import com.android.data.Track;
import com.android.data.User;

import java.util.ArrayList;
import java.util.List;

/** What a list screen shows, row by row: track titles, user names or group names. */
final class Lists {

	/** Clicks a menu row and gives the list screen it opens once its rows have arrived. */
	static <T extends ListActivity> T open(ListActivity menu, int row) throws Exception {
		Host.clickRow(menu.getListView(), row);
		return follow(Host.nextStarted());
	}

	/** Launches the list screen the intent names and gives it once its rows have arrived. */
	static <T extends ListActivity> T follow(Intent intent) throws Exception {
		T list = Host.follow(intent);
		loaded(list);
		return list;
	}

	static void loaded(ListActivity list) throws Exception {
		final ListView view = list.getListView();
		// A list that stays empty times out after ten seconds, so this suits only screens expected
		// to have rows.
		Host.idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
	}

	static Object row(ListActivity list, int position) {
		return list.getListView().getAdapter().getItem(position);
	}

	static String titles(ListActivity list) {
		return titles(list.getListView());
	}

	static String titles(ListView view) {
		ListAdapter adapter = view.getAdapter();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Any item that is neither a Track nor a User is cast to Group, which throws for any
			// other type.
			result.add(item instanceof Track ? ((Track) item).getTitle()
					: item instanceof User ? ((User) item).getUsername() : ((Group) item).getName());
		}
		// List.toString gives the form the tests compare against, such as "[A, B]".
		return result.toString();
	}
}
