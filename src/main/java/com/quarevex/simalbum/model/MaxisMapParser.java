/*
 * Finds the translation map XML for the default locale's language and streams it through a SAX
 * parser into a handler that reports each mapping to the Provider. The lookup tries the working
 * directory, then a path derived from the BASEDIR environment variable, then the classpath, first
 * for the user's language and then for "es".
 */
package com.quarevex.simalbum.model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MaxisMapParser {
	private MaxisMapParserHandler handler;
	private SAXParserFactory factory;
	
	public MaxisMapParser(Provider provider) {
		this.handler = new MaxisMapParserHandler(provider);
		factory = SAXParserFactory.newInstance();
	}
	
	public void parse() throws ParserConfigurationException, SAXException, IOException {
		InputStream is = getMaxisMap();
		// When no file or resource is found, parse returns without calling the provider at all.
		if (is == null) return; // No maxis map available
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(new BufferedInputStream(is), handler);
	}
	
	protected InputStream getMaxisMap() {
		String locale = Locale.getDefault().getLanguage();
		
		InputStream is = getMaxisMap(locale);
		if (is == null) {
			is = getMaxisMap("es"); // Fallback to Spanish
		}
		
		return is;
	}
	
	private InputStream getMaxisMap(String locale) {
		File curDir = new File(".");
		File test = new File(new File(curDir, "data"), locale + ".xml");
		if (test.exists()) {
			try {
				return new FileInputStream(test);
			} catch (FileNotFoundException e) {
			}
		}
		
		String baseDir = System.getenv("BASEDIR");
		if (baseDir != null) {
			// The parent of BASEDIR is taken as the application directory, so a BASEDIR of app/bin
			// looks for English in app/resources/data/en.xml.
			File appDir = new File(baseDir).getParentFile();
			test = new File(appDir, "resources");
			test = new File(test, "data");
			test = new File(test, locale + ".xml");
			if (test.exists()) {
				try {
					return new FileInputStream(test);
				} catch (FileNotFoundException e) {
				}
			}			
		}
		
		// Returns null when the classpath has no /data/<lang>.xml either, which triggers the
		// fallback in the caller.
		return getClass().getResourceAsStream("/data/" + locale + ".xml");
	}
}
