/*
 * Interface declaring no methods; PlayerWrapper keeps a field of this type.
 */
package com.mivorio.dev86290.app271088;

public interface PlayerCallback {
}
