/*
 * Accepts the file names of one family's JPEG snapshots: for family id 42 the prefix is
 * "snapshot_0000002a", and the name must also end in ".jpg", case-sensitively.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.io.FilenameFilter;

public class AllPhotosFilter implements FilenameFilter {
	private String prefix;
	
	public AllPhotosFilter(Family family) {
		prefix = "snapshot_" + family.getIdHex();
	}
	
	public boolean accept(File dir, String name) {
		if (name.startsWith(prefix) && name.endsWith(".jpg")) {
			return true;
		} else {
			return false;
		}
	}
}
