/*
 * A single callback reporting whether a background file delete succeeded.
 */
package com.mivorio.dev86290.app271088;

/**
 * Told whether FileDeleteTask deleted its file.
 */
public interface FileDeleteListener {

    public abstract void onFileDeleted(boolean success);

}
