/*
 * Turns SAX events into User objects. An opening user tag starts a fresh User, and inside it each
 * known child tag raises a flag that names the field its text belongs to. characters() appends
 * each text chunk to the field whose flag is up, and endElement() lowers that flag. A closing user
 * tag adds the finished User to the list given through setList and counts it. setList must be
 * called before parsing, since the list starts null and nothing here creates it.
 */
package com.android.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserXmlHandler extends DefaultHandler {

    /**
     * True from an opening user tag until its closing tag; field flags are only raised while it is
     * true.
     */
    private boolean userEntry;
    /**
     * Each ...Chars flag means the text now arriving belongs to one field; it is raised on that
     * element's opening tag and lowered on its closing tag. characters() tests the flags in a
     * fixed order and feeds only the first one that is up.
     */
    private boolean idChars;
    private boolean usernameChars;
    private boolean fullnameChars;
    private boolean descriptionChars;
    private boolean cityChars;
    private boolean countryChars;
    private boolean permalinkChars;
    private boolean websiteChars;
    private boolean discogsChars;
    private boolean myspaceChars;
    private boolean onlineChars;
    private boolean trackCountChars;
    private boolean followingsChars;
    private boolean followersChars;
    private boolean uriChars;
    private boolean avatarChars;
    private boolean permalinkUrlChars;
    /**
     * The online flag's text so far, since it may come in pieces like any other text.
     */
    private String onlineText = "";
    /**
     * Comes from the caller through setList; each closed user is added to that same list object.
     */
    private ArrayList<User> userList;
    /**
     * Replaced on every opening user tag, so a user that never closes is never added to the list.
     */
    private User user;
    
    /**
     * Never reset, so a handler reused for a second document keeps counting from the old total.
     */
    private int numEntries = 0;

    /**
     * Compared with localName only; text under any other element inside a user is dropped because
     * no flag is raised for it.
     */
    private static final String USER_ENTRY = "user";
    private static final String USER_ID = "id";
    private static final String USER_USERNAME = "username";
    private static final String USER_FULLNAME = "full-name";
    private static final String USER_DESCRIPTION = "description";
    private static final String USER_CITY = "city";
    private static final String USER_COUNTRY = "country";
    private static final String USER_PERMALINK = "permalink";
    private static final String USER_WEBSITE = "website";
    private static final String USER_DISCOGS = "discogs-name";
    private static final String USER_MYSPACE = "myspace-name";
    private static final String USER_ONLINE = "online";
    private static final String USER_TRACK_COUNT = "track-count";
    private static final String USER_FOLLOWINGS_COUNT = "followings-count";
    private static final String USER_FOLLOWERS_COUNT = "followers-count";
    private static final String USER_URI = "uri";
    private static final String USER_AVATAR_URL = "avatar-url";
    private static final String USER_PERMALINK_URL = "permalink-url";
    
    
    public UserXmlHandler() {
        super(); // do nothing
    }

    public void startDocument() throws SAXException {
    	// do nothing 
    }


    /**
     * Gets be called on opening tags like: <tag> Can provide attribute(s),
     * when xml was like: <tag attribute="attributeValue">
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        // Checked before the child tags, so the new User exists before any of its fields can
        // receive text.
        if (localName.equals(USER_ENTRY)) {
        	userEntry = true;
        	user = new User();
        }
        
        // Outside a user, an id or other field tag raises nothing, so its text is ignored.
        if(userEntry)
        {
            if (localName.equals(USER_ID)) {
            	idChars = true;
            }
                        
            else if (localName.equals(USER_USERNAME)) {
            	usernameChars = true;
            }
            
            else if (localName.equals(USER_FULLNAME)) {
            	fullnameChars = true;
            }

            else if (localName.equals(USER_DESCRIPTION)) {
            	descriptionChars = true;
            }

            else if (localName.equals(USER_CITY)) {
            	cityChars = true;
            }

            else if (localName.equals(USER_COUNTRY)) {
            	countryChars = true;
            }
            
            else if (localName.equals(USER_PERMALINK)) {
            	permalinkChars = true;
            }

            else if (localName.equals(USER_WEBSITE)) {
            	websiteChars = true;
            }

            else if (localName.equals(USER_DISCOGS)) {
            	discogsChars = true;
            }

            else if (localName.equals(USER_MYSPACE)) {
            	myspaceChars = true;
            }

            else if (localName.equals(USER_ONLINE)) {
            	onlineChars = true;
            	// Cleared on each opening online tag so text from an earlier user's online element
            	// is not joined to this one.
            	onlineText = "";
            }
            
            else if (localName.equals(USER_TRACK_COUNT)) {
            	trackCountChars = true;
            }     
            
            else if (localName.equals(USER_FOLLOWINGS_COUNT)) {
            	followingsChars = true;
            }
            
            else if (localName.equals(USER_FOLLOWERS_COUNT)) {
            	followersChars = true;
            }
            
            else if (localName.equals(USER_URI)) {
            	uriChars = true;
            }
            
            else if (localName.equals(USER_AVATAR_URL)) {
            	avatarChars = true;
            }
            
            else if (localName.equals(USER_PERMALINK_URL)) {
            	permalinkUrlChars = true;
            }
        }
    }

    /**
     * SAX may split one element's text across several characters() calls, for example around an
     * entity such as &amp;, so every field appends each chunk.
     */
    public void characters(char ch[], int start, int length) {
        if( ch != null)
        {
            // Only start..start+length belongs to this event; the rest of ch is parser buffer.
            String theString = new String(ch, start, length);
            
            // Text outside a user, such as whitespace between user elements, is dropped here.
            if(userEntry)
            {
                if(idChars)
                {
                	// Appends rather than sets, so a split value is rebuilt whole; each field must
                	// already hold a string when the User is made, since concat is called on it.
                	user.setId(user.getId().concat(theString));
                }
                
                else if(usernameChars)
                {
                	user.setUsername(user.getUsername().concat(theString));
                }
                
                else if(fullnameChars)
                {
                	user.setFullname(user.getFullname().concat(theString));
                }             
                
                else if(descriptionChars)
                {
                	user.setDescription(user.getDescription().concat(theString));
                }
                
                else if(cityChars)
                {
                	user.setCity(user.getCity().concat(theString));
                }
                
                else if(countryChars)
                {
                	user.setCountry(user.getCountry().concat(theString));
                }
                
                else if(permalinkChars)
                {
                	user.setPermlink(user.getPermlink().concat(theString));
                }
                
                else if(websiteChars)
                {
                	user.setWebsite(user.getWebsite().concat(theString));
                }
                
                else if(discogsChars)
                {
                	user.setDiscogsname(user.getDiscogsname().concat(theString));
                }               
                
                else if(myspaceChars)
                {
                	user.setMyspacename(user.getMyspacename().concat(theString));
                }
                
                else if(onlineChars)
                {
                	// parseBoolean gives true only for "true" in any letter case. Any other text
                	// gives false; the flag is worked out again from the text so far on each chunk.
                	onlineText = onlineText.concat(theString);
                	// For chunks "Tr" then "ue", the flag is false after the first and true after
                	// the second.
                	user.setOnline(Boolean.parseBoolean(onlineText));
                }
                
                else if(trackCountChars)
                {
                	// Counts stay as text, so pieces join without number parsing: "1" then "2"
                	// becomes "12".
                	user.setTrackcount(user.getTrackcount().concat(theString));
                }     
                
                else if(followingsChars)
                {
                	user.setFollowingscount(user.getFollowingscount().concat(theString));
                }
                
                else if(followersChars)
                {
                	user.setFollowerscount(user.getFollowerscount().concat(theString));
                }
                
                else if(uriChars)
                {
                	user.setUri(user.getUri().concat(theString));
                }  
                
                else if(avatarChars)
                {
                	user.setAvatarurl(user.getAvatarurl().concat(theString));
                }
                
                else if(permalinkUrlChars)
                {
                	user.setPermalinkurl(user.getPermalinkurl().concat(theString));
                }
            }
        }
    }

    /**
     * Gets be called on closing tags like: </tag>
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // The next opening user makes a new object, so the User added here is not overwritten
        // later.
        if (localName.equals(USER_ENTRY)) {
        	userEntry = false;
        	numEntries++;
        	userList.add(user);
        }

        // Field flags are lowered whether or not a user is open.
        if (localName.equals(USER_ID)) {
        	idChars = false;
        }
                    
        else if (localName.equals(USER_USERNAME)) {
        	usernameChars = false;
        }
        
        else if (localName.equals(USER_FULLNAME)) {
        	fullnameChars = false;
        }

        else if (localName.equals(USER_DESCRIPTION)) {
        	descriptionChars = false;
        }

        else if (localName.equals(USER_CITY)) {
        	cityChars = false;
        }

        else if (localName.equals(USER_COUNTRY)) {
        	countryChars = false;
        }
        
        else if (localName.equals(USER_PERMALINK)) {
        	permalinkChars = false;
        }

        else if (localName.equals(USER_WEBSITE)) {
        	websiteChars = false;
        }

        else if (localName.equals(USER_DISCOGS)) {
        	discogsChars = false;
        }

        else if (localName.equals(USER_MYSPACE)) {
        	myspaceChars = false;
        }   

        else if (localName.equals(USER_ONLINE)) {
        	onlineChars = false;
        }
        
        else if (localName.equals(USER_TRACK_COUNT)) {
        	trackCountChars = false;
        }     
        
        else if (localName.equals(USER_FOLLOWINGS_COUNT)) {
        	followingsChars = false;
        }
        
        else if (localName.equals(USER_FOLLOWERS_COUNT)) {
        	followersChars = false;
        }
        
        else if (localName.equals(USER_URI)) {
        	uriChars = false;
        }
        
        else if (localName.equals(USER_AVATAR_URL)) {
        	avatarChars = false;
        }
        
        else if (localName.equals(USER_PERMALINK_URL)) {
        	permalinkUrlChars = false;
        }
    }

 	public ArrayList<User> getUserList() {
 		// The same list object passed to setList, holding everything added to it so far.
 		return userList;
 	}


 	public void setList(ArrayList<User> userList) {
 		this.userList = userList;
 	}
 	
    /**
     * Counts only users closed by this handler, which differs from the list size if the list
     * already held items.
     */
    public int getCurrListCount() {
        return numEntries;
    }
}
