/*
 * Shows a list of Group objects as rows with the group name, a short description and a group
 * picture. The list is set through setList and read directly by every adapter method. getView
 * inflates a fresh row each time, and the picture comes from a bitmap on the group, a GrabURL
 * started with its artwork URL, or the default group image.
 */
package com.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.data.GrabURL;
import com.android.data.Group;
import com.zalnetix.soundcloud.premium.R;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Group> m_groupItems;
	
	public GroupListAdapter(Context context) {
		mContext = context;
	}
	
	public void setList(List<Group> items) {
		this.m_groupItems = items;
	}

	@Override
	public int getCount() {
		return m_groupItems.size();
	}

	@Override
	public Group getItem(int position) {
		return m_groupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Group item = m_groupItems.get(position);

		// A new row is inflated on each call, so convertView is ignored.
		View row = LayoutInflater.from(mContext).inflate(R.layout.group_list_layout,null);
		
		Resources res = mContext.getResources();

		TextView groupName = (TextView) row.findViewById(R.id.group_name);
		groupName.setText(item.getName());
		
		TextView groupDescp = (TextView) row.findViewById(R.id.group_descp);
		groupDescp.setText(item.getShortDescp());
		
		// Load the profile pic here
		
				
		ImageView imageView = (ImageView)row.findViewById(R.id.group_profile_pic);
        Drawable cachedImage = res.getDrawable(R.drawable.default_group_large);
        
        // A stored bitmap is used directly, with no download. When there is no bitmap, a non-empty
        // artwork URL shows the default image while GrabURL is started with the group and the
        // view. A null or empty URL leaves the default image in place.
        if (item.getBitmap() == null) {
	        if (item.getArtworkUrl() != null && item.getArtworkUrl().length() != 0) {
		        
			        imageView.setImageDrawable(cachedImage);
			        
			        GrabURL obj = new GrabURL(imageView, item);
			        obj.execute(item.getArtworkUrl()); // Execute GrabUrl in it's own thread
		        	 
		     }
		     else {
		        	
		     	  imageView.setImageDrawable(cachedImage);
		     } 
        }
        else {
        		
        	imageView.setImageBitmap(item.getBitmap());
        }
			  
		return row;
	}
}
