/*
 * Holds one user's profile as plain fields with a getter and setter for each, plus a profile
 * Bitmap kept alongside them. Counts such as the track, followings and followers counts are kept
 * as text, and the two flags are Boolean objects. The full constructor stores its eighteen
 * arguments as given and leaves the bitmap unset. The no-arg constructor fills every text field
 * with an empty string and both flags with false, so a blank User can be filled in piece by piece
 * through the setters.
 */
package com.android.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class User implements Serializable
{
  private String id;
  private String username;
  private String fullname;
  private String description;
  private String city;
  private String country;
  private String permlink;
  private String website;
  private String discogsname;
  private String myspacename;
  /**
   * Boolean objects, not primitives: the full constructor stores null here if given null, which
   * the no-arg constructor never does.
   */
  private Boolean websitetitle;
  private Boolean online;
  /**
   * Kept as strings, such as "42", with no parsing or range check anywhere in this class.
   */
  private String trackcount;
  private String followingscount;
  private String followerscount;
  private String uri;            
  private String permalinkurl;
  private String avatarurl;
  
  /**
   * Neither constructor takes it as an argument; the full one leaves it null and the no-arg one
   * sets it null, so it stays null until setBitmap is called.
   */
  private Bitmap mProfileBitmap;
  
  /**
   * Stores each reference as given with no checks, so null arguments stay null and the getters
   * return them as they are.
   */
  public User(String id, String username, String fullname, String description,
            String city, String country, String permlink, String website, String discogsname,
            String myspacename, Boolean websitetitle, Boolean online, String trackcount,
            String followingscount, String followerscount, String uri, String permalinkurl,
            String avatarurl)
  {
    this.id = id;
    this.username = username;
    this.fullname = fullname;
    this.description = description;
    this.city = city;
    this.country = country;
    this.permlink = permlink;
    this.website = website;
    this.discogsname = discogsname;
    this.myspacename = myspacename;
    this.websitetitle = websitetitle;
    this.online = online;
    this.trackcount = trackcount;
    this.followingscount = followingscount;
    this.followerscount = followerscount;
    this.uri = uri;
    this.permalinkurl = permalinkurl;
    this.avatarurl = avatarurl;
  }
  
  /**
   * Gives a non-null default to every field except the bitmap, so callers can compare or append to
   * any text field of a fresh User.
   */
  public User()
  {
    id = "";
    username = "";
    fullname = "";
    description = "";
    city = "";
    country = "";
    permlink = "";
    website = "";
    discogsname = "";
    myspacename = "";
    websitetitle = false;
    online = false;
    trackcount = "";
    followingscount = "";
    followerscount = "";
    uri = "";
    permalinkurl = "";
    avatarurl = "";
    mProfileBitmap = null;
  }
  
  public Bitmap getBitmap()
  {
    return mProfileBitmap;
  }
  public void setBitmap(Bitmap bmap)
  {
    mProfileBitmap = bmap;
  }
  public String getId()
  {
    return id;
  }
  public void setId(String id)
  {
    this.id = id;
  }
  public String getUsername()
  {
    return username;
  }
  public void setUsername(String username)
  {
    this.username = username;
  }
  public String getFullname()
  {
    return fullname;
  }
  public void setFullname(String fullname)
  {
    this.fullname = fullname;
  }
  public String getDescription()
  {
    return description;
  }
  public void setDescription(String description)
  {
    this.description = description;
  }
  public String getCity()
  {
    return city;
  }
  public void setCity(String city)
  {
    this.city = city;
  }
  public String getCountry()
  {
    return country;
  }
  public void setCountry(String country)
  {
    this.country = country;
  }
  public String getPermlink()
  {
    return permlink;
  }
  public void setPermlink(String permlink)
  {
    this.permlink = permlink;
  }
  public String getWebsite()
  {
    return website;
  }
  public void setWebsite(String website)
  {
    this.website = website;
  }
  public String getDiscogsname()
  {
    return discogsname;
  }
  public void setDiscogsname(String discogsname)
  {
    this.discogsname = discogsname;
  }
  public String getMyspacename()
  {
    return myspacename;
  }
  public void setMyspacename(String myspacename)
  {
    this.myspacename = myspacename;
  }
  /**
   * Returns the object itself; unboxing it to boolean throws a NullPointerException if null was
   * stored.
   */
  public Boolean getWebsitetitle()
  {
    return websitetitle;
  }
  public void setWebsitetitle(Boolean websitetitle)
  {
    this.websitetitle = websitetitle;
  }
  public Boolean getOnline()
  {
    return online;
  }
  public void setOnline(Boolean online)
  {
    this.online = online;
  }
  public String getTrackcount()
  {
    return trackcount;
  }
  public void setTrackcount(String trackcount)
  {
    this.trackcount = trackcount;
  }
  public String getFollowingscount()
  {
    return followingscount;
  }
  public void setFollowingscount(String followingscount)
  {
    this.followingscount = followingscount;
  }
  public String getFollowerscount()
  {
    return followerscount;
  }
  public void setFollowerscount(String followerscount)
  {
    this.followerscount = followerscount;
  }
  public String getUri()
  {
    return uri;
  }
  public void setUri(String uri)
  {
    this.uri = uri;
  }
  public String getPermalinkurl()
  {
    return permalinkurl;
  }
  public void setPermalinkurl(String permalinkurl)
  {
    this.permalinkurl = permalinkurl;
  }
  public String getAvatarurl()
  {
    return avatarurl;
  }
  public void setAvatarurl(String avatarurl)
  {
    this.avatarurl = avatarurl;
  }

}
