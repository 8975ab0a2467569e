/*
 * Shows the app's top-level menu of five sections and sends taps to the matching screens, but only
 * once a SoundCloud API object exists; without one, any tap opens a sign-in dialog that leads to
 * the OAuth screen. On each resume the API object is read from the application. If it exists but
 * no user details are stored, doGetUserInfo starts an asynchronous GET, and its result comes back
 * as a Message to getUserListHandler, which either shows an error or passes the stream to
 * httpSoundCloudRespHandler to parse and store the first user. The options menu covers sign-in or
 * sign-out, about, feedback, sharing, social links and rating.
 */
package com.android.soundcloud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapters.MainMenuListAdapter;
import com.android.data.AsyncHttpGet;
import com.android.data.MainMenuListItem;
import com.android.data.User;
import com.android.data.UserXmlHandler;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.android.soundcloud.utils.CommonUtils;
import com.android.soundcloud.utils.WebUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.urbanstew.soundcloudapi.SoundCloudAPI;

public class MainMenuActivity extends ListActivity {

	private static final String TAG="MainMenuActivity";
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them, and
	 * onCreateOptionsMenu uses the same numbers as each item's order.
	 */
	private static final int OPTIONS_MENU_LOGIN = 0;
	private static final int OPTIONS_MENU_ABOUT = 1;
	private static final int OPTIONS_MENU_FEEDBACK = 2;
	private static final int OPTIONS_MENU_SHARE_APP = 3;
	private static final int OPTIONS_MENU_FACEBOOK_LIKE = 4;
	private static final int OPTIONS_MENU_TWITTER_FOLLOW = 5;
	private static final int OPTIONS_MENU_RATE_US = 6;
	
	/**
	 * Kept across responses: httpSoundCloudRespHandler gives it to the XML handler to fill, then
	 * replaces it with the handler's list.
	 */
	private ArrayList<User> m_userList;
	private SoundCloudApplication m_soundCloudApp;
	/**
	 * Created once in onCreate and shown while the profile request runs; the response handler
	 * cancels it and onDestroy dismisses it.
	 */
	private ProgressDialog mDialog=null;
	private WebUtils m_webUtils;
	private UserXmlHandler userXmlHandler;
	/**
	 * Comes from the launching intent; only the value "failed" is acted on, in onResume.
	 */
	private String m_loginStatus;
	/**
	 * Null means not signed in: list taps then open the sign-in dialog, and the options menu
	 * offers Sign-in instead of Sign-out.
	 */
	private SoundCloudAPI m_api;
	private TextView mTitleTextView;
	private Button mSearchBtn;
	private ProgressBar mProgressBar;
	private TextView mProgressLoadingText;
	private LinearLayout mMediaPlayerStub;
	
	/**
	 * Held so onDestroy can cancel a profile request that has not finished.
	 */
	private AsyncTask<String, Void, Void> httpTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.soundcloud_plain_list);
		
		Window window=getWindow();    		
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
		m_loginStatus=getIntent().getStringExtra("loginStatus");
		
		mTitleTextView = (TextView) findViewById(R.id.header_title);
		mTitleTextView.setText("SoundGarage Menu");
		mSearchBtn = (Button) findViewById(R.id.search_icon);
		mSearchBtn.setVisibility(View.INVISIBLE);
		mProgressBar = (ProgressBar) findViewById(android.R.attr.theme);
		mProgressBar.setVisibility(View.GONE);
		mProgressLoadingText = (TextView) findViewById(R.id.progress_loading);
		mProgressLoadingText.setVisibility(View.GONE);
		
        // Cancelable, so the user can dismiss the profile dialog with back while the request is
        // still running.
        if(mDialog==null)
        {
        	mDialog=new ProgressDialog(this);
        	mDialog.setMessage("Getting your profile ...");
        	mDialog.setIndeterminate(true);
        	mDialog.setCancelable(true);
        }
		
		// Item order matters: onListItemClick maps positions 0 to 4 to screens in this same order,
		// so adding or reordering items here needs that switch changed too.
		MainMenuListAdapter listApdatper = new MainMenuListAdapter(this);
		
		Resources res = getResources();
		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.you
				), res.getDrawable(R.drawable.ic_mainmenu_you)));
		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.tracks
				), res.getDrawable(R.drawable.ic_mainmenu_tracks)));

		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.people
				), res.getDrawable(R.drawable.ic_mainmenu_people)));
		
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.groups
				), res.getDrawable(R.drawable.ic_mainmenu_groups)));
		listApdatper.addItem(new MainMenuListItem(res.getString(R.string.genre
				), res.getDrawable(R.drawable.ic_mainmenu_tracks)));
		
		setListAdapter(listApdatper);
		
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(
		"/MainMenuActivity");
					
	}

	@Override
	protected void onResume() {
		super.onResume();

		CommonLog.i(TAG, "RESUMING.......");
		
		// Read on every resume rather than once in onCreate, so a sign-in finished in the OAuth
		// screen takes effect when the user comes back here.
		m_soundCloudApp=(SoundCloudApplication)getApplication();
		m_api=m_soundCloudApp.getSoundCloudObj();
		if(m_api!=null)
		{
			CommonLog.i(TAG, ">> SUCCESSFUL CREATE SOUNDCLOUD OBJ");			
			// Stored user details mark that the profile was already fetched; when they are missing
			// while an API object exists, the login is treated as new and the profile is
			// requested.
			User userObj=CommonUtils.readUserDetails(this);
			if(userObj==null){
				Toast.makeText(this, "Successfully Logged-In ...", Toast.LENGTH_SHORT).show();
				doGetUserInfo();
			}
			else
				CommonLog.i(TAG,"****** USERNAME = "+userObj.getUsername());
		}
		else
		{
			CommonLog.i(TAG,"******** SOUNDCLOUD API NOT CREATED ********");
			// Only an explicit failed status from the launching intent raises an alert; a missing
			// API object on its own is silent.
			if(m_loginStatus!=null && m_loginStatus.equals("failed"))
				showAlertMsg("Could not link application with SoundCloud. Please try again later!!", false);
		}

		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainMenuActivity.this,
						MediaControllerActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				MainMenuActivity.this.overridePendingTransition(R.anim.fade,
						R.anim.hold);
				
			}
		});
		
		// The bar shows only when the application's player intent has a non-empty trackId; a null
		// intent, a null id and an empty id all hide it. The title shown comes from the
		// application's current track, not from the intent.
		if(m_soundCloudApp.mMediaPlayerIntent!=null){
			String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
			if(trackId==null || trackId.length()==0)
				mMediaPlayerStub.setVisibility(View.GONE);
			else
			{
				mMediaPlayerStub.setVisibility(View.VISIBLE);
				
				TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
				nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
				
				CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
			}
		}
		else
			mMediaPlayerStub.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		CommonLog.i(TAG, ">>>> MAIN MENU IS ONDESTROY <<<<<<<");
		// Asks the running task to stop, interrupting it if needed, and drops the reference; the
		// dialog is dismissed so it does not outlive this screen.
		if(httpTask!=null){
			httpTask.cancel(true);
			httpTask=null;
		}
		if(mDialog!=null)
			mDialog.dismiss();
	}
	
	 @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Without an API object every tap, whatever its position, only opens the sign-in dialog.
		// Otherwise a position outside 0 to 4 does nothing.
		if(m_api==null)
			invokeOAuthDialog();
		else{
			switch(position){
			case 0:
				startActivity(new Intent(this, UserMenuActivity.class));
				break;
			case 1:
				startActivity(new Intent(this, TrackMenuActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, PeopleMenuActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, GroupMenuActivity.class));
				break;
			case 4:
				startActivity(new Intent(this, GenreListActivity.class));
				break;
			}
		}
	}	

	 /**
	  * Explains why authorization is needed; OK starts the OAuth screen and Cancel just closes the
	  * dialog. LinkMovementMethod lets links in the message respond to taps.
	  */
	 private void invokeOAuthDialog(){
		 
			View view=View.inflate(this, R.layout.signup_layout, null);
    		TextView tv=(TextView)view.findViewById(R.id.message);
    		tv.setMovementMethod(LinkMovementMethod.getInstance());
    		tv.setText("Please authorize this application to connect with your SoundCloud account. Click OK to continue."+
    		"\n\nDon't have an account, create one here: https://soundcloud.com/signup");
			
			AlertDialog dialog=new AlertDialog.Builder(this)
			.setIcon(R.drawable.soundcloud_logo)
			.setTitle("Sign-in")
			.setView(view)
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					startActivity(new Intent(MainMenuActivity.this, SoundCloudOAuth.class));
				}
			}).setNegativeButton(R.string.alert_dialog_cancel,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					
				}
			}).create();
			dialog.show();
	}
	
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuItem item;			
		
		// The login item's label follows the sign-in state: with an API object it reads Sign-out,
		// plus the stored username when there is one; without one it reads Sign-in, and the
		// application's OAuth state is reset.
		if(m_api!=null)
		{
			User userObj=CommonUtils.readUserDetails(this);
			if(userObj!=null)
				item=menu.add(0,OPTIONS_MENU_LOGIN,0, "Sign-out ("+CommonUtils.readUserDetails(this).getUsername()+")");
			else
				item=menu.add(0,OPTIONS_MENU_LOGIN,0, "Sign-out");
		}
		else
		{
			item=menu.add(0,OPTIONS_MENU_LOGIN,0, "Sign-in");
			m_soundCloudApp.resetOAuth();
		}
			
		item.setIcon(R.drawable.ic_menu_login);
		item=menu.add(0,OPTIONS_MENU_ABOUT,1, "About");
		item.setIcon(R.drawable.ic_menu_info_details);
		item=menu.add(0,OPTIONS_MENU_FEEDBACK,2, "Feedback");
		item.setIcon(R.drawable.ic_dialog_email);
		item=menu.add(0,OPTIONS_MENU_SHARE_APP,3, "Share App");
		item.setIcon(R.drawable.ic_menu_share);
		item=menu.add(0,OPTIONS_MENU_FACEBOOK_LIKE,4, "Like Us");
		item.setIcon(R.drawable.ic_menu_facebook);
		item=menu.add(0,OPTIONS_MENU_TWITTER_FOLLOW,5, "Follow Us");
		item.setIcon(R.drawable.ic_menu_twitter);
		item=menu.add(0,OPTIONS_MENU_RATE_US,6, "Rate Us");
		item.setIcon(R.drawable.ic_menu_star);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case OPTIONS_MENU_LOGIN:
			// Sign-out clears the API reference, the application's OAuth state and the stored user
			// details, then closes this screen.
			if(m_api!=null)
			{
				m_api=null;
				m_soundCloudApp.resetOAuth();
				CommonUtils.setUserDetails(null, this);
				Toast.makeText(this, "Logged out successfully!", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
				invokeOAuthDialog();
			
			break;
		case OPTIONS_MENU_ABOUT:
			CommonLog.v(TAG, ">>>> OPTIONS_MENU_ABOUT <<<<");
			try
			{
				// The version name comes from the installed package info; if the lookup throws
				// NameNotFoundException, the stack trace is printed and no dialog appears.
				PackageInfo pkgInfo=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				
				View view=View.inflate(this, R.layout.signup_layout, null);
	    		TextView tv=(TextView)view.findViewById(R.id.message);
	    		tv.setMovementMethod(LinkMovementMethod.getInstance());
	    		tv.setText(Html.fromHtml("<b>SoundGarage Pro</b><br/>"+
	    				"Version: "+pkgInfo.versionName+"<br /><br />"+
	    				"Listen to your favorite music tracks, browse, search & download tracks from other artists, " +
	    				"groups or genres, and keep finding new music to listen to on SoundCloud while on the go! Follow " +
	    				"other users, view their profiles, share, and comment on tunes directly from your Android phone."+
	    				"<br /><br />Developed By:<br /><b>Acme Studio</b><br/><br/><b>Feedback:</b><br/>feedback@acmestudio.example"));
	    		
	    		showAlertMsg(view, false);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}	
			
			break;
		case OPTIONS_MENU_FEEDBACK:
			sendFeedback();
			break;
		case OPTIONS_MENU_SHARE_APP:
			shareApp();
			break;
		case OPTIONS_MENU_RATE_US:
		{
			// Same steps as invokeUrl, but with a market URI for this package.
			Intent intentBrowser = new Intent();
    		intentBrowser.setAction(android.content.Intent.ACTION_VIEW);
    		intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
    		intentBrowser.setData(Uri.parse("market://details?id=com.zalnetix.soundcloud.premium"));
    		startActivity(intentBrowser);
			break;
		}
		case OPTIONS_MENU_FACEBOOK_LIKE:
			invokeUrl("http://www.facebook.com/acmestudio");
			break;
		case OPTIONS_MENU_TWITTER_FOLLOW:
			invokeUrl("http://twitter.com/acmestudio");
			break;
		}
		
		// Returns true for every id, handled or not, so the selection is always marked as
		// consumed.
		return true;
	}
	
	private void invokeUrl(final String url){
		
		Intent intentBrowser = new Intent();
		intentBrowser.setAction(android.content.Intent.ACTION_VIEW);
		intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
		intentBrowser.setData(Uri.parse(url));
		startActivity(intentBrowser);
	}
	
	/**
	 * Shows a message with one OK button; when endActivityOnOK is true, OK also finishes this
	 * activity. Any exception while building or showing the dialog is logged, not thrown.
	 */
	private void showAlertMsg(String msg, final boolean endActivityOnOK)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setIcon(R.drawable.icon_soundcloud);
			alert.setMessage(msg);
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(endActivityOnOK)
						finish();
				}
			});
			alert.show();
		}
		catch(Exception e)
		{
			CommonLog.e(TAG, "Exception = "+e.getMessage());
		}
	}
	
	/**
	 * Like the String variant, but titled About and with a custom content view, so links and HTML
	 * in it stay clickable.
	 */
	private void showAlertMsg(View view, final boolean endActivityOnOK)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("About");
			alert.setIcon(R.drawable.icon_soundcloud);
			alert.setView(view);
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(endActivityOnOK)
						finish();
				}
			});
			alert.show();
		}
		catch(Exception e)
		{
			CommonLog.e(TAG, "Exception = "+e.getMessage());
		}
	}

	 /**
	  * Opens a chooser for a plain-text send with the feedback address and subject already filled
	  * in.
	  */
	 private void sendFeedback(){
		 
		  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		  emailIntent.setType("text/plain");
		  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "feedback@acmestudio.example"});
		  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SoundGarage Feedback");

		  startActivity(Intent.createChooser(emailIntent, "Select email application."));
	}

	
	/*******************************************************************************************
	 *						SoundCloud HTTP Request Handler                      			   *	
	 *******************************************************************************************/
	final Handler getUserListHandler = new Handler()
	{
		// Bound to the looper of the thread that built the activity, so it can touch views and
		// dialogs. The progress dialog is cancelled for every message, before the message type is
		// checked.
		public void handleMessage(Message msg)
		{
			MainMenuActivity.this.setProgressBarIndeterminateVisibility(false);
			if(mDialog!=null)
			{
				mDialog.cancel();
			}
			
			// Only HTTP_GET messages are acted on. In those, an arg1 of HTTP_SUCCESS means msg.obj
			// holds the response stream, and any other arg1 is an error code.
			if(msg.what==WebUtils.HTTP_GET)
			{
				if(msg.arg1!=WebUtils.HTTP_SUCCESS)
				{
					switch(msg.arg1)
					{
						// Any code other than these three shows a generic error.
						case WebUtils.HTTP_FAILED:
							showAlertMsg(getString(R.string.network_error),false);
							break;
						case WebUtils.HTTP_ERROR_TIMEOUT:
							showAlertMsg("HTTP Timeout",false);
							break;
						case WebUtils.HTTP_ERROR_UNKNOWN_HOST:
							showAlertMsg("Unknown Host",false);
							break;
						default:
							showAlertMsg("Unknown Error",false);
							break;
					}
				}	
				else
				{
					try
					{
						// Exceptions that escape the response handler, such as a
						// ClassCastException when obj is not a stream, are only logged; no alert
						// is shown.
						InputStream is=(InputStream)msg.obj;
						httpSoundCloudRespHandler(is);
					}
					catch(Exception e)
					{
						CommonLog.e(TAG, "httpSoundCloudRespHandler Failed");
					}
				}
			}
		}
	};
	
	/***********************************************************************************************
	 *					 SOUNDCLOUD DATA PULLING HELPER FUNCTIONS                                  *                                                       
	 ***********************************************************************************************/
	private void doGetUserInfo(){
		// The dialog is shown before the task starts so it covers the whole request; the task gets
		// the single argument "me" and reports back through getUserListHandler.
		setProgressBarIndeterminateVisibility(false);
		if(mDialog!=null)
			mDialog.show();
		AsyncHttpGet httpGet=new AsyncHttpGet(getUserListHandler, m_soundCloudApp, m_api);
		httpTask=httpGet.execute("me");
	}
	
	/**
	 * Parses the response into m_userList with SAX and keeps only the first user. A parse
	 * exception is printed, and the method carries on with whatever the handler collected. The
	 * first user is saved as the stored user details only if its username is non-empty. An empty
	 * list shows a prompt to log in again, but a user with an empty name is dropped without any
	 * message.
	 */
	private void httpSoundCloudRespHandler(InputStream inStream)
	{
		userXmlHandler=new UserXmlHandler();
		
		if(m_userList==null)
			m_userList=new ArrayList<User>();
		
		userXmlHandler.setList(m_userList);
		
		try
		{
			m_webUtils=m_soundCloudApp.getWebUtils();
			m_webUtils.parseXmlSax(inStream, userXmlHandler, false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		m_userList=userXmlHandler.getUserList();
		CommonLog.v(TAG, ">>>> User Count ="+m_userList.size());
		
		if(m_userList!=null && m_userList.size()!=0)
		{
			CommonLog.i(TAG, "****** USERNAME = "+m_userList.get(0).getUsername());
			String name=m_userList.get(0).getUsername();
			if(name!=null && name.length()!=0)
			{
				CommonUtils.setUserDetails(m_userList.get(0), this);
			}
		}
		else
		{
			CommonLog.v(TAG, ">>>> m_userList is null!!!!");
			showAlertMsg("Could not fetch your profile. Please login again!",false);
		}
	}
	
	/**
	 * Opens a plain-text send chooser with a subject and invitation text that includes the store
	 * link; the recipient list holds one empty address, so the user enters it.
	 */
	private void shareApp(){
		 
		  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		  emailIntent.setType("text/plain");
		  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ ""});
		  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Have fun with SoundGarage - Free Android Application");
		  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I have been using SoundGarage and I think you might like it."+
				  "Check it out from your Android phone: http://market.android.com/details?id=com.zalnetix.soundcloud.premium");

		  startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
	}
}
