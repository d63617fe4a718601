/*
 * Holds a playlist's tracks, its current position and its repeat and shuffle modes, and moves that
 * position for next and previous. It travels between components as a Parcelable, is rebuilt from a
 * PlaylistSerializer's loaded copy, and is compared with other playlists by id or by track order.
 * The constructor stores the items list it is given without copying it. Fields are package-private
 * so the serializer can read them directly.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, repeat and shuffle modes and the player
 * state of its current track. The id (also the playlist's folder) tells playlists apart; the
 * activity name is the screen that shows one item.
 */
public final class Playlist implements Parcelable {
    /**
     * Rebuilds a playlist from a parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    /**
     * One generator is shared by all playlists and used only by the shuffle branch of advance.
     */
    private static final Random random = new Random();

    final String id;
    final String title;
    final String activityClassName;
    final List<AudioItem> items;
    /**
     * The index into items of the current track, or -1 for none. Setters do not check the range,
     * so readers go through hasIndex.
     */
    int currentIndex;
    RepeatMode repeatMode;
    ShuffleMode shuffleMode;
    /**
     * Starts as Stopped and is not a constructor argument; only the Parcel constructor and
     * setState change it. PlaylistSerializer does not write it, so a loaded playlist always starts
     * Stopped.
     */
    PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String title, String activityClassName, List<AudioItem> items, int currentIndex,
             RepeatMode repeatMode, ShuffleMode shuffleMode) {
        this.id = id;
        this.title = title;
        this.activityClassName = activityClassName;
        this.items = items;
        this.currentIndex = currentIndex;
        this.repeatMode = repeatMode;
        this.shuffleMode = shuffleMode;
    }

    /**
     * The playlist that the serializer has read.
     */
    Playlist(PlaylistSerializer serializer, Context context) {
        // Copies the fields of the serializer's playlist into a new object, but the items list is
        // the same object. Track changes in either playlist therefore show in both.
        this(serializer.playlist.id, serializer.playlist.title, serializer.playlist.activityClassName,
                serializer.playlist.items, serializer.playlist.currentIndex, serializer.playlist.repeatMode,
                serializer.playlist.shuffleMode);
    }

    /**
     * Reads in the same order writeToParcel writes: id, title, activity, index, repeat, shuffle,
     * state, then the items. The items fill the empty list passed to this().
     */
    private Playlist(Parcel in) {
        // Java evaluates these arguments left to right, which keeps the reads in parcel order.
        this(in.readString(), in.readString(), in.readString(), new ArrayList<AudioItem>(), in.readInt(),
                RepeatMode.valueOf(in.readString()), ShuffleMode.valueOf(in.readString()));
        // Enums are stored by name, so renaming a constant makes valueOf throw
        // IllegalArgumentException on data written before the rename.
        state = PlaybackState.valueOf(in.readString());
        in.readTypedList(items, AudioItem.CREATOR);
    }

    /**
     * The field order here must match the Parcel constructor exactly. A new field has to be added
     * at the same position in both.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(activityClassName);
        out.writeInt(currentIndex);
        out.writeString(repeatMode.name());
        out.writeString(shuffleMode.name());
        out.writeString(state.name());
        out.writeTypedList(items);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * True when the calling screen has a playlist of its own (its track arrays, e.g.
     * Podcast5491_track_files): the playlist manager loads its saved copy, or expands the arrays
     * when there is none (NOT_LOADED).
     */
    static boolean hasSavedPlaylist(Context context) {
        // Uses the simple class name of the context, so the context must be the screen itself.
        // getIdentifier returns 0 when no array resource of that name exists in the package.
        return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_track_files",
                "array", context.getPackageName()) != 0;
    }

    /**
     * No selection is kept outside a playlist's own current index, so there is nothing to clear.
     */
    static void clearSelection() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the same value as getId, because folder and id are one field.
     */
    public String getFolder() {
        return id;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    /**
     * Returns the full class name, the same as getActivityClassName.
     */
    public String getActivityName() {
        return activityClassName;
    }

    /**
     * The package part of the activity class name.
     */
    public String getPackageName() {
        // For example, com.mivorio.dev86290.app271088.Podcast5491 gives
        // com.mivorio.dev86290.app271088. A name with no dot gives an empty string, because
        // Math.max clamps the -1 from lastIndexOf to 0.
        return activityClassName.substring(0, Math.max(0, activityClassName.lastIndexOf('.')));
    }

    public int size() {
        return items.size();
    }

    public boolean hasIndex(int index) {
        // Also false for -1, the no-track value.
        return index >= 0 && index < items.size();
    }

    public boolean isValidIndex(int index) {
        return hasIndex(index);
    }

    /**
     * Null when the index is out of range.
     */
    public AudioItem getItem(int index) {
        return hasIndex(index) ? items.get(index) : null;
    }

    public String getFileName(int index) {
        // Out of range gives an empty string rather than null, unlike getItem. The value returned
        // is the item's URL.
        return hasIndex(index) ? items.get(index).getUrl() : "";
    }

    public int indexOf(AudioItem item) {
        // A null item gives -1 without searching; otherwise the search is by the item's URL.
        return item == null ? -1 : indexOf(item.getUrl());
    }

    public int indexOf(String url) {
        for (int index = 0; index < items.size(); index++) {
            // The first match wins, so with duplicate URLs the lowest index is returned.
            // AudioItem.matchesKey decides what counts as a match.
            if (items.get(index).matchesKey(url)) return index;
        }
        return -1;
    }

    /**
     * -1 when no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentEpisodeId() {
        // Returns the current list index; no separate episode id is kept.
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // There is no range check. An out-of-range value is stored and later treated as no current
        // item by getItem.
        currentIndex = index;
    }

    public boolean isCurrent(int index) {
        // The -1 test makes isCurrent(-1) false even when no track is current.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        // Returns null when currentIndex is -1 or out of range.
        return getItem(currentIndex);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    public boolean isShuffled() {
        return shuffleMode == ShuffleMode.SHUFFLE;
    }

    /**
     * The player state of the current track, set by the service that plays this playlist.
     */
    public PlaybackState getState() {
        return state;
    }

    public PlaybackState getPlayerState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Moves to the next track and returns its index. A track's end (AUTOMATIC) replays the track
     * under ONE_TRACK; shuffled playlists pick another track at random; past the last track
     * ALL_TRACKS wraps round, while OFF returns -1 and leaves the current index as it is.
     */
    public int advance(AdvanceMode mode) {
        int next;
        // An empty list returns -1 before any branch can index into it, and the current index is
        // kept.
        if (items.isEmpty()) {
            return -1;
        } else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && hasIndex(currentIndex)) {
            // Only an AUTOMATIC advance repeats the track. Any other mode under ONE_TRACK falls
            // through to shuffle or to the next index.
            next = currentIndex;
        } else if (isShuffled() && items.size() > 1) {
            // Draws from size-1 slots when a track is current and shifts draws at or above it up
            // by one. The current track is never picked again, and the others are equally likely.
            // For example, with size 4 and current 1, draws 0, 1, 2 map to tracks 0, 2, 3. With
            // two or more tracks, shuffle never returns -1, whatever the repeat mode.
            next = random.nextInt(hasIndex(currentIndex) ? items.size() - 1 : items.size());
            if (hasIndex(currentIndex) && next >= currentIndex) next++;
        } else if (currentIndex + 1 < items.size()) {
            // With currentIndex -1 this picks track 0, so advance starts a playlist that has no
            // current track. A one-track shuffled list also lands here.
            next = currentIndex + 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            next = 0;
        } else {
            // Reached at the last track under OFF, and under ONE_TRACK for a non-automatic
            // advance; currentIndex is unchanged.
            return -1;
        }
        currentIndex = next;
        return next;
    }

    /**
     * Moves to the previous track and returns its index. Before the first track ALL_TRACKS wraps
     * to the last; otherwise the first track stays current.
     */
    public int skipPrevious() {
        // An empty playlist returns -1 and keeps its index.
        if (items.isEmpty()) return -1;
        // Shuffle is not consulted here. An index of 0 or -1 takes the else branch: for example,
        // size 5 under ALL_TRACKS gives 4, and any other repeat mode gives 0.
        if (currentIndex > 0) currentIndex--;
        else currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        return currentIndex;
    }

    /**
     * Same playlist: the same id.
     */
    public boolean isSameAs(Playlist other) {
        // Compares ids only and ignores tracks, order and modes. This playlist's id must be
        // non-null, since equals is called on it.
        return other != null && id.equals(other.id);
    }

    public boolean isSamePlaylist(Playlist other) {
        return isSameAs(other);
    }

    public boolean matches(Playlist other) {
        return isSameAs(other);
    }

    /**
     * The same playlist with the same tracks in the same order.
     */
    public boolean isEqualTo(Playlist other) {
        // A null playlist or a different id fails through isSameAs before the sizes are compared.
        if (!isSameAs(other) || other.size() != size()) return false;
        for (int index = 0; index < items.size(); index++) {
            // Compares position by position, so the same tracks in another order are not equal.
            // AudioItem.isSameAs decides whether two tracks are the same.
            if (!items.get(index).isSameAs(other.items.get(index))) return false;
        }
        return true;
    }

    public boolean isDifferent(Playlist other) {
        // Also true for null, since isEqualTo(null) is false.
        return !isEqualTo(other);
    }

    /**
     * True when every track of the other playlist is in this one.
     */
    public boolean contains(Playlist other) {
        if (other == null) return false;
        for (AudioItem item : other.items) {
            // Membership uses indexOf, so tracks are matched by URL and order and duplicates are
            // ignored. An empty other playlist gives true.
            if (indexOf(item) == -1) return false;
        }
        return true;
    }
}
