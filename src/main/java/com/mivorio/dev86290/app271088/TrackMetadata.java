/*
 * Holds track fields for a MetadataParser; the strings start empty instead of null, and tags
 * starts as an empty list.
 */
package com.mivorio.dev86290.app271088;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata {
	String title;
	String artist;
	String album;
	String genre;
	
	List tags;
	
	final MetadataParser owner;
	
	TrackMetadata(MetadataParser owner) {
		this.owner = owner;
		
		title = "";
		artist = "";
		album = "";
		genre = "";
		
		tags = new ArrayList();
	}
}
