/*
 * Shows a list of Echo Nest Artist objects as rows that carry only the artist name. The list is
 * supplied through setUserList, and a missing list reads as zero rows. getView uses the shared
 * user row layout but always hides its online-status icon.
 */
package com.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;
import com.echonest.api.v4.Artist;

import java.util.List;

public class EchoNestArtistAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Artist> m_userItems;
	
	public EchoNestArtistAdapter(Context context) {
			mContext = context;
	}
	
	public void setUserList(List<Artist> items) {
		this.m_userItems = items;
	}

	@Override
	public int getCount() {
		// With no list set yet, the adapter reports an empty list instead of failing.
		if (m_userItems != null) {
			return m_userItems.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public Artist getItem(int position) {
		return m_userItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Artist item = m_userItems.get(position);

		View row = LayoutInflater.from(mContext).inflate(R.layout.user_list_layout_echonest,null);
		// Any exception while filling the row is logged, and the row is still returned, possibly
		// without its name set.
		try {
			TextView txtTitle = (TextView) row.findViewById(R.id.user_name);
			txtTitle.setText(item.getName());
			
			ImageView userStatusIcon = (ImageView)row.findViewById(R.id.user_online_status);
			// Artists have no online state, so the status icon from the shared layout is always
			// hidden.
			userStatusIcon.setVisibility(View.GONE);
		}
		catch (Exception e) {
			CommonLog.e("EchoNestArtistAdapter", "EXCEPTION = " + e.getMessage());
		}
		return row;
	}
}
