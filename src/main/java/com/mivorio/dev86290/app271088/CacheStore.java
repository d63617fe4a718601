/*
 * Contract for a cache keyed by strings. It holds plain int, string and boolean values as well as
 * cache items with their CacheState, and it looks up labels, URLs and the cache folder. Listeners
 * passed to addListener are CacheListener callbacks for state changes.
 */
package com.mivorio.dev86290.app271088;

public interface CacheStore {

	public abstract void addListener(CacheListener listener);

	public abstract void putInt(String key, int value);

	public abstract void putItemWithFlags(String key, int position, CacheState state);

	public abstract void putItem(String key, CacheState state);

	public abstract void putString(String key, String value);

	public abstract void putBoolean(String key, boolean flag);

	public abstract boolean contains(String key);

	public abstract boolean isCached(String key);

	public abstract int getInt(String key);

	public abstract CacheItem getCacheItem(String key);

	public abstract CacheState getItem(String key);

	public abstract String getString(String key);

	public abstract String getLabel(String key);

	public abstract String getUrl(String key);

	public abstract String getCacheFolder();

}
