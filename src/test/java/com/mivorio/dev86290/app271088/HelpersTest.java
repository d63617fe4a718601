/*
 * Drives the list screen and the episode screen under Robolectric to check the helpers they reach:
 * the play mode that the preferences screen saves, the analytics records of screen starts, stops
 * and events, the ad fallback, the episode action bar and up navigation, and the about dialog.
 * launchList gives each service's binder a named bind intent, builds the list activity and then
 * has AndroidSystem deliver what is pending. openEpisode builds on a launched list by tapping its
 * first row and building the episode activity from the intent that the tap recorded. Each test
 * gets its own instance, so the AndroidSystem field is never shared between tests.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.n;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Preferences, analytics, ads, the screens' helpers and the about dialog, as the two
 * screens reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the service instances that the bind intents answer with; deliver() is called after
     * every step that starts or binds them.
     */
    private final AndroidSystem system = new AndroidSystem();

    /** Robolectric answers an unnamed bind with the service registered last: each bind intent is named. */
    private static void bindable(AndroidSystem system, Class<? extends Service> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Giving the class here sets the intent's component, so getComponent() on the next line is
        // never null.
        Intent bind = new Intent(action, null, app, type);
        // The binder comes from the system's own service instance, so the activity and the test
        // act on the same object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), system.service(type).onBind(bind));
    }

    /** Launches the list screen with the app's services running, as the app starts. */
    static ActivityController<Podcast5491> launchList(AndroidSystem system) throws Exception {
        // Both binders are registered before setup(), so binds made during the activity's
        // lifecycle calls already find them.
        bindable(system, AudioCacheService.class, AudioCacheService.INTENT_ACTION_START);
        bindable(system, AudioService.class, "com.mivorio.dev86290.app271088.audio.action.START");
        // setup() runs create, start, postCreate, resume and visible in that order.
        ActivityController<Podcast5491> list = Robolectric.buildActivity(Podcast5491.class).setup();
        system.deliver();
        return list;
    }

    /** Opens the first episode as a tap on its row does. */
    private Podcast5491_Episode openEpisode(Podcast5491 list) throws Exception {
        // The tap is at position 0 with id 0 and no row view, which is enough for the list's item
        // click listener.
        list.getListView().performItemClick(null, 0, 0);
        // Robolectric records the started activity instead of launching it; this pops that intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        Podcast5491_Episode episode = Robolectric.buildActivity(Podcast5491_Episode.class, intent).setup().get();
        system.deliver();
        return episode;
    }

    @Test
    public void preferencesKeepThePlayModeThatTheEpisodeScreenReads() throws Exception {
        // With nothing saved yet, the play mode defaults to STREAM.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(app));
        Podcast5491 list = launchList(system).get();
        shadowOf(list).clickMenuItem(R.id.preferences);
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertNotNull(prefs.findPreference("enable_analytics"));
        ((ListPreference) prefs.findPreference("play_mode")).setValue("DOWNLOAD");

        // A fresh list and episode are built, so DOWNLOAD can only come from the saved preference
        // and not from the first screen's state.
        assertEquals(PlayMode.DOWNLOAD, openEpisode(launchList(system).get()).playMode);
    }

    @Test
    public void screenStartsStopsAndEventsReachTheAnalyticsStandIn() throws Exception {
        String name = Podcast5491.class.getCanonicalName();
        ActivityController<Podcast5491> list = launchList(system);
        assertTrue(n.a().started.contains(name));
        assertTrue(n.b().views.contains(name));

        shadowOf(list.get()).clickMenuItem(R.id.refresh);
        // The event is recorded as four pipe-joined fields, here ending in null.
        assertTrue(n.b().events.contains("Podcast|Refresh|Podcast5491|null"));

        // The stop is recorded only once the activity has gone through onStop.
        list.pause().stop();
        assertTrue(n.a().stopped.contains(name));
    }

    @Test
    public void switchedOffNetworksLeaveTheContentLayoutAsItIs() throws Exception {
        ActivityController<Podcast5491> list = launchList(system);
        ViewGroup content = (ViewGroup) list.get().findViewById(R.id.contentLayout);
        ViewGroup inflated = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.audio_list, null);
        // The inflated root may itself be the content layout or may contain it, so both cases are
        // handled before the child counts are compared.
        ViewGroup own = inflated.getId() == R.id.contentLayout ? inflated : (ViewGroup) inflated.findViewById(R.id.contentLayout);
        assertEquals(own.getChildCount(), content.getChildCount());

        View first = content.getChildAt(0);
        // With networks off, the fallback must neither remove nor replace the view it is given.
        new AdFallbackController().showNextFallback(first);
        assertEquals(first, content.getChildAt(0));
        list.pause().stop().destroy();
    }

    @Test
    public void episodeBarShowsTheScreenTitleAndHomeGoesUpToTheList() throws Exception {
        Podcast5491_Episode episode = openEpisode(launchList(system).get());
        ActionBar bar = episode.getSupportActionBar();
        assertEquals(ActionBarHelper.getActivityTitle(app, 0), bar.getTitle().toString());
        // DISPLAY_HOME_AS_UP is a bit in the display options mask, so it is tested with a bitwise
        // AND.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Home must both start the list screen and finish the episode screen.
        shadowOf(episode).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(episode).getNextStartedActivity();
        assertEquals(Podcast5491.class.getName(), up.getComponent().getClassName());
        assertTrue(episode.isFinishing());
    }

    @Test
    public void aboutItemShowsNameVersionDeveloperAndAnalyticsNotice() throws Exception {
        shadowOf(launchList(system).get()).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getTitle().toString().contains(app.getString(R.string.app_name)));
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().contains("1.0"));
        assertTrue(((TextView) about.findViewById(R.id.app_developer)).getText().toString().contains("Mivorio"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
        // Showing the dialog is recorded as an event with null label and value.
        assertTrue(n.b().events.contains("About Dialog|Shown|null|null"));
    }
}
