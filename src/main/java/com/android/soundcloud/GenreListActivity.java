/*
 * Shows genres in an expandable list and turns a genre choice into a SoundCloud search. Tapping a
 * child row or using the search button sets the shared search type to SEARCH_GENRE; a tap also
 * starts SearchActivity with the genre name as the "genre" extra. Long-pressing a child row only
 * shows a toast with its positions. onResume shows a now-playing bar that opens the player, based
 * on the track the application currently holds.
 */
package com.android.soundcloud;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapters.GenreListAdapterExpandable;
import com.android.data.Constants;
import com.android.soundcloud.utils.AnalyticsUtils;
import com.android.soundcloud.utils.CommonLog;
import com.zalnetix.soundcloud.premium.R;

public class GenreListActivity extends ExpandableListActivity {

    private static final String TAG = "GenreListActivity";

    /**
     * Supplies the groups and genre rows; the layout of its child views decides what onChildClick
     * and onContextItemSelected can read.
     */
    ExpandableListAdapter mAdapter;
    
    private LinearLayout mMediaPlayerStub;
    private Button mSearchBtn;
    private TextView mTitleTextView;

    private SoundCloudApplication m_soundCloudApp;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // The layout must contain the header title, the search icon and the media player stub,
        // since they are looked up by id here and in onResume.
        setContentView(R.layout.soundcloud_expandable_list);
        
        m_soundCloudApp = (SoundCloudApplication) getApplication();

     // ---------------------------------------------
        
     // Header title
     // ---------------------------------------------
     mTitleTextView = (TextView) findViewById(R.id.header_title);
     mTitleTextView.setText("Genre");

     
        mSearchBtn = (Button) findViewById(R.id.search_icon);
        mSearchBtn.setOnClickListener(searchListener);

        // Initialize adapter
        mAdapter = new GenreListAdapterExpandable(this);
        // Attaching the adapter fills the expandable list; onChildClick and the context menu then
        // act on the rows it creates.
        setListAdapter(mAdapter);

      
        // Long-presses on both group and child rows are routed to onContextItemSelected.
        registerForContextMenu(getExpandableListView());
        
        // Track usage
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/GenreListActivity");
    }
    

    /**
     * Sets SEARCH_GENRE before opening the search box, the same type a child tap uses. The search
     * box opens with an empty query and no app data, and searches locally rather than globally.
     */
    @Override
    public boolean onSearchRequested() {
   	 	m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_GENRE);
        startSearch("", false, null, false);
        return true;
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is cast to the expandable-list form, which holds only for menus raised
        // from the list registered in onCreate.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();

        // Assumes the pressed row view is itself a TextView; its text becomes the toast's label.
        String title = ((TextView) info.targetView).getText().toString();

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        // The packed position encodes the row type, group index and child index; the
        // getPackedPosition helpers decode each part.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos, Toast.LENGTH_SHORT).show();
            return true;
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            // Group rows consume the selection without doing anything.
            return true;
        } 

        // Returning false lets other handlers deal with a menu that has neither a group nor a
        // child position.
        return false;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
    	
    	// May bit tricky to retreive the view here in this way.
    	// You  must carefully keep the layout in mind.
    	TextView name = (TextView) v.findViewById(R.id.genre_child_name);
    	// The text shown in the row is used as the search term, so the displayed genre name is
    	// what SearchActivity receives.
    	String title = name.getText().toString();
    	
        Intent searchIntent = new Intent(this, SearchActivity.class);
        // SEARCH_GENRE matches onSearchRequested, so both routes search by genre.
        m_soundCloudApp.setCurrentSearchType(Constants.SEARCH_GENRE);
        searchIntent.setAction(Intent.ACTION_SEARCH);
        searchIntent.putExtra("genre", title);
        
        startActivity(searchIntent);
        
        // The search activity is started before delegating, and the superclass result becomes this
        // method's return value.
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Looked up and wired again on each resume, so the bar reflects what the player holds
        // after returning from other screens.
        mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);
        mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(GenreListActivity.this, MediaControllerActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        if (m_soundCloudApp.mMediaPlayerIntent != null) {
            String trackId = m_soundCloudApp.mMediaPlayerIntent.getStringExtra("trackId");
            
            // The bar appears only when the shared player intent has a non-empty "trackId";
            // otherwise it stays hidden.
            if (trackId == null || trackId.length() == 0)
                mMediaPlayerStub.setVisibility(View.GONE);
            else {
                mMediaPlayerStub.setVisibility(View.VISIBLE);
                TextView nowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
                nowPlaying.setText(m_soundCloudApp.getTrack().getTitle());
                CommonLog.i(TAG, "<<<<<<<< CLICKING ON PLAYING SONG. DONT DO ANYTHING >>>>>>>>>> ");
            }
        } else {
            mMediaPlayerStub.setVisibility(View.GONE);
        }
    }
    View.OnClickListener searchListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            CommonLog.v(TAG, ">>>> TRACK SEARCH CLICKED <<<<");
            onSearchRequested();
        }
    }; 

}
