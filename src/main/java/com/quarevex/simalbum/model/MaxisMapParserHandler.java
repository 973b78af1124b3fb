/*
 * SAX handler that turns translation map elements into Provider calls. A Neighbourhood or Family
 * start tag switches into a capture state, and text is collected until the next closing tag. That
 * tag emits addNeighbourhoodMap or addFamilyMap and resets the state. The MaxisMap root tag
 * reports its version and author.
 */
package com.quarevex.simalbum.model;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MaxisMapParserHandler extends DefaultHandler {
	protected Provider provider;
	
	protected ParserStates state = ParserStates.UNDEFINED;
	protected String matchNeighbourhood = null;
	protected String matchFamily = null;
	protected StringWriter buf = null;
	
	protected enum ParserStates {
		UNDEFINED, NEIGHBOURHOOD, FAMILY
	}
	
	public MaxisMapParserHandler(Provider provider) {
		this.provider = provider;
	}
	
	@Override
	public void startElement(String namespaceURI, String sName, String qName, 
			Attributes attrs) throws SAXException {
		String eName = sName;	
		// The parser factory is not namespace-aware by default, so the local name arrives empty
		// and the qualified name is used.
		if ("".equals (eName)) eName = qName;

		switch (state) {
		case UNDEFINED:
			if (eName.equals("MaxisMap")) {
				String version = attrs.getValue("version");
				String author = attrs.getValue("author");
				provider.setMaxisMapInUse(version, author);
			} else if (eName.equals("Neighbourhood")) {
				state = ParserStates.NEIGHBOURHOOD;
				matchNeighbourhood = attrs.getValue("neighbourhood");
				matchFamily = null;
				buf = new StringWriter();
			} else if (eName.equals("Family")) {
				state = ParserStates.FAMILY;
				matchNeighbourhood = attrs.getValue("neighbourhood");
				matchFamily = attrs.getValue("family");
				buf = new StringWriter();
			}
			break;
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) 
			throws SAXException {
		String eName = sName;	
		if ("".equals (eName)) eName = qName;	

		switch (state) {
		case NEIGHBOURHOOD:
			provider.addNeighbourhoodMap(matchNeighbourhood, buf.toString());
			break;
		case FAMILY:
			// The family attribute is read as hex, so "0000002a" becomes 42; a missing or non-hex
			// attribute throws NumberFormatException.
			long family = Long.parseLong(matchFamily, 16);
			provider.addFamilyMap(matchNeighbourhood, family, buf.toString());
			break;
		}
		
		state = ParserStates.UNDEFINED;
		matchNeighbourhood = null;
		matchFamily = null;
		buf = null;
	}

	@Override
	public void characters(char[] buf, int offset, int len)
			throws SAXException {
		if (state != ParserStates.UNDEFINED) {
			// SAX may split one text node across several calls, so each chunk is appended.
			this.buf.write(buf, offset, len);
		}
	}
}
