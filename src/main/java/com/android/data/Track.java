package com.android.data;

import android.graphics.Bitmap;

/**
 * Plain holder for one track's fields. Text fields start as empty strings and flags as false, so a
 * getter returns "" or false until its setter runs; getBitmap is the exception and returns null.
 * Setters store whatever is passed, null included, with no checks or synchronization.
 */
public class Track {

    private String id = "";
    private String userid = "";
    private String permalink = "";
    private String createdate = "";
    /**
     * Held as text like the counts, so it needs parsing before any numeric use, and the empty
     * default must be handled first.
     */
    private String duration = "";
    /**
     * Counts are kept as text exactly as received, so parse them before doing arithmetic.
     * Integer.parseInt on the default "" throws NumberFormatException, so treat the empty string
     * as not set.
     */
    private String playbackcount = "";
    private String downloadcount = "";
    private String commentcount = "";
    private String description = "";
    /**
     * These flags are Boolean objects, not boolean. A setter given null stores null, and unboxing
     * that in a condition throws NullPointerException, so use Boolean.TRUE.equals(...) where null
     * is possible.
     */
    private Boolean bpmnil = false;
    private Boolean streamable = false;
    private Boolean downloadable = false;
    private String genre = "";
    private String release = "";
    private Boolean releaseyear = false;
    private Boolean releasemonth = false;
    private Boolean releaseday = false;
    private String isrc = "";
    private String purchaseurl = "";
    private String taglist = "";
    private String labelid = "";
    private String labelname = "";
    private Boolean videourlnil = false;
    private String tracktype = "";
    private String keysignature = "";
    private String sharing = "";
    private String title = "";
    private String originalformat = "";
    private String license = "";
    private String uri = "";
    private String artworkurl = "";
    private String waveformurl = "";
    private String useruri = "";
    /**
     * Its accessors are getUserPermalinkurl and setUserPermalinkurl, with a capital P unlike the
     * field and the other accessors; callers must use that spelling.
     */
    private String userpermalinkurl = "";
    private String username = "";
    private String streamurl = "";
    private String downloadurl = "";
    private String userplaybackcount = "";
    /**
     * RemoveFromFavoritesHandler clears this from handleMessage on whatever thread that handler is
     * bound to. This class adds no synchronization, so readers on other threads get no ordering
     * guarantee.
     */
    private Boolean userfavorite = false;
    private String permalinkurl = "";
    private String favoritecount = "";
    /**
     * The only field that defaults to null. It is set through setBitmap instead of from a JSON
     * value.
     */
    private Bitmap albumArt = null;
    /**
     * Empty until set, so test for the empty string rather than null before using it.
     */
    private String secretToken = "";

    /**
     * @return the Bitmap
     */
     public Bitmap getBitmap() {
        return albumArt;
    }

    /**
     * @param bitmap the Bitmap to set
     */
     public void setBitmap(Bitmap bitmap) {
        // Stores the caller's Bitmap reference rather than a copy, so recycling or changing it
        // elsewhere affects this track too.
        this.albumArt = bitmap;
    }


    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the user_id
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid the JSON user_id to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the permalink
     */
    public String getPermalink() {
        return permalink;
    }

    /**
     * @param permalink the permalink to set
     */
    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * @return the createDate
     */
    public String getCreatedate() {
        return createdate;
    }

    /**
     * @param createdate the JSON create_date to set
     */
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return the playback_count
     */
    public String getPlaybackcount() {
        return playbackcount;
    }

    /**
     * @param playbackcount the JSON playback_count to set
     */
    public void setPlaybackcount(String playbackcount) {
        this.playbackcount = playbackcount;
    }

    /**
     * @return the download_count
     */
    public String getDownloadcount() {
        return downloadcount;
    }

    /**
     * @param downloadcount the JSON download_count to set
     */
    public void setDownloadcount(String downloadcount) {
        this.downloadcount = downloadcount;
    }

    /**
     * @return the comment_count
     */
    public String getCommentcount() {
        return commentcount;
    }

    /**
     * @param commentcount the JSON comment_count to set
     */
    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the bpmnil
     */
    public Boolean getBpmnil() {
        return bpmnil;
    }

    /**
     * @param bpmnil the JSON bpmnil to set
     */
    public void setBpmnil(Boolean bpmnil) {
        this.bpmnil = bpmnil;
    }

    /**
     * @return the streamable
     */
    public Boolean getStreamable() {
        return streamable;
    }

    /**
     * @param streamable the JSON streamable to set
     */
    public void setStreamable(Boolean streamable) {
        this.streamable = streamable;
    }

    /**
     * @return the downloadable
     */
    public Boolean getDownloadable() {
        return downloadable;
    }

    /**
     * @param downloadable the JSON downloadable to set
     */
    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    /**
     * @return the genre
     */
    public String getGenre() {
        return genre;
    }

    /**
     * @param genre the JSON genre to set
     */
    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * @return the release
     */
    public String getRelease() {
        return release;
    }

    /**
     * @param release the JSON release to set
     */
    public void setRelease(String release) {
        this.release = release;
    }

    /**
     * @return the releaseyear
     */
    public Boolean getReleaseyear() {
        return releaseyear;
    }

    /**
     * @param releaseyear the JSON releaseyear to set
     */
    public void setReleaseyear(Boolean releaseyear) {
        this.releaseyear = releaseyear;
    }

    /**
     * @return the releasemonth
     */
    public Boolean getReleasemonth() {
        return releasemonth;
    }

    /**
     * @param releasemonth the JSON releasemonth to set
     */
    public void setReleasemonth(Boolean releasemonth) {
        this.releasemonth = releasemonth;
    }

    /**
     * @return the releaseday
     */
    public Boolean getReleaseday() {
        return releaseday;
    }

    /**
     * @param releaseday the JSON releaseday to set
     */
    public void setReleaseday(Boolean releaseday) {
        this.releaseday = releaseday;
    }

    /**
     * @return the isrc
     */
    public String getIsrc() {
        return isrc;
    }

    /**
     * @param isrc the JSON isrc to set
     */
    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    /**
     * @return the purchaseurl
     */
    public String getPurchaseurl() {
        return purchaseurl;
    }

    /**
     * @param purchaseurl the JSON purchaseurl to set
     */
    public void setPurchaseurl(String purchaseurl) {
        this.purchaseurl = purchaseurl;
    }

    /**
     * @return the taglist
     */
    public String getTaglist() {
        return taglist;
    }

    /**
     * @param taglist the JSON taglist to set
     */
    public void setTaglist(String taglist) {
        this.taglist = taglist;
    }

    /**
     * @return the labelid
     */
    public String getLabelid() {
        return labelid;
    }

    /**
     * @param labelid the JSON labelid to set
     */
    public void setLabelid(String labelid) {
        this.labelid = labelid;
    }

    /**
     * @return the labelname
     */
    public String getLabelname() {
        return labelname;
    }

    /**
     * @param labelname the JSON labelname to set
     */
    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    /**
     * @return the videourlnil
     */
    public Boolean getVideourlnil() {
        return videourlnil;
    }

    /**
     * @param videourlnil the JSON videourlnil to set
     */
    public void setVideourlnil(Boolean videourlnil) {
        this.videourlnil = videourlnil;
    }

    /**
     * @return the tracktype
     */
    public String getTracktype() {
        return tracktype;
    }

    /**
     * @param tracktype the JSON tracktype to set
     */
    public void setTracktype(String tracktype) {
        this.tracktype = tracktype;
    }

    /**
     * @return the keysignature
     */
    public String getKeysignature() {
        return keysignature;
    }

    /**
     * @param keysignature the JSON keysignature to set
     */
    public void setKeysignature(String keysignature) {
        this.keysignature = keysignature;
    }

    /**
     * @return the sharing
     */
    public String getSharing() {
        return sharing;
    }

    /**
     * @param sharing the JSON sharing to set
     */
    public void setSharing(String sharing) {
        this.sharing = sharing;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the originalformat
     */
    public String getOriginalformat() {
        return originalformat;
    }

    /**
     * @param originalformat the JSON originalformat to set
     */
    public void setOriginalformat(String originalformat) {
        this.originalformat = originalformat;
    }

    /**
     * @return the license
     */
    public String getLicense() {
        return license;
    }

    /**
     * @param license the JSON license to set
     */
    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param uri the JSON uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return the userpermalinkurl
     */
    public String getUserPermalinkurl() {
        return userpermalinkurl;
    }

    /**
     * @param userpermalinkurl the JSON userpermalinkurl to set
     */
    public void setUserPermalinkurl(String userpermalinkurl) {
        this.userpermalinkurl = userpermalinkurl;
    }

    /**
     * @return the artworkurl
     */
    public String getArtworkurl() {
        return artworkurl;
    }

    /**
     * @param artworkurl the JSON artworkurl to set
     */
    public void setArtworkurl(String artworkurl) {
        this.artworkurl = artworkurl;
    }

    /**
     * @return the waveformurl
     */
    public String getWaveformurl() {
        return waveformurl;
    }

    /**
     * @param waveformurl the JSON waveformurl to set
     */
    public void setWaveformurl(String waveformurl) {
        this.waveformurl = waveformurl;
    }

    /**
     * @return the useruri
     */
    public String getUseruri() {
        return useruri;
    }

    /**
     * @param useruri the JSON useruri to set
     */
    public void setUseruri(String useruri) {
        this.useruri = useruri;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the JSON username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the permalinkurl
     */
    public String getPermalinkurl() {
        return permalinkurl;
    }

    /**
     * @param permalinkurl the JSON permalinkurl to set
     */
    public void setPermalinkurl(String permalinkurl) {
        this.permalinkurl = permalinkurl;
    }

    /**
     * @return the streamurl
     */
    public String getStreamurl() {
        return streamurl;
    }

    /**
     * @param streamurl the JSON streamurl to set
     */
    public void setStreamurl(String streamurl) {
        this.streamurl = streamurl;
    }

    /**
     * @return the downloadurl
     */
    public String getDownloadurl() {
        return downloadurl;
    }

    /**
     * @param downloadurl the JSON downloadurl to set
     */
    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    /**
     * @return the userplaybackcount
     */
    public String getUserplaybackcount() {
        return userplaybackcount;
    }

    /**
     * @param userplaybackcount the JSON userplaybackcount to set
     */
    public void setUserplaybackcount(String userplaybackcount) {
        this.userplaybackcount = userplaybackcount;
    }

    /**
     * @return the userfavorite
     */
    public Boolean getUserfavorite() {
        return userfavorite;
    }

    /**
     * @param userfavorite the JSON userfavorite to set
     */
    public void setUserfavorite(Boolean userfavorite) {
        // Accepts null like the other Boolean setters; see the note on the flag fields.
        this.userfavorite = userfavorite;
    }
    
    /**
     * @param favoritecount 
     * the JSON favoritecount to set
     */
    public void setFavoritecount(String favoritecount) {
        this.favoritecount = favoritecount;
    }
    
    /**
     * @return the favoritecount
     */
    public String getFavoritecount() {
        return favoritecount;
    }
    
    /**
     * Set the secret token of the track
     * @param token the secret token to set
     */
    public void setSecretToken(String token) {
        this.secretToken = token;
    }
    
    /**
     * @return the secret token
     */
    public String getSecretToken() {
        return secretToken;
    }

}
