/*
 * Checks Playlist's advance rules under each repeat mode, its Parcel round trip, and the playlist
 * manager's save and load with a maximum age. threeTracks builds a fresh three-item list for each
 * test, so no state is carried from one test to the next. The manager test calls onHandleIntent
 * directly, so each call finishes before its broadcast is read back.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist's rules: advancing, travelling in a Parcel and ageing in its saved file. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Extra names and action names are built from these prefixes.
     */
    private static final String EXTRA = "com.mivorio.dev86290.app271088.PlaylistManager.extra.";
    private static final String ACTION = "com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.";

    private static Playlist threeTracks() {
        return new PlaylistBuilder("id", Podcast5491_Episode.class.getName())
                .addTracks(new String[] {"a.mp3", "b.mp3", "c.mp3"}, new String[] {"A", "B", "C"},
                        new String[] {"", "", ""}, new String[] {"podcast", "podcast", "podcast"})
                .build();
    }

    @Test
    public void advanceFollowsTheRepeatMode() {
        Playlist list = threeTracks();
        list.setCurrentIndex(2);
        // At the last track with repeat OFF, advancing returns -1 and keeps the index.
        assertEquals(-1, list.advance(AdvanceMode.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from the last track back to 0.
        assertEquals(0, list.advance(AdvanceMode.AUTOMATIC));
        // skipPrevious from 0 wraps back to the last track, 2.
        assertEquals(2, list.skipPrevious());
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK makes an automatic advance stay on the same track.
        assertEquals(2, list.advance(AdvanceMode.AUTOMATIC));
        list.setCurrentIndex(0);
        // A manual advance moves on even under ONE_TRACK.
        assertEquals(1, list.advance(AdvanceMode.MANUAL));
    }

    @Test
    public void parcelCarriesTracksIndexModesAndState() {
        Playlist list = threeTracks();
        list.setCurrentIndex(1);
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.setState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read.
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isEqualTo(list));
        assertEquals("B", copy.getCurrentItem().getTitle());
        assertTrue(copy.getCurrentItem().isPodcast());
        assertEquals(RepeatMode.ONE_TRACK, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getState());
    }

    @Test
    public void savedPlaylistOlderThanTheMaxAgeIsNotLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Podcast5491_PlaylistManager manager = Robolectric.buildService(Podcast5491_PlaylistManager.class).create().get();
        manager.onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "PLAYLIST", threeTracks())
                .putExtra(EXTRA + "FILENAME", "list.json"));
        // Waits so the saved file is older than the 1 ms maximum age used next.
        Thread.sleep(5);
        manager.onHandleIntent(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "list.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertTrue(last.getAction().endsWith("PLAYLIST_NOT_LOADED"));
        assertEquals("STALE", last.getStringExtra(EXTRA + "STATUS"));

        // With no maximum age, the same file loads in full.
        manager.onHandleIntent(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "list.json"));
        sent = shadowOf(app).getBroadcastIntents();
        Intent loaded = sent.get(sent.size() - 1);
        assertEquals(3, ((Playlist) loaded.getParcelableExtra(EXTRA + "PLAYLIST")).size());
    }
}
