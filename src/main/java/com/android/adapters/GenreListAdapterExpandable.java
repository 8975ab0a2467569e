/*
 * Backs a two-level expandable list of music genres from two fixed arrays. Group i is groups[i],
 * and its sub-genres are the row children[i]; both arrays have 11 entries in matching order. Every
 * lookup indexes the arrays directly, so the positions passed in must be in range. Group and child
 * rows reuse convertView and only set their text.
 */
package com.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalnetix.soundcloud.premium.R;

public class GenreListAdapterExpandable extends BaseExpandableListAdapter {
	
	private Context mContext;
	
	private String[] groups = { "Easy Listening", "Electronic", "Jazz", "Latin", "Metal", "Pop", "R&B/Urban", "Rap", "Reggae", "Rock", "Soundtracks"};
	/**
	 * Row i holds the sub-genres of groups[i]. For example, children[1][0] is "Acid House" under
	 * "Electronic", so the two arrays must be edited together.
	 */
	private String[][] children = {
	        { "Exotica", "Light Rock", "Lounge", "Orchestral Pop", "Polka", "Space Age Pop" },
	        { "Acid House", "Ambient", "Big Beat", "Breakbeat", "Dance", "Demo", "Disco", "Downtempo", "Drum and Bass",
	        		"Electro", "Garage", "Hard House", "House", "IDM", "Jungle", "Progressive", "Techno", "Trance", "Tribal", "Trip Hop" },
	        { "Acid Jazz", "Avant Garde", "Big Band", "Bop", "Classic Jazz", "Cool Jazz", "Fusion", "Hard Bop", "Latin Jazz", "Smooth Jazz", "Swing", 
	        		"Vocal Jazz", "World Fusion" },
	        { "Bachata", "Banda", "Bossa Nova", "Cumbia", "Latin Dance", "Latin Pop", "Latin Rap/Hip-Hop", "Latin Rock", "Mariachi", "Merengue", "Ranchera", 
	        		"Reggaeton", "Regional Mexican", "Salsa", "Tango", "Tejano", "Tropicalia"},
	        { "Black Metal", "Classic Metal", "Extreme Metal", "Grindcore", "Hair Metal", "Heavy Metal", "Metalcore", "Power Metal", "Progressive Metal", 
	        		"Rap Metal"},
	        { "Adult Contemporary", "Bubblegum Pop", "Dance Pop", "Oldies", "Soft Rock", "Teen Pop", "World Pop" },
	        { "Classic R&B", "Contemporary R&B", "Doo Wop", "Funk", "Motown", "Neo-Soul", "Soul", "Urban Contemporary" },
	        { "Alternative Rap", "Dirty South", "East Coast Rap", "Freestyle", "Gangsta Rap", "Hip Hop", "Mixtapes", "Old School", "Turntablism", "Underground Hip-Hop" },
	        { "Contemporary Reggae", "Dancehall", "Dub", "Pop-Reggae", "Ragga", "Reggae Roots" },
	        { "Alternative", "British Invasion", "Classic Rock", "Garage Rock", "Glam", "Hard Rock", "Prog Rock", "Psychedelic", "Rock & Roll", "Singer/Songwriter" },
	        { "Anime", "Kids", "Original Score", "Showtunes", "Video Game Music" }
	};
	
	public GenreListAdapterExpandable(Context context) {
		mContext = context;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so they are unique only inside one group.
		// For example, child 0 of every group has id 0.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A recycled view is reused as is, and only its text is replaced. A new one is inflated
		// only when none is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.genre_list_child_layout, null);
		}
		TextView txtView = (TextView)convertView.findViewById(R.id.genre_child_name);
		
		// A layout without the expected text view is returned unchanged instead of failing.
		if (txtView != null) {
			txtView.setText(getChild(groupPos, childPos).toString());
		}
		return convertView;
	}

	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public int getGroupCount() {
		return groups.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.genre_list_layout, null);
		}
		TextView txtView = (TextView)convertView.findViewById(R.id.genre_name);
		
		if (txtView != null) {
			txtView.setText(getGroup(groupPos).toString());
		}
		return convertView;
	}

	/**
	 * Ids can be reported as stable because the arrays never change at runtime, so a position
	 * always names the same genre.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
