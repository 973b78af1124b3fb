/*
 * Photo record that locates a snapshot and its thumbnail as file names inside one directory, and
 * takes its date and name from the snapshot file; AlbumEntry overrides both.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.util.Date;

public class Entry {
	protected final String path;
	protected String thumbnailFilename;
	protected String snapshotFilename;
	
	public Entry(String path) {
		this.path = path;
	}
	
	public String getSnapshotFilename() {
		return snapshotFilename;
	}
	
	public void setSnapshotFilename(String snapshotFilename) {
		this.snapshotFilename = snapshotFilename;
	}
	
	public String getThumbnailFilename() {
		return thumbnailFilename;
	}
	
	public void setThumbnailFilename(String thumbnailFilename) {
		this.thumbnailFilename = thumbnailFilename;
	}	
	
	public File getThumbnailFile() {
		return new File(path, thumbnailFilename);
	}
	
	public File getSnapshotFile() {
		return new File(path, snapshotFilename);		
	}
	
	/**
	 * File.lastModified returns 0 for a missing file, so a missing snapshot dates to the epoch.
	 */
	public Date getDate() {
		return new Date(getSnapshotFile().lastModified());
	}
	
	public String getName() {
		return snapshotFilename;
	}
}
