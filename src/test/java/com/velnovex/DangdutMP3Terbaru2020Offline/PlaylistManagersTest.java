/*
 * Runs one suite of playlist-manager service tests against each of four manager classes, chosen by
 * a short id that the parameterized runner passes to the constructor. The constructor binds that
 * class's static entry points to shared function fields, so every test body drives any manager the
 * same way. Tests send intents through the test-side host, collect the broadcasts that the manager
 * sends back, and check the broadcast names, the status extra, the stored status and the current
 * playlist. The current playlist is static state on each manager class, so it is reset before
 * every test.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Key prefix for intent extras; it is fixed for all managers, unlike the action and broadcast
     * prefix, which each manager supplies.
     */
    private static final String EXTRA = "com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // The display name "{0}" shows this id in each test name; the constructor's default branch
        // takes any id not matched earlier.
        return Arrays.asList(new Object[] {"e4cf"}, new Object[] {"f187"}, new Object[] {"3f47"}, new Object[] {"b30b"});
    }

    private final Host host = new Host();
    private Class<? extends Service> type;
    private String prefix;
    /**
     * Builds a LOAD intent for a file name; the stale-load case instead builds its intent by hand
     * so it can add a maximum-age extra.
     */
    private BiFunction<Context, String, Intent> loadIntent;
    private Supplier<Playlist> current;
    private Consumer<Playlist> setCurrent;
    /**
     * Status and loading checks take a ContextWrapper because each manager keeps them outside the
     * playlist object.
     */
    private Function<ContextWrapper, PlaylistStatus> status;
    private Predicate<ContextWrapper> loadingOrExpanding;
    private String[] files;
    private String[] titles;

    /**
     * Each Supplier and Consumer is bound from a method reference with no receiver, so these
     * getters and setters are static.
     */
    public PlaylistManagersTest(String id) {
        switch (id) {
            case "e4cf":
                type = Audioplayer_1594161511_e4cf9070b9_PlaylistManager.class;
                prefix = Audioplayer_1594161511_e4cf9070b9_PlaylistManager.getPrefix();
                loadIntent = Audioplayer_1594161511_e4cf9070b9_PlaylistManager::createLoadIntent;
                current = Audioplayer_1594161511_e4cf9070b9_PlaylistManager::getLoadedPlaylist;
                setCurrent = Audioplayer_1594161511_e4cf9070b9_PlaylistManager::setLoadedPlaylist;
                status = Audioplayer_1594161511_e4cf9070b9_PlaylistManager::readStatus;
                loadingOrExpanding = Audioplayer_1594161511_e4cf9070b9_PlaylistManager::isLoading;
                break;
            case "f187":
                type = Audioplayer_1594164236_f187c17553_PlaylistManager.class;
                prefix = Audioplayer_1594164236_f187c17553_PlaylistManager.getPrefix();
                loadIntent = Audioplayer_1594164236_f187c17553_PlaylistManager::createLoadIntent;
                current = Audioplayer_1594164236_f187c17553_PlaylistManager::getCurrentPlaylist;
                setCurrent = Audioplayer_1594164236_f187c17553_PlaylistManager::setCurrentPlaylist;
                status = Audioplayer_1594164236_f187c17553_PlaylistManager::getStatus;
                loadingOrExpanding = Audioplayer_1594164236_f187c17553_PlaylistManager::isLoadingOrExpanding;
                break;
            case "3f47":
                type = Audioplayer_1594164545_3f47f5164a_PlaylistManager.class;
                prefix = Audioplayer_1594164545_3f47f5164a_PlaylistManager.getActionPrefix();
                loadIntent = Audioplayer_1594164545_3f47f5164a_PlaylistManager::createLoadIntent;
                current = Audioplayer_1594164545_3f47f5164a_PlaylistManager::getLoadedPlaylist;
                setCurrent = Audioplayer_1594164545_3f47f5164a_PlaylistManager::setLoadedPlaylist;
                status = Audioplayer_1594164545_3f47f5164a_PlaylistManager::readStatus;
                loadingOrExpanding = Audioplayer_1594164545_3f47f5164a_PlaylistManager::isLoadingOrExpanding;
                break;
            default:
                type = Audioplayer_1594165049_b30bff8005_PlaylistManager.class;
                prefix = Audioplayer_1594165049_b30bff8005_PlaylistManager.getActionPrefix();
                loadIntent = Audioplayer_1594165049_b30bff8005_PlaylistManager::createLoadIntent;
                current = Audioplayer_1594165049_b30bff8005_PlaylistManager::getCurrentPlaylist;
                setCurrent = Audioplayer_1594165049_b30bff8005_PlaylistManager::setCurrentPlaylist;
                status = Audioplayer_1594165049_b30bff8005_PlaylistManager::readStatus;
                loadingOrExpanding = Audioplayer_1594165049_b30bff8005_PlaylistManager::isLoadingOrExpanding;
        }
    }

    @Before
    public void setUp() {
        // Clears the loaded playlist that an earlier test or parameter could have left on the
        // static manager class.
        setCurrent.accept(null);
        // The files and titles arrays are the expected track order for
        // assertCurrentHoldsScreenTracks, and expand and screenPlaylist use the same arrays.
        files = host.app.getResources().getStringArray(R.array.audioplayer_1594164545_3f47f5164a_files);
        titles = host.app.getResources().getStringArray(R.array.audioplayer_1594164545_3f47f5164a_titles);
    }

    private Intent action(String name) {
        // Example: with prefix P, name "SAVE" gives action "P" + "action.SAVE", aimed explicitly
        // at the manager class under test.
        return new Intent(prefix + "action." + name).setClass(host.app, type);
    }

    private List<Intent> record() {
        // Listens for the five result broadcasts; tests read them by position, in the order they
        // were sent.
        return host.record(prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED",
                prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR");
    }

    private static String name(Intent broadcast) {
        // Keeps the text after the last dot, so P + "broadcast.PLAYLIST_SAVED" gives
        // "PLAYLIST_SAVED".
        return broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
    }

    private Intent expand(String fileName) {
        return action("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.audioplayer_1594164545_3f47f5164a_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.audioplayer_1594164545_3f47f5164a_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.audioplayer_1594164545_3f47f5164a_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.audioplayer_1594164545_3f47f5164a_track_types)
                .putExtra(EXTRA + "FILENAME", fileName)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Playlist screenPlaylist() {
        Resources resources = host.app.getResources();
        // Builds the same tracks that the EXPAND intent names, as the reference playlist written
        // to disk.
        return new Playlist.PlaylistExpander("koplo", "Dangdut Koplo").addTracks(files, titles,
                resources.getStringArray(R.array.audioplayer_1594164545_3f47f5164a_descriptions),
                resources.getStringArray(R.array.audioplayer_1594164545_3f47f5164a_track_types)).build();
    }

    private void assertCurrentHoldsScreenTracks() {
        // Reads current.get() on each pass, so every check runs against the playlist the manager
        // holds right now.
        assertEquals(files.length, current.get().items.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i], current.get().items.get(i).location);
            assertEquals(titles[i], current.get().items.get(i).title);
        }
    }

    @Test
    public void loadReadsSavedPlaylistOrSaysWhyNot() throws Exception {
        List<Intent> got = record();
        // Writes the file directly, without the manager, so the LOAD below reads a file of known
        // content.
        new Playlist.PlaylistFileStore(screenPlaylist()).save(host.app, "saved.playlist");

        host.start(loadIntent.apply(host.app, "saved.playlist"));
        assertEquals("PLAYLIST_LOADED", name(got.get(0)));
        assertEquals(PlaylistStatus.FRESH, status.apply(host.app));
        assertEquals("koplo", current.get().id);
        assertCurrentHoldsScreenTracks();

        host.start(loadIntent.apply(host.app, "missing.playlist"));
        assertEquals("PLAYLIST_NOT_LOADED", name(got.get(1)));
        assertEquals("NOT_FOUND", got.get(1).getStringExtra(EXTRA + "STATUS"));

        // Sleeping 5 ms and then allowing a maximum age of 1 ms makes the saved file older than
        // the limit, so the load reports STALE.
        Thread.sleep(5);
        host.start(action("LOAD").putExtra(EXTRA + "FILENAME", "saved.playlist").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertEquals("PLAYLIST_NOT_LOADED", name(got.get(2)));
        assertEquals("STALE", got.get(2).getStringExtra(EXTRA + "STATUS"));

        // Writes a file with text but no playlist header, so the load fails with ERROR_LOADING and
        // not NOT_FOUND.
        try (OutputStream out = host.app.openFileOutput("text.playlist", Context.MODE_PRIVATE)) {
            out.write("no playlist".getBytes());
        }
        host.start(loadIntent.apply(host.app, "text.playlist"));
        assertEquals("PLAYLIST_NOT_LOADED", name(got.get(3)));
        assertEquals("ERROR_LOADING", got.get(3).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandAddsScreenTracksAndSavesThem() {
        List<Intent> got = record();
        // Starts from an empty playlist with the same id, so after the expand the tracks can only
        // have come from the resource arrays.
        setCurrent.accept(new Playlist.PlaylistExpander("koplo", "Dangdut Koplo").build());

        host.start(expand("expanded.playlist"));

        assertEquals("PLAYLIST_EXPANDED", name(got.get(0)));
        assertEquals("PLAYLIST_SAVED", name(got.get(1)));
        assertEquals(PlaylistStatus.SAVED, status.apply(host.app));
        assertCurrentHoldsScreenTracks();
        // The expanded playlist must be the very object handed to AudioService, not a copy.
        assertSame(current.get(), AudioService.playlist);
        setCurrent.accept(null);
        // Reloading from a cleared state proves the SAVE that followed the expand wrote the tracks
        // to disk.
        host.start(loadIntent.apply(host.app, "expanded.playlist"));
        assertCurrentHoldsScreenTracks();

        setCurrent.accept(null);
        // With no current playlist the expand fails. Its broadcast is at index 3 because indexes 0
        // to 2 were EXPANDED, SAVED and the LOADED from the reload.
        host.start(expand("expanded.playlist"));
        assertEquals("ERROR", name(got.get(3)));
        assertEquals("ERROR_EXPANDING", got.get(3).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void saveWritesCurrentPlaylistAndNeedsFileName() {
        List<Intent> got = record();
        setCurrent.accept(screenPlaylist());

        host.start(action("SAVE").putExtra(EXTRA + "FILENAME", "current.playlist"));
        assertEquals("PLAYLIST_SAVED", name(got.get(0)));
        setCurrent.accept(null);
        host.start(loadIntent.apply(host.app, "current.playlist"));
        assertCurrentHoldsScreenTracks();

        host.start(action("SAVE"));
        // Index 2 follows SAVED at 0 and LOADED at 1; a SAVE with no file name must fail with
        // ERROR_SAVING.
        assertEquals("ERROR", name(got.get(2)));
        assertEquals("ERROR_SAVING", got.get(2).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelEndsLoadOrExpandCancelled() throws Exception {
        List<Intent> got = record();
        new Playlist.PlaylistFileStore(screenPlaylist()).save(host.app, "saved.playlist");

        // Both intents are queued before serve runs, so CANCEL reaches the manager while the load
        // is still pending. Only one broadcast results, and no playlist is set.
        host.app.startService(loadIntent.apply(host.app, "saved.playlist"));
        host.app.startService(action("CANCEL"));
        host.serve();

        assertEquals(1, got.size());
        assertEquals("ERROR", name(got.get(0)));
        assertEquals("CANCELLED_LOADING", got.get(0).getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status.apply(host.app));
        assertFalse(loadingOrExpanding.test(host.app));
        assertNull(current.get());

        setCurrent.accept(screenPlaylist());
        // The playlist is set first so the expand has something to work on; the CANCEL queued
        // behind it must then end it as CANCELLED_EXPANDING.
        host.app.startService(expand(""));
        host.app.startService(action("CANCEL"));
        host.serve();

        assertEquals(2, got.size());
        assertEquals("CANCELLED_EXPANDING", got.get(1).getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status.apply(host.app));
    }
}
