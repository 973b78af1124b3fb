/*
 * Turns an album index XML document, read through SAX, into one Family and its AlbumEntry objects,
 * which come from the Provider. startElement moves the state down from UNDEFINED to ALBUM, and
 * then either to a field state or to ENTRY and its own field states. characters gathers text only
 * while a field state is open. endElement saves that text onto curFamily or curEntry and moves
 * back to the enclosing state. The Provider is asked for a new Family when Album opens and for a
 * new entry when Entry opens, and is handed each finished object when its element closes.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** SAX handler for parsing the album index format. */
class WebEntryParserHandler extends DefaultHandler {
	protected File file;
	protected Provider provider;

	/**
	 * Holds the innermost element being tracked; curFamily and curEntry are only non-null between
	 * the start and end of their Album or Entry element.
	 */
	protected ParserStates state = ParserStates.UNDEFINED;
	protected Family curFamily = null;
	protected AlbumEntry curEntry = null;
	/**
	 * A fresh writer is made at the start of each field element, so text from one field never
	 * spills into the next.
	 */
	protected StringWriter buf = null;

	public WebEntryParserHandler(File source, Provider prov) {
		this.file = source;
		this.provider = prov;
	}

	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		// A parser that is not namespace-aware leaves the local name empty, so the qualified name
		// is used in its place.
		String eName = sName; // element name
		if ("".equals(eName))
			eName = qName; // namespaceAware = false
		/* No need to check for XmlVersion element */
		switch (state) {
		// Outside an album, only an Album start tag matters; any other element before it is
		// skipped.
		case UNDEFINED:
			if (eName.equals("Album")) {
				state = ParserStates.ALBUM;
				// Provider I/O errors become a SAXException, which stops the whole parse.
				try {
					curFamily = provider.onNewFamily(file);
				} catch (IOException e) {
					throw new SAXException("IO Failure");
				}
				curEntry = null;
				buf = null;
			}
			break;
		// Inside an album, each known field element opens a field state with an empty buffer; an
		// unknown element leaves the state as ALBUM, so characters drops its text.
		case ALBUM:
			if (eName.equals("ID")) {
				state = ParserStates.ID;
				buf = new StringWriter();
			} else if (eName.equals("FamilyName")) {
				state = ParserStates.FAMILYNAME;
				buf = new StringWriter();
			} else if (eName.equals("NeighborhoodName")) {
				state = ParserStates.NEIGHBOORHOUDNAME;
				buf = new StringWriter();
			} else if (eName.equals("LotID")) {
				state = ParserStates.LOTID;
				buf = new StringWriter();
			} else if (eName.equals("LotName")) {
				state = ParserStates.LOTNAME;
				buf = new StringWriter();
			} else if (eName.equals("Title")) {
				state = ParserStates.TITLE;
				buf = new StringWriter();
			} else if (eName.equals("Entry")) {
				// The Provider makes the entry object here, and the ENTRY case below fills it in.
				state = ParserStates.ENTRY;
				try {
					curEntry = provider.onNewAlbumEntry(file);
				} catch (IOException e) {
					throw new SAXException("I/O Failure");
				}
				buf = null;
			}
			break;
		// The field states have no case here, so an element nested inside a field is not tracked,
		// and its end tag later fails the name check in endElement.
		case ENTRY:
			if (eName.equals("ThumbnailFilename")) {
				state = ParserStates.THUMBNAILFILENAME;
				buf = new StringWriter();
			} else if (eName.equals("Snapshot")) {
				state = ParserStates.SNAPSHOT;
				buf = new StringWriter();
			} else if (eName.equals("Text")) {
				state = ParserStates.TEXT;
				buf = new StringWriter();
			} else if (eName.equals("TimeStamp")) {
				state = ParserStates.TIMESTAMP;
				buf = new StringWriter();
			}
			break;
		}
	}

	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		String eName = sName; // element name
		if ("".equals(eName))
			eName = qName; // namespaceAware = false
		/* No need to check for XmlVersion element */
		switch (state) {
		// Closing Album hands the finished family to the Provider and resets the state, so a later
		// Album start can begin a new family.
		case ALBUM:
			if (eName.equals("Album")) {
				provider.onUpdatedFamily(curFamily);
				state = ParserStates.UNDEFINED;
				curFamily = null;
				curEntry = null;
				buf = null;
			}
			break;
		// In each field state the end tag must match the open field, or the parse fails; a match
		// stores the text and goes back to the enclosing state.
		case ID:
			if (eName.equals("ID")) {
				state = ParserStates.ALBUM;
				// The first two characters are dropped and the rest is read as base 16, so the
				// text "0x1A" gives 26.
				curFamily.setId(Long.parseLong(buf.toString().substring(2), 16));
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case FAMILYNAME:
			if (eName.equals("FamilyName")) {
				state = ParserStates.ALBUM;
				curFamily.setName(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case NEIGHBOORHOUDNAME:
			if (eName.equals("NeighborhoodName")) {
				state = ParserStates.ALBUM;
				curFamily.setNeighbourhoodName(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case LOTID:
			if (eName.equals("LotID")) {
				state = ParserStates.ALBUM;
				curFamily.setLotId(Long.parseLong(buf.toString().substring(2),
						16));
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case LOTNAME:
			if (eName.equals("LotName")) {
				state = ParserStates.ALBUM;
				curFamily.setLotName(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case TITLE:
			if (eName.equals("Title")) {
				state = ParserStates.ALBUM;
				curFamily.setAlbumTitle(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		// Closing Entry passes the entry to the Provider together with the family it belongs to;
		// an unknown end tag inside an entry is ignored.
		case ENTRY:
			if (eName.equals("Entry")) {
				provider.onUpdatedAlbumEntry(curFamily, curEntry);
				state = ParserStates.ALBUM;
				curEntry = null;
				buf = null;
			}
			break;
		case THUMBNAILFILENAME:
			if (eName.equals("ThumbnailFilename")) {
				state = ParserStates.ENTRY;
				curEntry.setThumbnailFilename(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case SNAPSHOT:
			if (eName.equals("Snapshot")) {
				state = ParserStates.ENTRY;
				curEntry.setSnapshotFilename(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case TEXT:
			if (eName.equals("Text")) {
				state = ParserStates.ENTRY;
				curEntry.setText(buf.toString());
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		case TIMESTAMP:
			if (eName.equals("TimeStamp")) {
				state = ParserStates.ENTRY;
				// A timestamp that cannot be parsed aborts the whole parse with a SAXException.
				try {
					curEntry.setTimeStamp(buf.toString());
				} catch (ParseException e) {
					throw new SAXException("TimeStamp parse exception");
				}
				buf = null;
			} else {
				throw new SAXException("Unclosed recognised element");
			}
			break;
		}
	}

	/**
	 * SAX may split one element's text over several calls, so each chunk is appended to the
	 * buffer, and only while a field state is open.
	 */
	public void characters(char buf[], int offset, int len) throws SAXException {
		if (state != ParserStates.UNDEFINED
				&& state != ParserStates.ALBUM
				&& state != ParserStates.ENTRY)
			this.buf.write(buf, offset, len);
	}

	/**
	 * There is one state per tracked element, plus UNDEFINED for the space outside any album.
	 */
	protected enum ParserStates {
		UNDEFINED, ALBUM, ID, FAMILYNAME, NEIGHBOORHOUDNAME, LOTID, LOTNAME, TITLE, ENTRY, THUMBNAILFILENAME, SNAPSHOT, TEXT, TIMESTAMP,
	};
}
