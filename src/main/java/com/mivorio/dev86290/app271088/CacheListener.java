/*
 * Callback through which a cache store reports a key and its new CacheState.
 */
package com.mivorio.dev86290.app271088;

public interface CacheListener {

	public abstract void onStateChanged(String key, CacheState state);

}
