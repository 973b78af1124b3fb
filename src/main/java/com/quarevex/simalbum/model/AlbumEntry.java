/*
 * Album entry whose caption and parsed timestamp replace the snapshot file name and modification
 * date that Entry uses for getName and getDate.
 */
package com.quarevex.simalbum.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumEntry extends Entry {
	/**
	 * The pattern has no zero padding, so "3/7/2005 14:5:9" parses, and formatting gives back the
	 * same unpadded form.
	 */
	protected static final SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy H:m:s");
	
	protected String text;
	protected Date timeStamp;
	
	public AlbumEntry(String path) {
		super(path);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTimeStamp(String text) throws ParseException {
		timeStamp = formatter.parse(text);
	}
	
	public String getTimeStamp() {
		return formatter.format(timeStamp);
	}
	
	public Date getDate() {
		return timeStamp;
	}
	
	public String getName() {
		return text;
	}
}
