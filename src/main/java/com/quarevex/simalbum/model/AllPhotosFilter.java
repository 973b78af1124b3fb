package com.quarevex.simalbum.model;

import java.io.File;
import java.io.FilenameFilter;

public class AllPhotosFilter implements FilenameFilter {
	private String hexId;
	
	public AllPhotosFilter(Family family) {
		String id = family.getIdHex();
		// An id of 42 gives the prefix "snapshot_0000002a". Only .jpg names that start with it are
		// accepted.
		hexId = "snapshot_" + id;
	}
	
	public boolean accept(File dir, String name) {
		if (name.startsWith(hexId) && name.endsWith(".jpg")) {
			return true;
		} else {
			return false;
		}
	}
}
