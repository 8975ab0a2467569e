/*
 * Shows a list of User objects as rows with online status, username, full name, location and an
 * avatar. The list comes from setUserList, and a missing list counts as zero rows. getView
 * inflates a new row each time, so visibility changes made for one user never reach another.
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
import com.android.data.User;
import com.zalnetix.soundcloud.premium.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<User> m_userItems;
	
	public UserListAdapter(Context context) {
			mContext = context;
	}
	
	public void setUserList(List<User> items) {
		this.m_userItems = items;
	}

	@Override
	public int getCount() {
		if (m_userItems != null) {
			return m_userItems.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public User getItem(int position) {
		return m_userItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		User item = m_userItems.get(position);

		View row = LayoutInflater.from(mContext).inflate(R.layout.user_list_layout_new,null);
		
		Resources res = mContext.getResources();
		
		ImageView userStatusIcon = (ImageView)row.findViewById(R.id.user_online_status);

		if (item.getOnline()) {
			userStatusIcon.setVisibility(View.VISIBLE);
		}
		else {
			userStatusIcon.setVisibility(View.GONE);
		}
		
		// Set User Name

		TextView txtTitle = (TextView) row.findViewById(R.id.user_name);
		txtTitle.setText(item.getUsername());
		
		// Full Name
		
		TextView fullName = (TextView)row.findViewById(R.id.user_full_name);		
		// An empty full name hides its view completely, so the row does not keep a blank line.
		if (item.getFullname().length() != 0) {
			fullName.setText(item.getFullname());
		}
		else {
			fullName.setVisibility(View.GONE);
		}
		
		// City and Country
		
		TextView city = (TextView)row.findViewById(R.id.user_city);
		// The location text is built from city and country. "Berlin" and "Germany" give "Berlin,
		// Germany", and an empty city gives just "Germany".
		String userCity = "";
		if (item.getCity().length() != 0) {
			userCity = item.getCity();
		}
		if (userCity.length() != 0) {
			userCity = userCity + ", " + item.getCountry();
		}
		else {
			userCity = userCity + item.getCountry();
		}
		city.setText(userCity);

		// Load the profile pic here
		
		ImageView imageView = (ImageView)row.findViewById(R.id.user_profile_pic);
        Drawable cachedImage = res.getDrawable(R.drawable.default_avatar_large);
        
        // A bitmap already held by the user is shown directly. When there is none, a non-empty
        // avatar URL shows the default avatar and starts a GrabURL with it. A null or empty URL
        // keeps the default avatar.
        if (item.getBitmap() == null) {
	        if (item.getAvatarurl() != null && item.getAvatarurl().length() != 0) {
		        	
				imageView.setImageDrawable(cachedImage);
			        
				GrabURL obj = new GrabURL(imageView, item);
				obj.execute(item.getAvatarurl()); // Execute GrabUrl in it's own thread
		        	 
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
