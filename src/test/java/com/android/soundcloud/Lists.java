package com.android.soundcloud;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.data.Group;
import com.android.data.Track;
import com.android.data.User;

import java.util.ArrayList;
import java.util.List;

/** What a list screen shows, row by row: track titles, user names or group names. */
final class Lists {

	static String titles(ListView view) {
		ListAdapter adapter = view.getAdapter();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			result.add(item instanceof Track ? ((Track) item).getTitle()
					: item instanceof User ? ((User) item).getUsername() : ((Group) item).getName());
		}
		return result.toString();
	}
}
