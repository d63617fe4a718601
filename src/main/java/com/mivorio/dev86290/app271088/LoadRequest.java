/*
 * Pairs an icon index with the target that should receive it; IconLoader.load fills in both.
 */
package com.mivorio.dev86290.app271088;

final class LoadRequest {
	public int iconId;
	public DrawableTarget target;
	
	final IconLoader owner;
	
	LoadRequest(IconLoader owner) {
		this.owner = owner;
	}
}
