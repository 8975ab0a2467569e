/*
 * Turns a list of Track objects into rows showing the title, user, duration, state icons and album
 * art. The now-playing marker is decided by comparing each track id with the "trackId" extra on
 * the media player intent held by the application object passed to the constructor. Rows are
 * recycled through convertView. Each row's artwork view is tagged with its track, and the artwork
 * comes from a stored bitmap, a GrabURL, or a placeholder.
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
import com.android.data.Track;
import com.android.soundcloud.SoundCloudApplication;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import java.util.List;

public class TrackListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Track> m_trackItems;
	private SoundCloudApplication m_soundCloudApp;
	
	public TrackListAdapter(Context context, SoundCloudApplication myApp) {
		m_soundCloudApp = myApp;
		mContext = context;
	}
	
	public void setTrackList(List<Track> items) {
		this.m_trackItems = items;
	}

	@Override
	public int getCount() {
		// A list that has not been set counts as empty, so the view can ask before setTrackList is
		// called.
		return m_trackItems != null ? m_trackItems.size() : 0;
	}

	@Override
	public Track getItem(int position) {
		return m_trackItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Track item = m_trackItems.get(position);

		View row = convertView;
		
		// A recycled row is reused, so every indicator below must set its own visibility or
		// background on each call.
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.track_list_layout,null);
		}
		
		Resources res = mContext.getResources();
		
		ImageView nowPlayingIcon = (ImageView) row.findViewById(R.id.icon_now_playing);

		// With no media player intent present, the now-playing icon's visibility is not changed
		// here. A track matches only when the "trackId" extra equals its id.
		if (m_soundCloudApp.mMediaPlayerIntent != null) {
			
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			if (trackId != null && trackId.equals(item.getId())) {
				CommonLog.i("TRACKLISTADAPTER", "*************** MATCHED TRACK = " + trackId + "TRACK NAME = " + item.getTitle());
				nowPlayingIcon.setVisibility(View.VISIBLE);
			}
			else {
				nowPlayingIcon.setVisibility(View.GONE);
			}
		}

		ImageView heardIcon = (ImageView) row.findViewById(R.id.icon_heard);
		// Check if the track is heard
		
		try {
			// A playback count such as "3" hides the icon, meaning the track has been heard. "0",
			// a negative value, or text that does not parse, such as null or "abc", shows it.
			if (Integer.parseInt(item.getUserplaybackcount()) > 0) {
				heardIcon.setVisibility(View.GONE);
			}
			else {
				heardIcon.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			heardIcon.setVisibility(View.VISIBLE);
		}
		
		// Set Track Title
		
		TextView trackTitle = (TextView) row.findViewById(R.id.track_title);
		trackTitle.setText(item.getTitle());
		
		// Set User Name
		
		TextView userName = (TextView) row.findViewById(R.id.track_username);
		userName.setText(item.getUsername());
		
		// Set Track Duration
		
		TextView trackDuration = (TextView) row.findViewById(R.id.track_duration);
		trackDuration.setText(CommonUtils.formatDuration(item.getDuration())); 
				
		// Check if the track is private
		
		ImageView privateIcon = (ImageView)row.findViewById(R.id.track_private);
		// The match is exact and case-sensitive, so only the string "private" shows the lock icon.
		if (item.getSharing().equals("private")) {
			privateIcon.setVisibility(View.VISIBLE);
		}
		else {
			privateIcon.setVisibility(View.GONE);
		}
		
		// Check if the track is downloadable
		
		ImageView downloadIcon = (ImageView)row.findViewById(R.id.track_download);
		if (item.getDownloadable()) {
			downloadIcon.setVisibility(View.VISIBLE);
		}
		else {
			downloadIcon.setVisibility(View.GONE);
		}
		
		// Check if the track is in user favorites

		
		ImageView userFavoriteIcon = (ImageView)row.findViewById(R.id.track_add_to_favorite);
		// The favorite state is shown through the background resource, switching between the
		// heart_on and heart_off drawables.
		if (item.getUserfavorite()) {
			userFavoriteIcon.setBackgroundResource(R.drawable.heart_on);
		}
		else {
			userFavoriteIcon.setBackgroundResource(R.drawable.heart_off);
		}

		// Load the album art here
		
		ImageView imageView = (ImageView)row.findViewById(R.id.track_album_art);
		// The view is tagged with the track it now shows, so artwork still loading for a track
		// the recycled row showed before is not put on it.
		imageView.setTag(item);
        Drawable cachedImage = res.getDrawable(R.drawable.album_art_thumb);
        
        // A stored bitmap is shown directly. Otherwise a non-empty artwork URL puts up the
        // thumbnail placeholder and starts a GrabURL with the track and view. A null or empty URL
        // keeps the placeholder.
        if (item.getBitmap() == null) {
	        if (item.getArtworkurl() != null && item.getArtworkurl().length() != 0) {
		        
			        imageView.setImageDrawable(cachedImage);
			        
			        GrabURL obj = new GrabURL(imageView, item);
			        obj.execute(item.getArtworkurl()); // Execute GrabUrl in it's own thread
		        	 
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
