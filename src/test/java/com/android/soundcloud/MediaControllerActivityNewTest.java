/*
 * Exercises the player screen: playing, seeking, downloading and commenting. Its real services are
 * bound in-process, and a media player whose every stream lasts ten seconds stands in for the
 * audio device. Tests reach the player by opening a track list and clicking a row. They drive it
 * by clicking views and choosing menu items directly, and they advance the looper's clock with
 * playFor, so timed updates and the end of a track happen at once. Results are checked on screen,
 * through the service interfaces, in notifications and, for favourites and comments, by reading
 * the server back.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.soundcloud.utils.CommonUtils;
import com.zalnetix.soundcloud.premium.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerActivityNewTest {

	/**
	 * Every stream's length in milliseconds, the base for the seek and end-of-track arithmetic
	 * below.
	 */
	private static final int TRACK_LENGTH = 10000;
	/**
	 * Stream addresses in the order the media player receives them; JUnit makes a new instance,
	 * and so a new list, for each test.
	 */
	private final List<String> played = new ArrayList<String>();
	/**
	 * AIDL views of the bound services, built from the same binders the activity receives.
	 */
	private MDSInterface service;
	private DownloadInterface downloads;
	private MediaControllerActivityNew player;

	@Before
	public void signInAndLinkTheServices() throws Exception {
		Host.signIn();
		// getBinder and onBind both yield the binder Host registers for the app's bindService.
		service = MDSInterface.Stub.asInterface(Host.linkService(MDService.class).getBinder());
		downloads = DownloadInterface.Stub.asInterface(Host.linkService(DownloadService.class).onBind(null));
		// The audio device: every stream plays for ten seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The address is read by reflection from the data source's dataSource field.
			played.add((String) ReflectionHelpers.getField(source, "dataSource"));
			// TRACK_LENGTH as the duration, with no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(TRACK_LENGTH, 0);
		});
	}

	/** Opens a track list and the player on one of its rows. */
	private MediaControllerActivityNew open(String url, String order, int row) throws Exception {
		TrackListActivityWithPaging list = Lists.follow(new Intent(app(), TrackListActivityWithPaging.class)
				.putExtra("url", url).putExtra("order", order).putExtra("title", "Tracks"));
		Host.clickRow(list.getListView(), row);
		// Waits until the player itself is started, passing over other activities started
		// meanwhile.
		player = Host.follow(Host.started(MediaControllerActivityNew.class.getName()));
		// One more idle lets the work the player posted while starting run before the test looks.
		Host.idle();
		return player;
	}

	private MediaControllerActivityNew harbourLights() throws Exception {
		// Row 3 of the hotness order is the track with id 2003 that most tests use.
		return open("tracks", "&order=hotness", 3);
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		Host.idle();
	}

	private static void playFor(int millis) {
		// Moves the main looper's clock forward and runs everything scheduled within that span, so
		// seconds of play take no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	private static String server(String resource) throws Exception {
		// Reads through the signed API, so the checks see the server's state rather than what the
		// screen shows.
		return CommonUtils.convertStreamToString(app().getSoundCloudObj().get(resource).getEntity().getContent());
	}

	@Test
	public void showsTheTrackDetailsAndArtwork() throws Exception {
		harbourLights();
		assertEquals("Harbour Lights", text(R.id.title));
		assertEquals("By: lena-loops", text(R.id.artist));
		assertEquals("  (Techno)", text(R.id.genre));
		assertEquals("1520", text(R.id.play_count));
		assertEquals("88", text(R.id.download_count));
		assertEquals("17", text(R.id.comment_count));
		assertEquals("1", text(R.id.favorite_count));
		// 06:05 comes from the track's own duration in the data, not from the ten-second stream.
		assertEquals("06:05", text(R.id.duration));
		assertEquals(View.GONE, player.findViewById(R.id.track_detail_private).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.track_detail_download).getVisibility());
		assertEquals(R.drawable.btn_fav,
				shadowOf(player.findViewById(R.id.btn_add_to_favorite).getBackground()).getCreatedFromResId());
		// Artwork is fetched in the background, so the test waits for the shared track's bitmap.
		Host.idleUntil(() -> app().getTrack().getBitmap() != null);
	}

	@Test
	public void playAndPauseThroughTheService() throws Exception {
		harbourLights();
		// The screen has its artwork before play is pressed.
		Host.idleUntil(() -> app().getTrack().getBitmap() != null);
		Host.idle();
		// The pause button toggles, so the first click starts playback.
		click(R.id.media_player_pause);
		assertTrue(service.isPlaying());
		assertEquals("http://127.0.0.1:18089/tracks/2003/stream?consumer_key=YOUR_CONSUMER_KEY",
				played.get(0));
		// trackId holds the playing track's id and becomes an empty string once paused.
		assertEquals("2003", app().mMediaPlayerIntent.getStringExtra("trackId"));
		// One notification is shown while playing, and pausing removes it.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

		// 3500 ms into a 10,000 ms stream shows as 00:03 and as 30 on the bar, not 35, so both
		// move in whole seconds rather than with the exact position.
		playFor(3500);
		assertEquals("00:03", text(R.id.current_time));
		assertEquals(30, ((SeekBar) player.findViewById(R.id.seek_bar)).getProgress());
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar);
		seekBar.setProgress(70);
		// Called directly because setProgress doesn't fire the touch callbacks; 70 of 100 maps to
		// 7000 ms of the ten-second stream.
		player.seekBarListener.onStopTrackingTouch(seekBar);
		Host.idle();
		assertEquals(7000, service.getCurrentPosition());

		click(R.id.media_player_pause);
		assertFalse(service.isPlaying());
		assertEquals("", app().mMediaPlayerIntent.getStringExtra("trackId"));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void aPlayerThatIsNotPlayingStopsPolling() throws Exception {
		harbourLights();
		playFor(1500);
		// The empty loop drains every stop recorded so far. After three more idle seconds none may
		// appear, so a player that never started does not keep stopping the service.
		while (shadowOf(app()).getNextStoppedService() != null) {
		}
		playFor(3000);
		assertNull(shadowOf(app()).getNextStoppedService());
	}

	@Test
	public void playStartsOnceAStreamThatCouldNotBePreparedCanBe() throws Exception {
		harbourLights();
		final boolean[] reachable = { false };
		// Returning null leaves the shadow no media info for the stream, so it can't be set up;
		// this provider also records nothing in played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> reachable[0] ? new ShadowMediaPlayer.MediaInfo(TRACK_LENGTH, 0) : null);
		click(R.id.media_player_pause);
		assertFalse(service.isPlaying());
		reachable[0] = true;
		// A second press, after the stream becomes known, must still start playback.
		click(R.id.media_player_pause);
		assertTrue(service.isPlaying());
	}

	@Test
	public void aPrivateTrackPlaysFromASignedAddressTheServerAccepts() throws Exception {
		open("me/tracks", "", 1);
		assertEquals(View.VISIBLE, player.findViewById(R.id.track_detail_private).getVisibility());
		click(R.id.media_player_pause);
		String address = played.get(0);
		// Private tracks stream from an OAuth-signed address instead of one with the consumer key;
		// the message argument prints the address on failure.
		assertTrue(address, address.startsWith("http://127.0.0.1:18089/tracks/2002/stream?") && address.contains("oauth_signature="));
		// Fetching the address directly shows the server accepts its signature.
		assertEquals(200, ((HttpURLConnection) new URL(address).openConnection()).getResponseCode());
	}

	@Test
	public void nextPreviousAndContinuousPlayMoveThroughTheList() throws Exception {
		harbourLights();
		// Next moves from index 3 to 4, and two presses of previous then land on index 2.
		click(R.id.media_player_next);
		assertEquals("Iron Fjord", text(R.id.title));
		assertEquals(4, app().getCurrTrackIndex());
		assertTrue(service.isPlaying());
		click(R.id.media_player_prev);
		click(R.id.media_player_prev);
		assertEquals("Warehouse 9", text(R.id.title));

		// Twelve seconds covers the ten-second stream with two to spare. By then continuous play
		// has moved from index 2 to 3 and started that track's stream.
		playFor(TRACK_LENGTH + 2000);
		assertEquals("Harbour Lights", text(R.id.title));
		assertTrue(service.isPlaying());
		assertEquals("http://127.0.0.1:18089/tracks/2003/stream?consumer_key=YOUR_CONSUMER_KEY",
				played.get(played.size() - 1));
	}

	@Test
	public void anIncomingCallPausesAndStopsTheService() throws Exception {
		harbourLights();
		click(R.id.media_player_pause);
		assertTrue(service.isPlaying());
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// Ringing must both pause playback and stop MDService.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(service.isPlaying());
		assertEquals(MDService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aClosedPlayerNoLongerAnswersCalls() throws Exception {
		harbourLights();
		click(R.id.media_player_pause);
		// finish and onDestroy are called by hand; after them, ringing must stop no service, so
		// the call listener is gone.
		player.finish();
		player.onDestroy();
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertNull(shadowOf(app()).getNextStoppedService());
	}

	@Test
	public void favouriteToggleChangesTheServerAndShareSendsThePermalink() throws Exception {
		harbourLights();
		// The track starts as a favourite, so the first click removes it and the second adds it
		// back, each change checked on the server.
		click(R.id.btn_add_to_favorite);
		assertEquals(R.drawable.btn_no_fav,
				shadowOf(player.findViewById(R.id.btn_add_to_favorite).getBackground()).getCreatedFromResId());
		assertFalse(server("me/favorites").contains("Harbour Lights"));
		click(R.id.btn_add_to_favorite);
		assertEquals(R.drawable.btn_fav,
				shadowOf(player.findViewById(R.id.btn_add_to_favorite).getBackground()).getCreatedFromResId());
		assertTrue(server("me/favorites").contains("Harbour Lights"));

		click(R.id.btn_share);
		Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the track's permalink followed by the app's hashtag.
		assertEquals("http://127.0.0.1:18089/lena-loops/harbour-lights #soundgarage", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuGoesHomeCommentsAndBuys() throws Exception {
		harbourLights();
		click(R.id.media_player_pause);
		// Two seconds of play put the position between 2000 and 2099 ms, which is what the 20\d\d
		// timestamp pattern expects for a comment made now.
		playFor(2000);
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_comment));
		AlertDialog dialog = Host.latestDialog();
		((EditText) dialog.findViewById(R.id.comment_edit)).setText("Heard it on the radio");
		// The positive button posts the comment; the success text arrives as a dialog message
		// after the network call.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> "Success adding comment!".equals(Host.dialogMessage()));
		// limit=50 reads back more than the first page, so the new comment is among the results.
		String comments = server("tracks/2003/comments?limit=50");
		assertTrue(comments, Pattern.compile("<body>Heard it on the radio</body><timestamp>20\\d\\d</timestamp>").matcher(comments).find());

		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_buy));
		assertEquals("http://shop.example.org/harbour-lights", Host.started(Intent.ACTION_VIEW).getDataString());
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home));
		// Home starts the main menu and finishes the player.
		assertNotNull(Host.started(MainMenuActivity.class.getName()));
		assertTrue(player.isFinishing());
	}

	@Test
	public void commentsPageThroughTheTracksComments() throws Exception {
		harbourLights();
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_comments));
		Intent intent = Host.nextStarted();
		assertEquals("tracks/2003/comments", intent.getStringExtra("url"));
		CommentListActivity comments = Lists.follow(intent);
		final ListView list = comments.getListView();
		// The first page holds 15 of the track's 17 comments. Selecting row 14 and reporting an
		// idle scroll loads the last 2.
		assertEquals(15, list.getAdapter().getCount());
		list.setSelection(14);
		Host.idle();
		// The scroll callback is called directly with an idle state, as when scrolling stops at
		// the bottom.
		comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.idleUntil(() -> list.getAdapter().getCount() == 17);
	}

	@Test
	public void downloadWritesTheTrackToTheMusicFolderAndCanBeCancelled() throws Exception {
		// Mounted storage is set first because the download writes to the public Music folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		harbourLights();
		Menu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_track_download).isVisible());

		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_download));
		// onPrepareOptionsMenu retitles the item while a download runs.
		player.onPrepareOptionsMenu(menu);
		assertEquals("Cancel Download", menu.findItem(R.id.menu_track_download).getTitle().toString());
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		// Choosing the item again during a download cancels it and removes its notification.
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_download));
		assertEquals("Download Cancelled!", text(R.id.download_status));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_download));
		Host.idleUntil(() -> "Download Done!".equals(text(R.id.download_status)));
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Harbour Lights.mp3");
		// The file is named after the track's title and must be exactly 8192 + 3 bytes long.
		assertEquals(8192 + 3, file.length());
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// A client that marks its download done has the notification posted again.
		int id = downloads.showDownloadNotifier();
		// After a second on the clock, updateNotifier must repost the notification with a later
		// post time and the done title.
		long shown = shadowOf(notifications()).getActiveNotifications()[0].getPostTime();
		playFor(1000);
		downloads.updateNotifier();
		assertTrue(shadowOf(notifications()).getActiveNotifications()[0].getPostTime() > shown);
		assertEquals("Downloading Done.", shadowOf(shadowOf(notifications()).getNotification(id)).getContentTitle());
	}

	@Test
	public void aDownloadWithoutTheDownloadServiceStillCompletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Binding DownloadService now fails, so the download has to finish without its notifier.
		shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), DownloadService.class));
		harbourLights();
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_track_download));
		Host.idleUntil(() -> "Download Done!".equals(text(R.id.download_status)));
	}

	@Test
	public void downloadAndBuyShowOnlyWhereTheTrackOffersThem() throws Exception {
		// Row 1 is a track that offers neither download nor purchase, so both items must be
		// hidden.
		open("tracks", "&order=hotness", 1);
		Menu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_track_download).isVisible());
		assertFalse(menu.findItem(R.id.menu_track_buy).isVisible());
	}
}
