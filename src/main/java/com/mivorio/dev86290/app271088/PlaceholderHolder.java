/*
 * Holds the static NullPlaceholder that Analytics and AnalyticsEnableListener read.
 */
package com.mivorio.dev86290.app271088;

final class PlaceholderHolder {
	public static final NullPlaceholder placeholder = new NullPlaceholder();
}
