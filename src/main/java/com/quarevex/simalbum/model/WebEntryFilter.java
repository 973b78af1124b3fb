/*
 * Accepts names like "webentry_x.xml": the "webentry_" prefix and the ".xml" suffix are both
 * matched case-sensitively.
 */
package com.quarevex.simalbum.model;

import java.io.File;
import java.io.FilenameFilter;

public class WebEntryFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		if (name.startsWith("webentry_") && name.endsWith(".xml")) {
			return true;
		} else {
			return false;
		}
	}
}
