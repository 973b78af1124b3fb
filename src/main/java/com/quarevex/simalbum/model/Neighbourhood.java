/*
 * Holds a neighbourhood's name, its own album kept apart as a Family, and its families in a map
 * keyed by family id.
 */
package com.quarevex.simalbum.model;

import java.util.Collection;
import java.util.HashMap;

/**
 * A neighbourhood with its own album and its families, keyed by family id.
 */
public class Neighbourhood {
	protected String name;
	protected Family neighbourhoodAlbum;
	protected final HashMap<Long, Family> families = new HashMap<Long, Family>();
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Family getNeighbourhoodAlbum() {
		return neighbourhoodAlbum;
	}
	
	public void setNeighbourhoodAlbum(Family neighbourhoodAlbum) {
		this.neighbourhoodAlbum = neighbourhoodAlbum;
	}
	
	@SuppressWarnings("boxing")
	public void putFamily(Family family) {
		// A family whose id is already present replaces the earlier one.
		families.put(family.getId(), family);
	}
	
	public Collection<Family> getFamilies() {
		// The collection is a live view of the map, in hash order.
		return families.values();
	}
}
