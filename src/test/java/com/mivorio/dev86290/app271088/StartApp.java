/*
 * Runs the app under Robolectric against a local HTTP host. Three small audio files are written
 * and served on port 8765, and ShadowMediaPlayer is told each URL's duration. Two services are
 * registered before Podcast5491 is set up, and then each list row is printed. Finally the decor
 * view is drawn into a 480x800 bitmap, which is saved as a PNG. The host is stopped in finally, so
 * a failed step still frees the port.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.mivorio.dev86290.app271088.host.PodcastHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in its host, Robolectric: the stand-in podcast host serves a few small audio
 * files made here, the app's real services run, Podcast5491 is launched, and the list screen is
 * printed and saved as target/podcast5491.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File folder = new File("target/podcast-host");
        folder.mkdirs();
        PodcastHost host = new PodcastHost(folder, 8765);
        host.start();
        try {
            for (int episode = 1; episode <= 3; episode++) {
                // Sizes grow with the episode: episode 2 gets 40 frames of 417 bytes, 16680 bytes
                // in all.
                writeAudio(new File(folder, "episode" + episode + ".mp3"), 20 * episode);
                // Robolectric's player takes its duration from this table rather than from the
                // file, keyed by the exact URL string: episode 3 reports 180000 ms with no
                // preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/episode" + episode + ".mp3"),
                        new ShadowMediaPlayer.MediaInfo(60000 * episode, 0));
            }
            AndroidSystem system = new AndroidSystem();
            system.service(AudioCacheService.class);
            system.service(AudioService.class);
            Podcast5491 activity = Robolectric.buildActivity(Podcast5491.class).setup().get();
            system.deliver();

            ListAdapter adapter = activity.getListAdapter();
            System.out.println("Podcast5491 shows " + adapter.getCount() + " episodes:");
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convert view makes the adapter build a fresh row for each index.
                View row = adapter.getView(i, null, activity.getListView());
                CharSequence status = ((TextView) row.findViewById(R.id.status)).getText();
                System.out.println("  " + (i + 1) + ". " + ((TextView) row.findViewById(R.id.title)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.description)).getText()
                        + " | status: " + (status.length() > 0 ? status : "-"));
            }

            View root = activity.getWindow().getDecorView();
            // Fixing the size to the bitmap's 480x800 makes the drawing fill it, whatever display
            // Robolectric emulates.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // Real pixels come out only because the class runs in NATIVE graphics mode.
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/podcast5491.png")) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved the screen as target/podcast5491.png");
            system.shutdown();
        } finally {
            host.stop();
        }
    }

    /** A small MPEG audio file: silent 128 kbit/s frames. */
    private static void writeAudio(File file, int frames) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                // A fresh zeroed array each pass, in which only the first four bytes are set.
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
        }
    }
}
