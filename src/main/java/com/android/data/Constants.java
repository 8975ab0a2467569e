/*
 * Holds the request paths, query fragments, search type codes and preference file name shared by
 * the application's SoundCloud calls.
 */
package com.android.data;

/**
 * Constant definitions to be used thru out the application
 *
 */
public final class Constants
{
	public static int    	PAGE_SIZE 						= 15; 	/* Get 15 records per HTTP call */
	/**
	 * Formatted with a limit and an offset: String.format(GET_PAGE_SIZE, PAGE_SIZE, 30) gives
	 * ?limit=15&offset=30, which is the third page.
	 */
	public static String 	GET_PAGE_SIZE 					= "?limit=%d&offset=%d";
	public static String    GET_TRACKS 						= "tracks";
	public static String 	GET_TRACKS_USER 				= "users/%s/tracks";
	public static String 	GET_TRACKS_ME 					= "me/tracks";
	public static String 	GET_TRACKS_ME_FOLLOWING 		= "me/followings/tracks";
	public static String 	GET_TRACKS_ME_FOLLOWERS 		= "me/followers/tracks";
	public static String	GET_TRACKS_ME_FAVORITES			= "me/favorites";
	/**
	 * The order fragments start with & so they can follow a query already begun, as in
	 * tracks?limit=15&offset=0&order=hotness.
	 */
	public static String 	GET_HOT_TRACKS 					= "&order=hotness";
	public static String	GET_LATEST_TRACKS				= "&order=created_at";
	public static String	ORDER_FAVORITE_TRACKS			= "&order=favorited_at";
	public static String	GET_ME_FOLLOWING				= "me/followings";
	public static String	GET_ME_FOLLOWERS				= "me/followers";
	public static String	GET_GROUPS_ME					= "me/groups";
	public static String	GET_GROUPS						= "groups";
	public static String	GET_TRACKS_GROUP				= "groups/%s/tracks";
	/**
	 * Takes two %s values: a group id, then a second path segment.
	 */
	public static String	GET_USERS_GROUP					= "groups/%s/%s";
	public static String	GET_ME_COMMENTS					= "me/comments";
	/**
	 * The search paths end in q= or genres= so the search text is appended directly.
	 */
	public static String	GET_TRACK_SEARCH				= "tracks?order=hotness&q=";
	public static String	GET_USER_SEARCH					= "users?q=";
	public static String	GET_GENRE_SEARCH				= "tracks?order=hotness&genres=";
	public static String	GET_SEARCH_TYPE_USERS			= "search_users";
	public static String	GET_SEARCH_TYPE_TRACKS			= "search_tracks";
	public static String	GET_GROUP_SEARCH				= "groups?order=hotness&q=";
	/**
	 * The POST paths end in a slash so an id can be appended.
	 */
	public static String	POST_ADD_TO_FAVORITE			= "me/favorites/";
	public static String	POST_START_FOLLOWING			= "me/followings/";
	public static String	POST_JOIN_GROUP					= "me/groups/";
	
	/**
	 * These four fields are not final, unlike the preference file name, so other code may assign
	 * them at runtime.
	 */
	public static String	SOUNDCLOUD_CONSUMER_KEY			= "YOUR_CONSUMER_KEY";
	public static String	SOUNDCLOUD_CONSUMER_SECRET		= "YOUR_CONSUMER_SECRET";
	public static String	SOUNDCLOUD_TOKEN				= "YOUR_TOKEN";
	public static String	SOUNDCLOUD_TOKEN_SECRET			= "YOUR_TOKEN_SECRET";
	
	public static final String	SOUNDCLOUD_PREFS_FILE	    = "soundcloud";

	public static final int SEARCH_USERS				   	= 0;
	public static final int SEARCH_TRACKS				  	= 1;
	public static final int SEARCH_GROUPS				  	= 2;
	public static final int SEARCH_GENRE					= 3;
	public static final String 	TAG 							= "SoundCloud";
	public static final boolean BUILD_AMAZON 					= false;
}
