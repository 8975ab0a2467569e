/*
 * Holds the main menu entries in insertion order and shows each one as an icon with text. Entries
 * are added one at a time through addItem. The backing list starts empty, so the count is 0 until
 * items are added. Each row comes from a newly inflated layout.
 */
package com.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.data.MainMenuListItem;
import com.zalnetix.soundcloud.premium.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<MainMenuListItem> m_mainMenuItems = new ArrayList<MainMenuListItem>();
	
	public MainMenuListAdapter(Context context) {
		mContext = context;
	}
	
	public void addItem(final MainMenuListItem item)
	{
		m_mainMenuItems.add(item);
	}

	@Override
	public int getCount() {
		return m_mainMenuItems.size();
	}

	@Override
	public MainMenuListItem getItem(int position) {
		return m_mainMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The answer comes from the item itself, so whether an entry can be chosen is decided when
	 * that item is built.
	 */
	public boolean isSelectable(final int position) {
		return m_mainMenuItems.get(position).isSelectable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MainMenuListItem item = m_mainMenuItems.get(position);

		// convertView is ignored, and the icon and text are set on a newly inflated row each time.
		View row = LayoutInflater.from(mContext).inflate(R.layout.main_menu_list,null);
		
		ImageView icon = (ImageView) row.findViewById(R.id.main_menu_icon);
		icon.setImageDrawable(item.getIcon());

		TextView txtTitle = (TextView) row.findViewById(R.id.main_menu_text);
		txtTitle.setText(item.getText());
			  
		return row;
	}
}
