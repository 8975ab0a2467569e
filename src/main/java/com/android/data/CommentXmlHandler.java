package com.android.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing the comments in XML communicating with Soundcloud
 */
public class CommentXmlHandler extends DefaultHandler 
{
	/**
	 * This count of completed comment elements is never reset, so it accumulates across every
	 * document parsed with this instance.
	 */
	private int numEntries = 0;

	/**
	 * Each flag is true between the start and end tag of its element. commentEntry covers an
	 * entire comment element.
	 */
	private boolean commentEntry , idChars, usernameChars, 
	createdAtChars, timestampChars, bodyChars, avatarChars, userChars;

	/** The entries tag. */
	private static final  String COMMENT_ENTRY = "comment";

	/** The id tag. */
	private static final  String COMMENT_ID = "id";

	/** The body tag. */
	private static final  String COMMENT_BODY = "body";

	/** The creation date tag. */
	private static final  String COMMENT_CREATED_AT = "created-at";

	/** The user name tag. */
	private static final  String COMMENT_USERNAME = "username";

	/** The timestamp tag. */
	private static final  String COMMENT_TIMESTAMP = "timestamp";

	private static final  String COMMENT_AVATARURL = "avatar-url";

	private static final  String COMMENT_USER = "user";

	private ArrayList<Comment> commentList;
	private Comment comment;

	@Override
	public void startDocument() throws SAXException 
	{
	}

	// Event Handlers
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
			{
		// Matching uses localName, which SAX fills only when the parser is namespace-aware.
		if (localName.equals(COMMENT_ENTRY)) 
		{
			// A new comment entry starts; create an object to hold
			// the details to be parsed.
			commentEntry = true;
			// A fresh Comment is created at every comment start tag, so fields never carry over
			// between entries.
			comment = new Comment();
		}
		// Field flags are raised only inside a comment. Their end tags clear them anywhere.
		if (commentEntry == true) 
		{
			if (localName.equals(COMMENT_ID)) 
			{
				idChars  = true;
			} 
			else if (localName.equals(COMMENT_CREATED_AT)) 
				createdAtChars = true;
			else if (localName.equals(COMMENT_TIMESTAMP))
				timestampChars = true;
			else if (localName.equals(COMMENT_USERNAME))
				usernameChars = true;
			else if (localName.equals(COMMENT_BODY))
				bodyChars = true;
			else if (localName.equals(COMMENT_AVATARURL))
				avatarChars = true;
			else if (localName.equals(COMMENT_USER))
				userChars = true;
		}

			} // end startElement

	@Override
	public void characters(char[] ch, int start, int length) 
	{
		if (ch != null)
		{
			String text = new String(ch, start, length);
			if (commentEntry)
			{
				// The id inside the nested user element is not the comment id
				if (idChars && !userChars)
				{
					// id and created-at replace the value on each call. If the parser splits their
					// text into several chunks, only the last chunk remains.
					comment.setId(text);
				}
				else if (usernameChars)
				{
					// Username, body and avatar append, because characters() may deliver one text
					// node in several chunks.
					comment.setUserName(comment.getUserName().concat(text));
				}
				else if (bodyChars)
				{
					comment.setCommentBody(comment.getCommentBody().concat(text));
				}
				else if (avatarChars)
				{
					comment.setAvatarurl(comment.getAvatarurl().concat(text));
				}
				else if (createdAtChars)
				{
					comment.setCreatedAt(text);
				}
				else if (timestampChars)
				{
					comment.setTimeStamp(comment.getTimeStamp().concat(text));
				}
			}
		}
	} // end characters

	@Override
	public void endElement(String namespaceURI, String localName, 
			String qName)
	throws SAXException 
	{
		if (localName.equals(COMMENT_ENTRY)) 
		{
			// We've finished parsing an entry, reset the flags
			commentEntry = false;
			numEntries++;

			// setList must be called before parsing, or this throws NullPointerException. Comments
			// are appended to the caller's list.
			commentList.add(comment);
		}
		if (localName.equals(COMMENT_ID)) 
		{
			idChars = false;
		}
		else if (localName.equals(COMMENT_CREATED_AT)) 
			createdAtChars = false;
		else if (localName.equals(COMMENT_TIMESTAMP)) 
			timestampChars = false;
		else if (localName.equals(COMMENT_USERNAME))
			usernameChars = false;
		else if (localName.equals(COMMENT_BODY))
			bodyChars = false;
		else if (localName.equals(COMMENT_AVATARURL))
			avatarChars = false;
		else if (localName.equals(COMMENT_USER))
			userChars = false;



	} // end endElement


	/**
	 * Gets the parsed comment list.
	 *
	 * @return comment list
	 */
	public ArrayList<Comment> getCommentList()
	{
		return this.commentList;
	}

	/**
	 * set the parsed comment list
	 *
	 */
	public void setList(ArrayList<Comment> list)
	{
		// This keeps the reference, not a copy. Parsed comments are added directly to the list
		// passed in.
		this.commentList = list;
	}

	public int getCurrListCount()
	{
		return this.numEntries;
	}

}
