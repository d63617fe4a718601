/*
 * Three ways an entry's link can be handled: showing the RSS content, opening in the app, or
 * opening in a browser.
 */
package com.mivorio.dev86290.app271088;

public enum LinkAction {
	SHOW_RSS_CONTENT,
	OPEN_LINK_IN_APP,
	OPEN_LINK_IN_BROWSER
}
