/*
 * Checks that the launcher intent opens Podcast5491 and that, once AudioCacheService and
 * AudioService are registered with AndroidSystem and the activity is set up from that intent, its
 * list holds exactly three rows. Each row must show the title at the same index in the
 * Podcast5491_track_titles string array.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheListWithTheThreeSampleEpisodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Podcast5491.class.getName(), launch.getComponent().getClassName());

        AndroidSystem system = new AndroidSystem();
        system.service(AudioCacheService.class);
        system.service(AudioService.class);
        Podcast5491 activity = Robolectric.buildActivity(Podcast5491.class, launch).setup().get();
        // Runs the work queued by the services and the activity's setup before the adapter is
        // read, so the test sees the filled list.
        system.deliver();

        ListAdapter adapter = activity.getListAdapter();
        String[] titles = app.getResources().getStringArray(R.array.Podcast5491_track_titles);
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a new row each time instead of reusing
            // one.
            View row = adapter.getView(i, null, activity.getListView());
            assertTrue(titles[i], hasText(row, titles[i]));
        }
    }

    private static boolean hasText(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a row passes if any of its text views holds the title.
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
