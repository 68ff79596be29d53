/*
 * Runs Robolectric tests of four library jobs on the inputs that make them fail: an empty list, a
 * sound that cannot be opened, a picture that cannot be decoded or written, and a server that
 * first answers with error pages. Each test builds its inputs itself. These are an adapter with no
 * rows, a registered fake sound, a zero-filled file and a noise JPEG, and a local HttpServer that
 * counts requests. It then checks the result the library gives back rather than any inner state.
 * The download test depends on the order of its calls, because each call uses up one answer from
 * the server.
 */
package com.symeto.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drasavia.trafficshare.TestServer;
import com.sun.net.httpserver.HttpServer;
import com.symeto.lib.photo.BitmapHelper;
import com.symeto.lib.photo.ImageCache;
import com.symeto.lib.tools.ListViewHelper;
import com.symeto.lib.tools.MyMediaPlayer;
import com.symeto.lib.tools.file.FileDownloadCallback;
import com.symeto.lib.tools.file.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.coconex.trafficshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The library's jobs as the app's screens and uploads use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Shared Robolectric application, used as context for views, players, files and the cache.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anEmptyListIsSizedToNoHeight() {
        ListView list = new ListView(app);
        list.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // The starting height of 100 and a divider of 1 show that the helper replaces the height,
        // and that with no rows it counts no divider.
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        ListViewHelper.setListViewHeightBasedOnChildren(list);
        assertEquals(0, list.getLayoutParams().height);
    }

    @Test
    public void thePlayerAnswersAfterPlaybackEndsAndSkipsASoundItCannotOpen() {
        String path = "file:///sdcard/voice.mp3";
        // Registering the URI gives the shadow player a sound 1000 ms long that is ready with no
        // preparation delay, so the player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final boolean[] completed = {false};
        MyMediaPlayer player = new MyMediaPlayer();
        // Only the completion listener is given; it sets the flag that the test reads after
        // playback ends.
        player.startPlay(app, path, mp -> completed[0] = true, null);
        final MediaPlayer playing = player.getMediaPlayer();
        // Like a device, a released player refuses calls.
        shadowOf(playing).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Runs the prepare and start work posted to the main looper, so the player is playing
        // before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // Two seconds of simulated time is more than the 1000 ms length, so playback reaches its
        // end and the completion listener runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(completed[0]);
        // Waits for the released state rather than checking at once, because the player answers
        // first and is released afterwards.
        TestServer.await(() -> shadowOf(playing).getState() == ShadowMediaPlayer.State.END);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getPlayedMilliseconds());

        // A drawable resource is no sound, so the second start must leave the player idle instead
        // of throwing.
        player.startPlay(app, R.drawable.start_page, null, null);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aPictureThatCannotBeDecodedOrWrittenIsNotCompressed() throws Exception {
        // Like a device, data that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(app.getFilesDir(), "broken.jpg");
        // 90000 bytes that form no picture, more than the 80000-byte limit passed below, so
        // neither the decode nor the size check can succeed.
        FileHelper.writeFile(broken.getPath(), new byte[90000]);
        assertNull(BitmapHelper.compressPhoto(broken.getPath(), 1024, 1024, 1003));
        assertNull(BitmapHelper.compressPhotoToByteArray(broken.getPath(), 1024, 1024, 1003, 80000));

        File photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same random noise on every run; noise barely compresses, which
        // keeps the JPEG at quality 90 above 80000 bytes.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, random.nextInt());
            }
        }
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        assertTrue(photo.length() >= 80000);
        // The pictures folder cannot be written: a file stands in its place.
        File pictures = new File(FileHelper.getFolderPath(null));
        // The folder is removed first, because createNewFile fails when the path already exists.
        FileHelper.deleteDirectory(pictures.getPath());
        assertTrue(pictures.createNewFile());
        try {
            // When the smaller copy cannot be written, the original path is returned and the
            // original is not deleted.
            assertEquals(photo.getPath(), BitmapHelper.compressPhotoAndDel(photo.getPath(), 1024, 1024, 1003));
            assertTrue(photo.exists());
        } finally {
            // Removes the blocking file so that later tests can create the pictures folder again.
            pictures.delete();
        }
    }

    @Test
    public void anErrorPageIsNoDownloadAndAFailedDownloadIsTriedAgain() throws Exception {
        // Counts requests: the first two get a 404 with an HTML body, and every later one gets 200
        // with the text "picture".
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = requests.incrementAndGet() > 2;
            byte[] body = (found ? "picture" : "<html>404 Not Found</html>").getBytes();
            ex.sendResponseHeaders(found ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            ImageCache cache = new ImageCache(app, "library_jobs", 10, 10);
            // Uses up request 1; an error page must not be saved as the file.
            assertNull(cache.directDownloadFile(null, url));

            final List<Object[]> outcomes = new ArrayList<Object[]>();
            FileDownloadCallback callback = new FileDownloadCallback() {
                @Override
                public void postExecute(String url, boolean bResult, String filepath) {
                    outcomes.add(new Object[]{bResult, filepath});
                }

                @Override
                public void onProgressUpdate(Integer... values) {
                }

                @Override
                public void onCancelled() {
                }
            };
            // Nothing is cached yet, so getFile returns null at once and reports later through the
            // callback; request 2 fails, and no path is kept for the URL.
            assertNull(cache.getFile(url, callback));
            TestServer.await(() -> outcomes.size() == 1);
            assertEquals(false, outcomes.get(0)[0]);
            assertNull(cache.getPath(url));

            // Request 3 succeeds, which shows that the earlier failure was not remembered; the
            // cached path must be the one the callback reported.
            assertNull(cache.getFile(url, callback));
            TestServer.await(() -> outcomes.size() == 2);
            assertEquals(true, outcomes.get(1)[0]);
            assertEquals(outcomes.get(1)[1], cache.getPath(url));
        } finally {
            server.stop(0);
        }
    }
}
