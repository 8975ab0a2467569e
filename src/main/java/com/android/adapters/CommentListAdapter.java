/*
 * Turns a list of Comment objects into rows showing the commenter's name, an optional timestamp,
 * the comment text and a profile picture. The list comes in through setList and every adapter
 * method reads it directly, so it must be set before the adapter is attached to a view.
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

import com.android.data.Comment;
import com.android.data.GrabURL;
import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Comment> m_commentItems;
	
	public CommentListAdapter(Context context) {
		mContext = context;
	}
	
	public void setList(List<Comment> items) {
		this.m_commentItems = items;
	}

	@Override
	public int getCount() {
		return m_commentItems.size();
	}

	@Override
	public Comment getItem(int position) {
		return m_commentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Comment item = m_commentItems.get(position);

		// Every call inflates a new row and convertView is never reused, so no settings from an
		// earlier row carry over.
		View row = LayoutInflater.from(mContext).inflate(R.layout.comment_list_layout,null);
		
		Resources res = mContext.getResources();
		
		// Set user name

		TextView userName = (TextView) row.findViewById(R.id.comment_username);
		userName.setText(item.getUserName());
		
		// Set timestamp
		
		TextView timeStamp = (TextView) row.findViewById(R.id.comment_timestamp);
		// An empty timestamp leaves the text view as the layout defines it; a non-empty one goes
		// through CommonUtils.formatDuration and gets " at " in front.
		if (item.getTimeStamp().length() != 0) {
			timeStamp.setText(" at " + CommonUtils.formatDuration(item.getTimeStamp()));
		}

		// Set comment
		
		TextView commentDescp = (TextView) row.findViewById(R.id.comment_descp);
		commentDescp.setText(item.getCommentBody());
		
		// Load the profile pic here
		
		ImageView imageView = (ImageView)row.findViewById(R.id.comment_profile_pic);
        Drawable cachedImage = res.getDrawable(R.drawable.default_avatar_large);
        
        // A bitmap already stored on the comment is shown directly. Otherwise a non-empty avatar
        // URL shows the default avatar and starts a GrabURL with that URL. A null or empty URL
        // just keeps the default avatar.
        if (item.getAvatarBitmap() == null) {
        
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
        		
        		imageView.setImageBitmap(item.getAvatarBitmap());
        }
		return row;
	}
}
