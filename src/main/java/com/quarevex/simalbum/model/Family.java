/*
 * One family's album from a saved-game directory: its ids and names, caption entries added one by
 * one, and every snapshot file in that directory that matches the family id. getAllEntries scans
 * the directory once, builds an Entry for each snapshot with a thumbnail name derived from it,
 * sorts them by date and caches the array.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Family {
	protected final String path;
	protected long id;
	protected String name;
	protected String neighbourhoodName;
	protected long lotId;
	protected String lotName;
	protected String albumTitle;
	
	protected ArrayList<Entry> album;
	
	/**
	 * Filled by the first getAllEntries call and returned as is afterwards, so files added to the
	 * directory later are not seen.
	 */
	protected Entry[] allCache;
	
	public Family(String path) {
		this.album = new ArrayList<Entry>();
		this.path = path;
	}	
	
	public String getAlbumTitle() {
		return albumTitle;
	}
	
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getIdHex() {
		return format32bitHex(id);
	}
	
	public long getLotId() {
		return lotId;
	}
	
	public void setLotId(long id) {
		this.lotId = id;
	}
	
	public String getLotIdHex() {
		return format32bitHex(lotId);
	}
	
	@SuppressWarnings("boxing")
	protected String format32bitHex(Long n) {
		return String.format("%08x", n);
	}
	
	public String getLotName() {
		return lotName;
	}
	
	public void setLotName(String lotName) {
		this.lotName = lotName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNeighbourhoodName() {
		return neighbourhoodName;
	}
	
	public void setNeighbourhoodName(String neighbourhoodName) {
		this.neighbourhoodName = neighbourhoodName;
	}
	
	public void addAlbumEntry(AlbumEntry entry) {
		album.add(entry);
	}
	
	public Entry[] getAlbumEntries() {
		return album.toArray(new Entry[album.size()]);
	}
	
	public Entry[] getAllEntries() {
		if (allCache != null) {
			return allCache;
		}
		
		File dir = new File(path);
		String[] files = dir.list(new AllPhotosFilter(this)); // Should not be null
		String albumId = getIdHex();
		Entry[] all = new Entry[files.length];
		
		for (int i = 0; i < files.length; i++) {
			Entry entry = new Entry(path);
			entry.setSnapshotFilename(files[i]);
			// After the prefix "snapshot_" and eight hex digits fill indices 0 to 16, index 17 is
			// skipped and indices 18 to 25 give the eight-character photo id.
			String photoId = files[i].substring(18, 26); // TODO Make this less hard-coded
			entry.setThumbnailFilename("thumbnail_" + albumId + "_" + photoId + ".jpg");
			
			all[i] = entry;
		}
		
		Arrays.sort(all, new EntryComparator());
		allCache = all;
		return all;
	}
}
