/*
 * Empty interface: implementing it adds a type but no methods.
 */
package com.mivorio.dev86290.app271088;

public interface Marker {
}
