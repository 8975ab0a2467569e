/*
 * Lives as long as the process and is the one place where screens share state; they reach it by
 * casting getApplication(). Sign-in state changes only through setSoundCloudObj and resetOAuth,
 * which keep the field and the preferences file in step. onCreate reads that file back once at
 * start.
 */
package com.android.soundcloud;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.data.Constants;
import com.android.data.Track;
import com.android.data.User;
import com.android.soundcloud.utils.WebUtils;

import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

/**
 * State shared by the screens: the signed-in SoundCloud API, the current track and track list,
 * the selected user and the current search type. The access token is kept in the preferences
 * file Constants.SOUNDCLOUD_PREFS_FILE, so the API is rebuilt at start after a sign-in.
 */
public class SoundCloudApplication extends Application {

	private static final String PREF_TOKEN = "oauth_token";
	private static final String PREF_TOKEN_SECRET = "oauth_token_secret";

	/** The player service's intent; its "trackId" extra names the track that is playing. */
	public Intent mMediaPlayerIntent;

	private SoundCloudAPI m_api;
	private WebUtils m_webUtils = new WebUtils();
	private Track m_track;
	private User m_user;
	/**
	 * Stays a user search until a screen sets another type.
	 */
	private int m_currentSearchType = Constants.SEARCH_USERS;
	/**
	 * Index into m_globalTrackList; nothing here checks it against the list's size.
	 */
	private int m_currTrackIndex;
	/**
	 * getGlobalTrackList hands out this list itself, so every caller fills and reads the same
	 * shared list.
	 */
	private ArrayList<Track> m_globalTrackList = new ArrayList<Track>();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences(Constants.SOUNDCLOUD_PREFS_FILE, MODE_PRIVATE);
		String token = prefs.getString(PREF_TOKEN, null);
		String tokenSecret = prefs.getString(PREF_TOKEN_SECRET, null);
		// Both halves of the token are needed; if either is missing the API stays null, as it is
		// after resetOAuth.
		if (token != null && tokenSecret != null) {
			m_api = new SoundCloudAPI(Constants.SOUNDCLOUD_CONSUMER_KEY, Constants.SOUNDCLOUD_CONSUMER_SECRET,
					token, tokenSecret);
		}
	}

	/** The signed-in API, or null before sign-in. */
	public SoundCloudAPI getSoundCloudObj() {
		return m_api;
	}

	/** Takes the API of a completed sign-in and keeps its access token. */
	public void setSoundCloudObj(SoundCloudAPI api) {
		m_api = api;
		// api must already hold an access token, since both parts are stored here; commit writes
		// synchronously, so the token is on disk before this returns.
		getSharedPreferences(Constants.SOUNDCLOUD_PREFS_FILE, MODE_PRIVATE).edit()
				.putString(PREF_TOKEN, api.getToken())
				.putString(PREF_TOKEN_SECRET, api.getTokenSecret())
				.commit();
	}

	/** Drops the API and the kept access token. */
	public void resetOAuth() {
		m_api = null;
		// Removes only the two token keys; any other entries in the file are left as they are.
		getSharedPreferences(Constants.SOUNDCLOUD_PREFS_FILE, MODE_PRIVATE).edit()
				.remove(PREF_TOKEN)
				.remove(PREF_TOKEN_SECRET)
				.commit();
	}

	public WebUtils getWebUtils() {
		return m_webUtils;
	}

	public Track getTrack() {
		return m_track;
	}

	public void setTrack(Track track) {
		m_track = track;
	}

	public void setUser(User user) {
		m_user = user;
	}

	public User getSelectedUser() {
		return m_user;
	}

	public int getCurrentSearchType() {
		return m_currentSearchType;
	}

	public void setCurrentSearchType(int searchType) {
		m_currentSearchType = searchType;
	}

	public int getCurrTrackIndex() {
		return m_currTrackIndex;
	}

	public void setCurrTrackIndex(int index) {
		m_currTrackIndex = index;
	}

	public ArrayList<Track> getGlobalTrackList() {
		return m_globalTrackList;
	}
}
