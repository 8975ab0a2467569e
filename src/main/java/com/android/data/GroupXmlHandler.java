package com.android.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing the groups in XML communicating with Soundcloud
 */
public class GroupXmlHandler  extends DefaultHandler 
{
	/**
	 * This count of finished group elements is never reset, so it accumulates across every
	 * document parsed with this instance.
	 */
	private int numEntries = 0;

	/**
	 * Each flag is true between the start and end tag of its element. creatorChars marks the
	 * nested creator element.
	 */
	private boolean groupEntry, creatorChars, idChars, nameChars, 
	descriptionChars, artworkChars, permalinkChars;

	/** The entries tag. */
	private static final  String GROUP_ENTRY = "group";
	private static final  String GROUP_CREATOR_ENTRY = "creator";

	/** The id tag. */
	private static final  String GROUP_ID = "id";

	/** The name tag. */
	private static final  String GROUP_NAME = "name";

	/** The description tag. */
	private static final  String GROUP_DESCRIPTION = "short-description";

	/** The artwork url tag. */
	private static final  String GROUP_ARTWORK_URL = "artwork-url";

	/** The permalink url tag. */
	private static final  String GROUP_PERMALINK_URL = "permalink-url";

	private ArrayList<Group> groupList;
	private Group group;

	@Override
	public void startDocument() throws SAXException 
	{
	}

	// Event Handlers
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
			{
		// Matching uses localName, which the parser fills only when namespace-aware. A fresh Group
		// is created at each group start tag.
		if (localName.equals(GROUP_ENTRY)) 
		{
			groupEntry = true;
			group = new Group();
		}
		// Field flags are raised only inside a group. End tags clear them anywhere.
		if (groupEntry == true) 
		{
			if (localName.equals(GROUP_ID)) 
			{
				idChars  = true;
			} 
			else if (localName.equals(GROUP_NAME)) 
				nameChars = true;
			else if (localName.equals(GROUP_DESCRIPTION))
				descriptionChars = true;
			else if (localName.equals(GROUP_ARTWORK_URL))
				artworkChars = true;
			else if (localName.equals(GROUP_CREATOR_ENTRY))
				creatorChars = true;
			else if (localName.equals(GROUP_PERMALINK_URL))
				permalinkChars = true;
		}

			} // end startElement

	@Override
	public void characters(char[] ch, int start, int length) 
	{
		if (ch != null)
		{
			String text = new String(ch, start, length);
			if (groupEntry)
			{
				// Values inside the nested creator element belong to the creator
				if (idChars && !creatorChars)
				{
					// Appends, like every field, because characters() may split one text node
					// into several calls.
					group.setId(group.getId().concat(text));
				}
				else if (nameChars)
				{
					// Only id and permalink-url check creatorChars. Name, description and artwork
					// text is appended wherever it appears inside the group.
					group.setName(group.getName().concat(text));
				}
				else if (descriptionChars)
				{
					group.setShortDescp(group.getShortDescp().concat(text));
				}
				else if (artworkChars)
				{
					group.setArtworkUrl(group.getArtworkUrl().concat(text));
				}
				else if (permalinkChars && !creatorChars)
				{
					// Appends, because characters() may split one text node into several calls.
					group.setPermalinkUrl(group.getPermalinkUrl().concat(text));
				}
			}
		}
	} // end characters

	@Override
	public void endElement(String namespaceURI, String localName, 
			String qName)
	throws SAXException 
	{
		if (localName.equals(GROUP_ENTRY)) 
		{
			// We've finished parsing an entry, reset the flags
			groupEntry = false;
			numEntries++;

			// setList must be called before parsing, or this throws NullPointerException. Groups
			// are appended to the caller's list.
			groupList.add(group);
		}
		if (localName.equals(GROUP_ID)) 
		{
			idChars = false;
		}
		else if (localName.equals(GROUP_NAME)) 
			nameChars = false;
		else if (localName.equals(GROUP_DESCRIPTION)) 
			descriptionChars = false;
		else if (localName.equals(GROUP_ARTWORK_URL))
			artworkChars = false;
		else if (localName.equals(GROUP_CREATOR_ENTRY))
			creatorChars = false;
		else if (localName.equals(GROUP_PERMALINK_URL))
			permalinkChars = false;

	} // end endElement


	/**
	 * Gets the parsed group list.
	 *
	 * @return group list
	 */
	public ArrayList<Group> getGroupList()
	{
		return this.groupList;
	}

	/**
	 * set the parsed group list
	 *
	 */
	public void setList(ArrayList<Group> list)
	{
		// This keeps the reference, not a copy, and parsed groups are added to it directly.
		this.groupList = list;
	}

	public int getCurrListCount()
	{
		return this.numEntries;
	}

}
