/*
 * Runs the same checks against each of three Audioplayer subclasses, loaded by name from the
 * parameter. Each screen has its own playlist file and cache file, named after its class. A first
 * start fills the grid from string arrays and saves a playlist file, which later starts read
 * instead. Tapping an item downloads it into the screen's cache and plays it in AudioService.
 * Long-pressing an item shows a dialog of track details, or a toast when its tags can't be read.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioplayerScreensTest {

    /**
     * "{0}" puts the class name into each test's label.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[] {"Audioplayer_1594164236_f187c17553"},
                new Object[] {"Audioplayer_1594164545_3f47f5164a"}, new Object[] {"Audioplayer_1594165049_b30bff8005"});
    }

    private final Host host = new Host();
    private final String name;
    private final Class<? extends Audioplayer> type;
    private AudioServer server;

    public AudioplayerScreensTest(String name) throws ClassNotFoundException {
        this.name = name;
        // Loading by reflection lets one test class cover every screen; a missing class fails at
        // construction.
        type = Class.forName(Audioplayer.class.getPackage().getName() + "." + name).asSubclass(Audioplayer.class);
    }

    @Before
    public void setUp() throws Exception {
        server = new AudioServer();
        // The service is bound before any activity is built, so each screen's bindService gets the
        // real instance through Host.
        host.bind(AudioCacheService.class);
        // a new process holds no playlist yet
        Robolectric.buildActivity(type).get().setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Audioplayer start(ActivityController<? extends Audioplayer> controller) {
        // setup takes the activity through create, start and resume; serve then completes the
        // binding, loading and any download work that the start queued.
        controller.setup();
        host.serve();
        return controller.get();
    }

    private static List<String> gridTitles(Audioplayer screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.grid.getChildCount(); i++) {
            titles.add(((TextView) screen.grid.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Saves the screen's playlist with these locations, as an earlier start would have. */
    private Audioplayer startWith(String... locations) throws Exception {
        Playlist playlist = new Playlist();
        for (int i = 0; i < locations.length; i++) {
            playlist.items.add(new AudioItem(locations[i], "Song " + i, "", "audio/mpeg"));
        }
        // Saving under name + ".playlist" before the activity exists makes the screen open this
        // list instead of its arrays.
        new Playlist.PlaylistFileStore(playlist).save(host.app, name + ".playlist");
        return start(Robolectric.buildActivity(type));
    }

    @Test
    public void opensWithPlaylistFromArraysThenFromSavedFile() {
        ActivityController<? extends Audioplayer> first = Robolectric.buildActivity(type);
        Audioplayer screen = start(first);
        List<String> titles = Arrays.asList(host.app.getResources().getStringArray(
                host.app.getResources().getIdentifier(name.toLowerCase() + "_titles", "array", host.app.getPackageName())));
        assertEquals(titles, gridTitles(screen));
        assertTrue(host.app.getFileStreamPath(name + ".playlist").exists());

        // The first activity is destroyed and the held playlist cleared, so the second start has
        // to read the saved file back.
        first.pause().stop().destroy();
        screen.setCurrentPlaylist(null);
        List<android.content.Intent> got = host.record(screen.getManagerPrefix() + "broadcast.PLAYLIST_LOADED",
                screen.getManagerPrefix() + "broadcast.PLAYLIST_EXPANDED");
        Audioplayer again = start(Robolectric.buildActivity(type));

        assertEquals(titles, gridTitles(again));
        // The second start sends exactly one PLAYLIST_LOADED and no PLAYLIST_EXPANDED, so the
        // saved file is used as it stands.
        assertEquals(1, got.size());
        assertTrue(got.get(0).getAction().endsWith("PLAYLIST_LOADED"));
    }

    @Test
    public void tapDownloadsIntoScreenCacheAndPlaysOrToastsResolverMessage() throws Exception {
        // Every source reports a duration of 1000 ms, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String url = server.url("/" + name + "/song.mp3");
        // The second item has an empty location, which leads to the no_track_location toast.
        Audioplayer screen = startWith(url, "");

        screen.grid.getChildAt(0).performClick();
        // Serving runs the download and the start of AudioService that the tap set off.
        host.serve();

        String path = screen.cacheService.getCachedFilePath(url);
        assertTrue(new File(path).exists());
        // The download is recorded in the screen's own cache file, named after its class.
        assertTrue(host.readCache(name + ".cache").isDownloaded(url));
        AudioService player = host.running(AudioService.class);
        assertEquals(DataSource.toDataSource(path), shadowOf(player.player).getDataSource());
        assertTrue(player.player.isPlaying());

        screen.grid.getChildAt(1).performClick();
        // An empty location fails before any download is queued, and the toast shows
        // TrackResolver's message.
        assertEquals(screen.getString(R.string.no_track_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressShowsTrackInfoOrToastsUnreadableTags() throws Exception {
        String tagged = server.url("/" + name + "/tagged.mp3");
        String remote = server.url("/" + name + "/remote.mp3");
        String broken = server.url("/" + name + "/broken.mp3");
        Audioplayer screen = startWith(tagged, remote, broken);
        // Only tagged and broken are downloaded; remote stays on the server.
        screen.cacheService.queueDownload(tagged);
        screen.cacheService.queueDownload(broken);
        host.serve();
        String path = screen.cacheService.getCachedFilePath(tagged);
        // The tags are registered on the cached path after the download, because that is the file
        // the long press reads.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag Title");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tag Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tag Genre");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        // Reading the broken item's cached file makes the retriever throw.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(screen.cacheService.getCachedFilePath(broken)),
                new IllegalArgumentException("unreadable"));

        screen.grid.getChildAt(0).performLongClick();
        host.serve();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The screens differ in their title: either the playlist title or the tag title is
        // accepted.
        assertTrue(Arrays.asList("Song 0", "Tag Title").contains(shadowOf(dialog).getTitle().toString()));
        assertTrue(message.contains("Tag Artist") && message.contains("Tag Album") && message.contains(tagged));
        // Genre or year must appear, except on the screen whose name ends in 3f47f5164a.
        assertTrue(message.contains("Tag Genre") || message.contains("2020") || name.endsWith("3f47f5164a"));

        screen.grid.getChildAt(1).performLongClick();
        host.serve();
        message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The remote item was never downloaded: its dialog still shows its location but no tag
        // values.
        assertTrue(message.contains(remote));
        assertFalse(message.contains("Tag Artist"));

        screen.grid.getChildAt(2).performLongClick();
        host.serve();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
