/*
 * Collects a playlist's id, title, owning screen class, modes and items step by step, then build()
 * copies them into a Playlist. Setters return the builder for chaining. jobStatus is volatile, so
 * a cancel() from another thread is seen by a running addTracks loop before its next track.
 * build() still returns whatever items were added before the cancel.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. addTracks turns the four parallel track arrays (files, titles, descriptions,
 * types) into items; cancel() stops it between tracks.
 */
public final class PlaylistBuilder {
    private String id;
    private String title = "";
    private String activityClassName;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track, matching Playlist's convention.
     */
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Goes from PENDING to RUNNING on the first addTracks, then to DONE on build. CANCELLED is
     * final, and build() does not overwrite it.
     */
    private volatile JobStatus jobStatus = JobStatus.PENDING;

    /**
     * A playlist of the given screen; its id is the app's package until setFolder names it.
     */
    public PlaylistBuilder(Context context) {
        // Both values come from the given context, so it should be the screen itself; an
        // application context would record the application class as the activity.
        this(context.getPackageName(), context.getClass().getName());
    }

    public PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    /**
     * The folder is the playlist's id.
     */
    public PlaylistBuilder setFolder(String folder) {
        id = folder;
        return this;
    }

    public PlaylistBuilder setContext(Context context) {
        // Replaces only the activity class name; the id set earlier stays.
        activityClassName = context.getClass().getName();
        return this;
    }

    public PlaylistBuilder setItemClassName(String className) {
        activityClassName = className;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistBuilder setTrigger(TriggerMode trigger) {
        // The playlist keeps no trigger: MANUAL is the only one.
        return this;
    }

    public PlaylistBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        return this;
    }

    public PlaylistBuilder setShuffled(boolean shuffled) {
        // false always sets SEQUENTIAL, whatever shuffle mode was set before.
        return setShuffleMode(shuffled ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
    }

    /**
     * One item per file; a title, description or type missing from the shorter arrays is "".
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only the first call moves PENDING to RUNNING. A call made after cancel keeps CANCELLED,
        // and its loop adds nothing.
        if (jobStatus == JobStatus.PENDING) jobStatus = JobStatus.RUNNING;
        // The status is checked before each track, so a cancel lets the current item finish and
        // stops before the next one.
        for (int index = 0; index < files.length && jobStatus != JobStatus.CANCELLED; index++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            // All four arrays must be non-null, since their lengths are read. files sets the item
            // count, and entries of the other arrays past files.length are ignored.
            builder.url = files[index];
            builder.title = index < titles.length ? titles[index] : "";
            builder.description = index < descriptions.length ? descriptions[index] : "";
            builder.type = index < types.length ? types[index] : "";
            // Items accumulate across calls, so a second addTracks appends rather than replaces.
            items.add(builder.build());
        }
        return this;
    }

    public Playlist build() {
        // A cancelled builder still builds, keeping the items added before the cancel.
        if (jobStatus != JobStatus.CANCELLED) jobStatus = JobStatus.DONE;
        // The item list is copied, so the built playlist does not change if the builder gets more
        // tracks later.
        return new Playlist(id, title, activityClassName, new ArrayList<AudioItem>(items), currentIndex,
                repeatMode, shuffleMode);
    }

    public void cancel() {
        jobStatus = JobStatus.CANCELLED;
    }

    public boolean isPending() {
        return jobStatus == JobStatus.PENDING;
    }

    public boolean isRunning() {
        return jobStatus == JobStatus.RUNNING;
    }

    public boolean isCancelled() {
        return jobStatus == JobStatus.CANCELLED;
    }
}
