/*
 * Forwards cache state changes to AudioCacheService: it always broadcasts the change, then passes
 * it to the service's own listener when one is set.
 */
package com.mivorio.dev86290.app271088;

final class ServiceCacheListener implements CacheListener {
	
	final AudioCacheService service;
	
	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String cacheKey, CacheState state) {
		service.broadcastStatusChange(cacheKey, state);
		if (service.listener != null) {
			service.listener.onStateChanged(cacheKey, state);
		}
	}
}
