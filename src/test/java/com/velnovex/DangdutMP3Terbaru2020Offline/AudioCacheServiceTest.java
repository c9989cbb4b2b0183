/*
 * Drives AudioCacheService end to end under Robolectric. Each test binds the service through Host,
 * downloads from a local AudioServer, then checks the files on disk, each item's status, the saved
 * cache files and the local broadcasts the service sends. Work runs only inside Host.serve or
 * Host.start, so every test queues or starts something, serves, and only then asserts. Commands
 * reach the service both as action intents and as direct calls on the bound instance. JUnit builds
 * a new instance for each test, and each new Host resets LocalBroadcastManager, so receivers
 * recorded in one test never see broadcasts from the next.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action, broadcast and extra name used here begins with this prefix, the same one
     * TrackResolver uses.
     */
    private static final String P = "com.velnovex.DangdutMP3Terbaru2020Offline.";

    private final Host host = new Host();
    private AudioServer server;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        server = new AudioServer();
        cache = host.bind(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds an explicit intent for one of the service's AudioCache.action commands; setClass lets
     * Host route it to AudioCacheService.
     */
    private Intent cacheIntent(String action) {
        return new Intent(P + "AudioCache.action." + action).setClass(host.app, AudioCacheService.class);
    }

    /**
     * Keeps only the part after the last dot, so P + "AudioCache.broadcast.DOWNLOADED" becomes
     * "DOWNLOADED", and the order of events can be compared as short names.
     */
    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    /**
     * Writes a one-item cache file, marked downloaded, into the app's private files in the format
     * AudioCacheMap.read parses, as an earlier save would have.
     */
    private void writeCacheFile(String fileName, String key, String path) throws Exception {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.setPath(key, path);
        map.setDownloaded(key, true);
        try (OutputStream out = host.app.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            map.write(out);
        }
    }

    @Test
    public void downloadLandsInCacheUpdatesNotificationAndAutoplays() throws Exception {
        // Recording starts before the download, so no broadcast sent during the download is
        // missed.
        List<Intent> got = host.record(P + "AudioCache.broadcast.STATUS_CHANGE",
                P + "AudioCache.broadcast.DOWNLOADED", P + "AudioCache.broadcast.ALREADY_IN_CACHE");
        final List<Notification> shown = new ArrayList<>();
        IntentFilter progress = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        progress.addCategory(Intent.CATEGORY_DEFAULT);
        // The notification is sampled on every progress broadcast, so the last sample shows the
        // state the download ended with.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                shown.add(shadowOf(manager).getNotification(R.id.audio_download_notification));
            }
        }, progress);
        String url = server.url("/songs/song.mp3");
        // The service is expected to send this pending intent once the file lands; it then shows
        // up as the first broadcast recorded on the application.
        PendingIntent autoplay = PendingIntent.getBroadcast(host.app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);

        // start serves until nothing is left, so the download has finished when it returns.
        host.start(cacheIntent("DOWNLOAD").putExtra(P + "extra.FROM_URI", url)
                .putExtra(P + "extra.AUTOPLAY", true).putExtra(P + "extra.AUTOPLAY_INTENT", autoplay));

        File file = new File(cache.getCachedFilePath(url));
        // The file is named after the URL's last segment and sits in the cache directory.
        assertEquals(new File(cache.getCacheDirectory(), "song.mp3"), file);
        assertArrayEquals(AudioServer.BODY, Files.readAllBytes(file.toPath()));
        // No .tmp file is left behind once the download completes.
        assertFalse(new File(cache.getTempFilePath(url)).exists());
        assertTrue(cache.contains(url));
        assertEquals(CacheItem.CacheItemStatus.DOWNLOADED, cache.getItem(url).status);
        // Three STATUS_CHANGE broadcasts come before DOWNLOADED, and the third of them carries
        // status DOWNLOADED.
        assertEquals(List.of("STATUS_CHANGE", "STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADED"), actions(got));
        assertEquals("DOWNLOADED", got.get(2).getStringExtra(P + "extra.STATUS"));
        assertEquals(file.getPath(), got.get(3).getStringExtra(P + "extra.TO_PATH"));
        Notification last = shown.get(shown.size() - 1);
        assertEquals("song.mp3", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The progress equals BODY.length, 40000 bytes, so the final notification shows the full
        // byte count.
        assertEquals(AudioServer.BODY.length, last.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("test.AUTOPLAY", shadowOf(host.app).getBroadcastIntents().get(0).getAction());

        // A second request for a cached URL is still accepted, but the service answers
        // ALREADY_IN_CACHE with the same path instead of downloading again, and it leaves the
        // foreground.
        got.clear();
        assertTrue(cache.queueDownload(url));
        host.serve();
        assertEquals(List.of("STATUS_CHANGE", "ALREADY_IN_CACHE"), actions(got));
        assertEquals(file.getPath(), got.get(1).getStringExtra(P + "extra.TO_PATH"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void notFoundOrHtmlAnswerEndsInErrorWithoutFile() {
        List<Intent> errors = host.record(P + "AudioCache.broadcast.ERROR");
        String missing = server.url("/missing.mp3");
        String page = server.url("/page.mp3");

        // Both downloads are queued before a single serve, so one run handles them in turn.
        assertTrue(cache.queueDownload(missing));
        assertTrue(cache.queueDownload(page));
        host.serve();

        // Both a 404 and an HTML answer end in ERROR with neither the final file nor the .tmp file
        // on disk, and each sends one ERROR broadcast.
        for (String url : List.of(missing, page)) {
            assertEquals(CacheItem.CacheItemStatus.ERROR, cache.getItem(url).status);
            assertFalse(cache.contains(url));
            assertFalse(new File(cache.getCachedFilePath(url)).exists());
            assertFalse(new File(cache.getTempFilePath(url)).exists());
        }
        assertEquals(2, errors.size());
    }

    @Test
    public void cancelledDownloadEndsCancelled() {
        List<Intent> downloaded = host.record(P + "AudioCache.broadcast.DOWNLOADED");
        String url = server.url("/song.mp3");

        // The cancel comes before serve, so the download is cancelled before it ever runs: status
        // CANCELLED and no DOWNLOADED broadcast.
        cache.queueDownload(url);
        cache.cancelDownload(url);
        host.serve();

        assertEquals(CacheItem.CacheItemStatus.CANCELLED, cache.getItem(url).status);
        assertFalse(new File(cache.getCachedFilePath(url)).exists());
        assertTrue(downloaded.isEmpty());
    }

    @Test
    public void deleteRemovesDownloadedFile() {
        List<Intent> deleted = host.record(P + "AudioCache.broadcast.DELETED");
        String url = server.url("/song.mp3");
        cache.queueDownload(url);
        host.serve();
        File file = new File(cache.getCachedFilePath(url));
        assertTrue(file.exists());

        // The DELETE action removes the file and the entry; deleteItem on the same URL then
        // returns false because nothing is left to delete.
        host.start(cacheIntent("DELETE").putExtra(P + "extra.FROM_URI", url));

        assertFalse(file.exists());
        assertFalse(cache.contains(url));
        assertEquals(url, deleted.get(0).getStringExtra(P + "extra.FROM_URI"));
        assertFalse(cache.deleteItem(url));
    }

    @Test
    public void saveCacheWritesSelectedCacheOnlyIfChangedWhenAsked() throws Exception {
        List<Intent> saved = host.record(P + "AudioCache.broadcast.SAVED");
        // The selection itself must be served before items are set, so that SAVE_CACHE writes to
        // save.cache and names it in the SAVED broadcast.
        cache.selectCache("save.cache");
        host.serve();
        cache.setItemFlag("http://example.com/a.mp3", true);

        host.start(cacheIntent("SAVE_CACHE"));

        assertEquals("save.cache", saved.get(0).getStringExtra(P + "extra.FILENAME"));
        assertTrue(host.readCache("save.cache").isDownloaded("http://example.com/a.mp3"));

        // Nothing changed since the last save, so an ONLY_IF_CHANGED save writes nothing and sends
        // no second SAVED.
        host.start(cacheIntent("SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true));
        assertEquals(1, saved.size());

        Thread.sleep(2); // changes are told from saves by their millisecond
        // A change made after the save makes the next ONLY_IF_CHANGED save write again, and b then
        // appears in the file.
        cache.setItemStatus("http://example.com/b.mp3", CacheItem.CacheItemStatus.QUEUED);
        host.start(cacheIntent("SAVE_CACHE").putExtra(P + "extra.ONLY_IF_CHANGED", true));
        assertEquals(2, saved.size());
        assertTrue(host.readCache("save.cache").hasItem("http://example.com/b.mp3"));
    }

    @Test
    public void selectLoadAndLoadFileReadSavedCaches() throws Exception {
        List<Intent> loaded = host.record(P + "AudioCache.broadcast.LOADED");
        writeCacheFile("load.cache", "http://example.com/a.mp3", "/music/a.mp3");

        // selectCache loads the chosen file and sends LOADED; one LOADED follows each of the three
        // loads in this test.
        cache.selectCache("load.cache");
        host.serve();

        assertEquals("load.cache", loaded.get(0).getStringExtra(P + "extra.FILENAME"));
        assertEquals("/music/a.mp3", cache.getCachedFilePath("http://example.com/a.mp3"));

        writeCacheFile("load.cache", "http://example.com/b.mp3", "/music/b.mp3");
        // Reloading the selected file after it was rewritten adds b while keeping a, so a load
        // merges into the entries already held.
        host.start(cacheIntent("LOAD_CACHE"));
        assertTrue(cache.contains("http://example.com/b.mp3"));
        assertTrue(cache.contains("http://example.com/a.mp3"));

        writeCacheFile("other.cache", "http://example.com/c.mp3", "/music/c.mp3");
        // loadFile merges another file into the current cache and then removes that file from
        // private storage.
        cache.loadFile("other.cache");
        host.serve();
        assertTrue(cache.contains("http://example.com/c.mp3"));
        assertTrue(cache.contains("http://example.com/a.mp3"));
        assertFalse(host.app.getFileStreamPath("other.cache").exists());
        assertEquals(3, loaded.size());
    }

    @Test
    public void downloadFinishingAfterSelectionMovedIsRecordedInItsOwnCacheFile() throws Exception {
        List<Intent> downloaded = host.record(P + "AudioCache.broadcast.DOWNLOADED");
        String url = server.url("/song.mp3");
        cache.selectCache("first.cache");
        host.serve();

        // The download is queued under first.cache, and the selection moves to second.cache before
        // it runs.
        cache.queueDownload(url);
        cache.selectCache("second.cache");
        host.serve();

        // The finished download is written into first.cache, the file it was queued under, while
        // the now-selected cache does not hold it.
        AudioCacheMap first = host.readCache("first.cache");
        assertTrue(first.isDownloaded(url));
        assertEquals(CacheItem.CacheItemStatus.DOWNLOADED, first.getStatus(url));
        assertTrue(new File(first.getPath(url)).exists());
        assertFalse(cache.isCached(url));
        assertEquals(url, downloaded.get(0).getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void boundQueriesSettersAndSizeBound() {
        List<Intent> got = host.record(P + "AudioCache.broadcast.STATUS_CHANGE", P + "AudioCache.broadcast.DELETED");
        String key = "http://example.com/a.mp3";
        // An unknown key is not cached and reports an empty path.
        assertFalse(cache.isCached(key));
        assertEquals("", cache.getItem(key).path);
        // The cache directory is the public Music directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
                cache.getCacheDirectory());

        // Any known item counts for isCached, but contains turns true only once the item's flag is
        // set.
        cache.setItemStatus(key, CacheItem.CacheItemStatus.QUEUED);
        assertTrue(cache.isCached(key));
        assertFalse(cache.contains(key));
        cache.setItemFlag(key, true);
        assertTrue(cache.contains(key));
        cache.setProgress(key, 5);
        assertEquals(5, cache.getItem(key).progress);
        cache.setProgressAndStatus(key, 7, CacheItem.CacheItemStatus.ERROR);
        assertEquals(7, cache.getItem(key).progress);
        assertEquals(CacheItem.CacheItemStatus.ERROR, cache.getItem(key).status);
        // The temp path is the cached path plus ".tmp".
        assertEquals(cache.getCachedFilePath(key) + ".tmp", cache.getTempFilePath(key));
        host.serve();
        // All the setter calls above yield exactly two recorded broadcasts in total.
        assertEquals(2, got.size());

        String url = server.url("/song.mp3");
        cache.queueDownload(url);
        host.serve();
        File file = new File(cache.getCachedFilePath(url));
        assertTrue(file.exists());
        // Adding defaultCacheSize new items on top of the existing entries pushes the map past its
        // bound. The downloaded url then loses its entry and its file, the first new key stays,
        // and the last recorded broadcast names url.
        for (int i = 0; i < AudioCacheService.defaultCacheSize(); i++) {
            cache.setItemStatus("http://example.com/" + i + ".mp3", CacheItem.CacheItemStatus.QUEUED);
        }
        host.serve();

        assertFalse(cache.isCached(url));
        assertTrue(cache.isCached("http://example.com/0.mp3"));
        assertFalse(file.exists());
        assertEquals(url, got.get(got.size() - 1).getStringExtra(P + "extra.FROM_URI"));
    }
}
