/*
 * Empty class with a package-private constructor; PlaceholderHolder holds its instance.
 */
package com.mivorio.dev86290.app271088;

public final class NullPlaceholder {
	
	NullPlaceholder() {
		/* NOP */
	}
}
