/*
 * Parses one web entry XML file with SAX into a handler built with that file and the Provider.
 * Provider.scanXMLFile creates one parser per file and logs any exception thrown here.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

class WebEntryParser {
	private WebEntryParserHandler handler;
	private File file;
	private SAXParserFactory factory;
	
	public WebEntryParser(File file, Provider provider) {
		this.handler = new WebEntryParserHandler(file, provider);
		factory = SAXParserFactory.newInstance();
		this.file = file;
	}
	
	public void parse() throws ParserConfigurationException, SAXException, IOException {
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A new SAX parser is created on each call while the handler is reused, so repeated calls
		// feed the same handler.
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(file, handler);
	}
}
