/*
 * Turns an XML list of track elements into Track objects as a SAX parser streams events to it.
 * startElement raises one boolean flag per recognised child element. characters appends the text
 * it receives to the matching field of the Track being filled. endElement lowers the flag again
 * and, when a track closes, adds that Track to the list given through setList. The flags, the
 * current Track and the flagText buffer are state shared across these three callbacks, so they
 * only make sense in the order SAX calls them. The userChars and labelChars flags tell same-named
 * elements inside nested user and label elements apart from the track's own.
 */
package com.android.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler, so only the callbacks overridden here do any work; every other SAX event
 * falls to the library's empty defaults.
 */
public class TrackXmlHandler extends DefaultHandler {

     /**
      * Set while inside a track element; startElement only raises child flags and characters only
      * stores text while it is true, so elements outside any track are ignored.
      */
     private boolean trackEntry = false;
     /**
      * Each ...Chars flag is true from the start tag to the end tag of one child element and picks
      * the Track field that characters writes to.
      */
     private boolean idChars = false;
     private boolean userIdChars = false;
     private boolean permaLinkChars = false;
     private boolean createdChars = false;
     private boolean durationChars = false;
     private boolean playbackCountChars = false;
     private boolean downloadCountChars = false;
     private boolean commentChars = false;
     private boolean favoriteCountChars = false;
     private boolean descriptionChars = false;
     private boolean bpmNilChars = false;
     private boolean streamableChars = false;
     private boolean downloadableChars = false;
     private boolean genreChars = false;
     private boolean releaseChars = false;
     /**
      * The release year, month and day flags, like videoUrlNilChars, only mark their element so
      * that its text is swallowed by an empty branch instead of falling through to another field.
      */
     private boolean releaseYrChars = false;
     private boolean releaseMnthChars = false;
     private boolean releaseDayChars = false;
     private boolean isrcChars = false;
     private boolean purchaseUrlNilChars = false;
     private boolean tagListChars = false;
     private boolean labelIdChars = false;
     private boolean trackTypeChars = false;
     private boolean videoUrlNilChars = false;
     private boolean labelNameChars = false;
     private boolean keySignaturesChars = false;
     private boolean sharingChars = false;
     private boolean titleChars = false;
     private boolean origFormatChars = false;
     private boolean licenseChars = false;
     private boolean uriChars = false;
     private boolean usernameChars = false;
     private boolean userPermalinkUrlChars = false;
     private boolean permalinkUrlChars = false;
     private boolean artworkUrlChars = false;
     private boolean waveformUrlChars = false;
     private boolean downloadUrlChars = false;
     private boolean streamUrlChars = false;
     private boolean userPlaybackCountChars = false;
     private boolean userFavChars = false;
     /**
      * True while inside a nested user element; it keeps that element's id, permalink and uri from
      * overwriting the track's own, and sends its permalink-url to the user permalink field
      * instead.
      */
     private boolean userChars = false;
     /**
      * True while inside a nested label element; its id, permalink, uri and username text is
      * dropped, and its permalink-url raises no flag at all.
      */
     private boolean labelChars = false;
     private boolean secretTokenChars = false;
     /**
      * The text of the true/false element being read, which may come in pieces like any other.
      */
     private String flagText = "";

     /**
      * Count of track elements closed over the handler's whole life; nothing in the class resets
      * it, so it can differ from the list size if setList is given a list that already holds
      * items.
      */
     private int numEntries = 0;
     /**
      * The Track now being filled; a new Track replaces it at each track start tag.
      */
     private Track track;
     /**
      * Holds the caller's list object itself, not a copy; each closed track is appended to it.
      */
     private ArrayList<Track> trackList;


     /**
      * Element names are compared with localName using equals, so matching is exact and
      * case-sensitive.
      */
     private final static String TRACK_ENTRY = "track";
     private final static String TRACK_ID = "id";
     private final static String TRACK_USERID = "user-id";
     private final static String TRACK_PERMALINK = "permalink";
     private final static String TRACK_CREATED = "created-at";
     private final static String TRACK_DURATION = "duration";
     private final static String TRACK_PLAYBACK_COUNT = "playback-count";
     private final static String TRACK_DOWNLOAD_COUNT = "download-count";
     private final static String TRACK_COMMENT_COUNT = "comment-count";
     private final static String TRACK_FAVORITE_COUNT = "favoritings-count";
     private final static String TRACK_DESCRIPTION = "description";
     private final static String TRACK_BPM_NIL = "bpm";
     private final static String TRACK_STREAMABLE = "streamable";
     private final static String TRACK_DOWNLOADABLE = "downloadable";
     private final static String TRACK_GENRE = "genre";
     private final static String TRACK_RELEASE = "release";
     private final static String TRACK_RELEASE_YEAR_NIL = "release-year";
     private final static String TRACK_RELEASE_MONTH_NIL = "release-month";
     private final static String TRACK_RELEASE_DAY_NIL = "release-day";
     private final static String TRACK_ISRC = "isrc";
     private final static String TRACK_PURCHASE_URL_NIL = "purchase-url";
     private final static String TRACK_TAG_LIST = "tag-list";
     private final static String TRACK_LABEL_ID = "label-id";
     private final static String TRACK_TRACK_TYPE = "track-type";
     private final static String TRACK_VIDEO_URL_NIL = "video-url";
     private final static String TRACK_LABEL_NAME = "label-name";
     private final static String TRACK_KEY_SIGNATURE = "key-signature";
     private final static String TRACK_SHARING = "sharing";
     private final static String TRACK_TITLE = "title";
     private final static String TRACK_ORIGINAL_FORMAT = "original-format";
     private final static String TRACK_LICENSE = "license";
     private final static String TRACK_URI = "uri";
     private final static String TRACK_USERNAME = "username";
     /**
      * The track and its nested user and label all use this same element name; startElement tells
      * them apart with the userChars and labelChars flags, not with the constant.
      */
     private final static String TRACK_USER_PERMALINK_URL = "permalink-url";
     private final static String TRACK_PERMALINK_URL = "permalink-url";
     private final static String TRACK_ARTWORK_URL = "artwork-url";
     private final static String TRACK_WAVEFORM_URL = "waveform-url";
     private final static String TRACK_DOWNLOAD_URL = "download-url";
     private final static String TRACK_USER_STREAM_URL = "stream-url";
     private final static String TRACK_USER_PLAYBACK_COUNT = "user-playback-count";
     private final static String TRACK_USER_FAVORITE = "user-favorite";
     private final static String TRACK_USER = "user";
     private final static String TRACK_LABEL = "label";
     private final static String TRACK_SECRET = "secret-token";

     /**
      * Resets nothing, so the flags, numEntries and the current Track keep whatever an earlier
      * parse left in them.
      */
     @Override
     public void startDocument() throws SAXException {

     }

     /**
      * Only localName is compared, so these names match only when the parser reports local names,
      * as a namespace-aware SAX parser does.
      */
     @Override
     public void startElement(String namespaceURI, String localName,
               String qName, Attributes atts) throws SAXException {
          // Cleared at every start tag so the text of one true/false element never carries into
          // the next; after streamable reads "true", downloadable starts again from empty text.
          flagText = "";
          // A track start tag begins a new Track and opens the gate for its children.
          if (localName.equals(TRACK_ENTRY)) {
               trackEntry = true;
               track = new Track();
          } if(trackEntry) {
               if (localName.equals(TRACK_ID)) {
                    idChars = true;
               } else if (localName.equals(TRACK_USERID)) {
                    userIdChars = true;
               } else if (localName.equals(TRACK_PERMALINK)) {
                    permaLinkChars = true;
               } else if (localName.equals(TRACK_CREATED)) {
                    createdChars = true;
               } else if (localName.equals(TRACK_DURATION)) {
                    durationChars = true;
               } else if (localName.equals(TRACK_PLAYBACK_COUNT)) {
                    playbackCountChars = true;
               } else if (localName.equals(TRACK_DOWNLOAD_COUNT)) {
                    downloadCountChars = true;
               } else if (localName.equals(TRACK_COMMENT_COUNT)) {
                    commentChars = true;
               } else if (localName.equals(TRACK_FAVORITE_COUNT)) {
                    favoriteCountChars = true;
               } else if (localName.equals(TRACK_DESCRIPTION)) {
                    descriptionChars = true;
               } else if (localName.equals(TRACK_BPM_NIL)) {
                    bpmNilChars = true;
               } else if (localName.equals(TRACK_STREAMABLE)) {
                    streamableChars = true;
               } else if (localName.equals(TRACK_DOWNLOADABLE)) {
                    downloadableChars = true;
               } else if (localName.equals(TRACK_GENRE)) {
                    genreChars = true;
               } else if (localName.equals(TRACK_RELEASE)) {
                    releaseChars = true;
               } else if (localName.equals(TRACK_RELEASE_YEAR_NIL)) {
                    releaseYrChars = true;
               } else if (localName.equals(TRACK_RELEASE_MONTH_NIL)) {
                    releaseMnthChars = true;
               } else if (localName.equals(TRACK_RELEASE_DAY_NIL)) {
                    releaseDayChars = true;
               } else if (localName.equals(TRACK_ISRC)) {
                    isrcChars = true;
               } else if (localName.equals(TRACK_PURCHASE_URL_NIL)) {
                    purchaseUrlNilChars = true;
               } else if (localName.equals(TRACK_TAG_LIST)) {
                    tagListChars = true;
               } else if (localName.equals(TRACK_LABEL_ID)) {
                    labelIdChars = true;
               } else if (localName.equals(TRACK_TRACK_TYPE)) {
                    trackTypeChars = true;
               } else if (localName.equals(TRACK_VIDEO_URL_NIL)) {
                    videoUrlNilChars = true;
               } else if (localName.equals(TRACK_LABEL_NAME)) {
                    labelNameChars = true;
               } else if (localName.equals(TRACK_KEY_SIGNATURE)) {
                    keySignaturesChars = true;
               } else if (localName.equals(TRACK_SHARING)) {
                    sharingChars = true;
               } else if (localName.equals(TRACK_TITLE)) {
                    titleChars = true;
               } else if (localName.equals(TRACK_ORIGINAL_FORMAT)) {
                    origFormatChars = true;
               } else if (localName.equals(TRACK_LICENSE)) {
                    licenseChars = true;
               } else if (localName.equals(TRACK_URI)) {
                    uriChars = true;
               } else if (localName.equals(TRACK_USERNAME)) {
                    usernameChars = true;
               } else if (localName.equals(TRACK_USER_PERMALINK_URL)
                         && userChars) {
                    // A permalink-url inside user goes to the user permalink; the next branch
                    // takes it only at track level, so inside a label neither flag is raised.
                    userPermalinkUrlChars = true;
               } else if (localName.equals(TRACK_USER_PERMALINK_URL)
                         && !userChars && !labelChars) {
                    permalinkUrlChars = true;
               } else if (localName.equals(TRACK_ARTWORK_URL)) {
                    artworkUrlChars = true;
               } else if (localName.equals(TRACK_WAVEFORM_URL)) {
                    waveformUrlChars = true;
               } else if (localName.equals(TRACK_DOWNLOAD_URL)) {
                    downloadUrlChars = true;
               } else if (localName.equals(TRACK_USER_STREAM_URL)) {
                    streamUrlChars = true;
               } else if (localName.equals(TRACK_USER_PLAYBACK_COUNT)) {
                    userPlaybackCountChars = true;
               } else if (localName.equals(TRACK_USER_FAVORITE)) {
                    userFavChars = true;
               } else if (localName.equals(TRACK_USER)) {
                    // Raised once and kept until the user end tag, so it also covers every element
                    // nested under user.
                    userChars = true;
               } else if (localName.equals(TRACK_LABEL)) {
                    labelChars = true;
               } else if (localName.equals(TRACK_SECRET)) {
                    secretTokenChars = true;
               }
          }
     }

     /**
      * SAX may deliver one element's text in several calls, for example around an entity such as
      * &amp;, so every field appends the chunks: a genre split into "R", "&" and "B" is stored as
      * "R&B". If several flags are on at once, the first branch in this chain wins.
      */
     @Override
     public void characters(char[] ch, int start, int length) {
          if (ch != null) {
               // Copies only the given slice, since SAX may reuse the ch buffer after this call
               // returns.
               String cs = new String(ch, start, length);

               // Text outside a track, such as whitespace between track elements, is dropped here.
               if (trackEntry) {
                    // An id, permalink, uri or username inside user or label reaches no later
                    // branch, so it never changes the track's own.
                    if (idChars && !userChars && !labelChars) {
                         // Appending calls concat on the stored value, so every Track string field
                         // written this way must already be non-null, for example empty, before
                         // its first chunk.
                         track.setId(track.getId().concat(cs));
                    } else if (userIdChars) {
                         track.setUserid(track.getUserid().concat(cs));
                    } else if (permaLinkChars && !userChars && !labelChars) {
                         track.setPermalink(track.getPermalink().concat(cs));
                    } else if (createdChars) {
                         track.setCreatedate(track.getCreatedate().concat(cs));
                    } else if (durationChars) {
                         track.setDuration(track.getDuration().concat(cs));
                    } else if (playbackCountChars) {
                         track.setPlaybackcount(track.getPlaybackcount().concat(cs));
                    } else if (downloadCountChars) {
                         track.setDownloadcount(track.getDownloadcount().concat(cs));
                    } else if (commentChars) {
                         track.setCommentcount(track.getCommentcount().concat(cs));
                    } else if (favoriteCountChars) {
                         track.setFavoritecount(track.getFavoritecount().concat(cs));
                    } else if (descriptionChars) {
                         track.setDescription(track.getDescription()
                                   .concat(cs));
                    } else if (bpmNilChars) {
                         // Only the exact text "true" gives true. "True" or padded text gives
                         // false; the flag is worked out again from the text so far on each chunk.
                         flagText = flagText.concat(cs);
                         // With chunks "tr" then "ue", the first call stores false and the second
                         // stores true, so the last chunk of the element decides the value.
                         if(flagText.equals("true")) {
                              track.setBpmnil(true);
                         } else {
                              track.setBpmnil(false);
                         }
                    } else if (streamableChars) {
                         flagText = flagText.concat(cs);
                         if(flagText.equals("true")) {
                              track.setStreamable(true);
                         } else {
                              track.setStreamable(false);
                         }
                    } else if (downloadableChars) {
                         flagText = flagText.concat(cs);
                         if(flagText.equals("true")) {
                              track.setDownloadable(true);
                         } else {
                              track.setDownloadable(false);
                         }
                    } else if (genreChars) {
                         track.setGenre(track.getGenre().concat(cs));
                    } else if (releaseChars) {
                         track.setRelease(track.getRelease().concat(cs));
                    } else if (releaseYrChars) {
                         // release year is not stored
                    } else if (releaseMnthChars) {
                         // release month is not stored
                    } else if (releaseDayChars) {
                         // release day is not stored
                    } else if (isrcChars) {
                         track.setIsrc(track.getIsrc().concat(cs));
                    } else if (purchaseUrlNilChars) {
                         track.setPurchaseurl(track.getPurchaseurl().concat(cs));
                    } else if (tagListChars) {
                         track.setTaglist(track.getTaglist().concat(cs));
                    } else if (labelIdChars) {
                         track.setLabelid(track.getLabelid().concat(cs));
                    } else if (labelNameChars) {
                         track.setLabelname(track.getLabelname().concat(cs));
                    } else if (videoUrlNilChars) {
                         // video url is not stored
                    } else if (trackTypeChars) {
                         track.setTracktype(track.getTracktype().concat(cs));
                    } else if (keySignaturesChars) {
                         track.setKeysignature(track.getKeysignature().concat(cs));
                    } else if (sharingChars) {
                         track.setSharing(track.getSharing().concat(cs));
                    } else if (titleChars) {
                         track.setTitle(track.getTitle().concat(cs));
                    } else if (origFormatChars) {
                         track.setOriginalformat(track.getOriginalformat().concat(cs));
                    } else if (licenseChars) {
                         track.setLicense(track.getLicense().concat(cs));
                    } else if (uriChars && !userChars && !labelChars) {
                         track.setUri(track.getUri().concat(cs));
                    } else if (usernameChars && !labelChars) {
                         // Only a label's username is dropped; text from a username at track level
                         // and from one inside user is appended to this one field.
                         track.setUsername(track.getUsername().concat(cs));
                    } else if (userPermalinkUrlChars) {
                         // Filled only from a permalink-url inside user, because that is the only
                         // case where startElement raises this flag.
                         track.setUserPermalinkurl(track.getUserPermalinkurl().concat(cs));
                    } else if (permalinkUrlChars) {
                         track.setPermalinkurl(track.getPermalinkurl().concat(cs));
                    } else if (artworkUrlChars) {
                         track.setArtworkurl(track.getArtworkurl().concat(
                                   cs));
                    } else if (waveformUrlChars) {
                         track.setWaveformurl(track.getWaveformurl().concat(cs));
                    } else if (downloadUrlChars) {
                         track.setDownloadurl(track.getDownloadurl().concat(cs));
                    } else if (streamUrlChars) {
                         track.setStreamurl(track.getStreamurl().concat(cs));
                    } else if (userPlaybackCountChars) {
                         track.setUserplaybackcount(track.getUserplaybackcount().concat(cs));
                    } else if (userFavChars) {
                         flagText = flagText.concat(cs);
                         if(flagText.equals("true")) {
                              track.setUserfavorite(true);
                         } else {
                              track.setUserfavorite(false);
                         }
                    } 
                    else if (secretTokenChars) {
                         track.setSecretToken(track.getSecretToken().concat(cs));
                    }
               }
          }
     }

     /**
      * Lowers only the flag of the element being closed, so a flag stays on across any chunks and
      * nested tags until its own end tag arrives.
      */
     @Override
     public void endElement(String namespaceURI, String localName, String qName)
               throws SAXException {
          if (localName.equals(TRACK_ENTRY)) {
               // Closing the gate makes characters ignore all text until the next track starts.
               trackEntry = false;

               numEntries++;
               // setList must have supplied the list before parsing, since add is called on it
               // here.
               trackList.add(track);
          } 
          if(localName.equals(TRACK_ID)) {
               idChars = false;
          } else if (localName.equals(TRACK_USERID)) {
               userIdChars = false;
          } else if (localName.equals(TRACK_PERMALINK)) {
               permaLinkChars = false;
          } else if (localName.equals(TRACK_CREATED)) {
               createdChars = false;
          } else if (localName.equals(TRACK_DURATION)) {
               durationChars = false;
          } else if (localName.equals(TRACK_PLAYBACK_COUNT)) {
               playbackCountChars = false;
          } else if (localName.equals(TRACK_DOWNLOAD_COUNT)) {
               downloadCountChars = false;
          } else if (localName.equals(TRACK_COMMENT_COUNT)) {
               commentChars = false;
          } else if (localName.equals(TRACK_FAVORITE_COUNT)) {
               favoriteCountChars = false;
          } else if (localName.equals(TRACK_DESCRIPTION)) {
               descriptionChars = false;
          } else if (localName.equals(TRACK_BPM_NIL)) {
               bpmNilChars = false;
          } else if (localName.equals(TRACK_STREAMABLE)) {
               streamableChars = false;
          } else if (localName.equals(TRACK_DOWNLOADABLE)) {
               downloadableChars = false;
          } else if (localName.equals(TRACK_GENRE)) {
               genreChars = false;
          } else if (localName.equals(TRACK_RELEASE)) {
               releaseChars = false;
          } else if (localName.equals(TRACK_RELEASE_YEAR_NIL)) {
               releaseYrChars = false;
          } else if (localName.equals(TRACK_RELEASE_MONTH_NIL)) {
               releaseMnthChars = false;
          } else if (localName.equals(TRACK_RELEASE_DAY_NIL)) {
               releaseDayChars = false;
          } else if (localName.equals(TRACK_ISRC)) {
               isrcChars = false;
          } else if (localName.equals(TRACK_PURCHASE_URL_NIL)) {
               purchaseUrlNilChars = false;
          } else if (localName.equals(TRACK_TAG_LIST)) {
               tagListChars = false;
          } else if (localName.equals(TRACK_LABEL_ID)) {
               labelIdChars = false;
          } else if (localName.equals(TRACK_TRACK_TYPE)) {
               trackTypeChars = false;
          } else if (localName.equals(TRACK_VIDEO_URL_NIL)) {
               videoUrlNilChars = false;
          } else if (localName.equals(TRACK_LABEL_NAME)) {
               labelNameChars = false;
          } else if (localName.equals(TRACK_KEY_SIGNATURE)) {
               keySignaturesChars = false;
          } else if (localName.equals(TRACK_SHARING)) {
               sharingChars = false;
          } else if (localName.equals(TRACK_TITLE)) {
               titleChars = false;

          } else if (localName.equals(TRACK_ORIGINAL_FORMAT)) {
               origFormatChars = false;
          } else if (localName.equals(TRACK_LICENSE)) {
               licenseChars = false;
          } else if (localName.equals(TRACK_URI)) {
               uriChars = false;
          } else if (localName.equals(TRACK_USERNAME)) {
               usernameChars = false;
          } else if (localName.equals(TRACK_USER_PERMALINK_URL)
                    && userChars) {
               // A permalink-url inside user clears the user flag; anywhere else the track-level
               // flag is cleared, and inside a label that flag was never raised, so it simply
               // stays false.
               userPermalinkUrlChars = false;
          } else if (localName.equals(TRACK_USER_PERMALINK_URL)) {
               permalinkUrlChars = false;
          } else if (localName.equals(TRACK_ARTWORK_URL)) {
               artworkUrlChars = false;
          } else if (localName.equals(TRACK_WAVEFORM_URL)) {
               waveformUrlChars = false;
          } else if (localName.equals(TRACK_DOWNLOAD_URL)) {
               downloadUrlChars = false;
          } else if (localName.equals(TRACK_USER_STREAM_URL)) {
               streamUrlChars = false;
          } else if (localName.equals(TRACK_USER_PLAYBACK_COUNT)) {
               userPlaybackCountChars = false;
          } else if (localName.equals(TRACK_USER_FAVORITE)) {
               userFavChars = false;
          } else if (localName.equals(TRACK_USER)) {
               // Ending user lets later id, permalink, uri and permalink-url elements reach the
               // track's own fields again.
               userChars = false;
          } else if (localName.equals(TRACK_LABEL)) {
               labelChars = false;
          } else if (localName.equals(TRACK_SECRET)) {
               secretTokenChars = false;
          }
     }

     /**
      * Returns the same list object handed to setList, now holding every track closed so far, or
      * null if setList was never called.
      */
     public ArrayList<Track> getTracks() {
          return trackList;
     }

     @Override
     public void endDocument() throws SAXException {
          // Nothing to do
     }

     /**
      * Call before parsing; the handler keeps this list and appends to it rather than building its
      * own.
      */
     public void setList(ArrayList<Track> list) {
          trackList = list;
     }

     /**
      * Unlike the list, this count spans every parse made with the handler: two parses of three
      * tracks each, with a fresh list given before the second, leave that list with 3 items and
      * the count at 6.
      */
     public int getCurrListCount() {
          return numEntries;
     }

}
