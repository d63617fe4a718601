/*
 * An AsyncTask that deletes one file off the main thread and then hands the result of File.delete
 * to the listener on the main thread.
 */
package com.mivorio.dev86290.app271088;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and tells the listener on the main thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final FileDeleteListener listener;

    FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        // Only the first path is used. delete returns false for a missing file or a non-empty
        // directory.
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        listener.onFileDeleted(deleted);
    }
}
