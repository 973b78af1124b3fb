/*
 * Orders entries by getDate ascending, oldest first, so each subclass's own date is used.
 */
package com.quarevex.simalbum.model;

import java.util.Comparator;

public class EntryComparator implements Comparator<Entry> {
	public int compare(Entry o1, Entry o2) {
		return o1.getDate().compareTo(o2.getDate());
	}

}
