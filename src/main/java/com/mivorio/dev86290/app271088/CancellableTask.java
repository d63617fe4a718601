/*
 * Marker subtype of Cancelable for tasks; it adds no members.
 */
package com.mivorio.dev86290.app271088;

public interface CancellableTask extends Cancelable {
}
