/*
 * Checks at the store level that the playlist store and the expander give no playlist on failure
 * or cancellation. One test writes a file with no playlist header and expects the store's failed
 * flag after the load. The other cancels an expander before build and forces a reader's state to
 * CANCELLED after a good load, expecting null each time.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileWithoutPlaylistHeaderFailsLoad() throws Exception {
        try (OutputStream out = context.openFileOutput("other.playlist", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes());
        }
        // A store built with no playlist is used only for reading.
        Playlist.PlaylistFileStore store = new Playlist.PlaylistFileStore();
        store.load(context, "other.playlist");
        assertTrue(store.isFailed());
    }

    @Test
    public void cancelledStoreAndExpanderGiveNoPlaylist() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "title");
        // The four parallel arrays hold one entry each: location, title, description and track
        // type.
        expander.addTracks(new String[] {"https://example.com/a.mp3"}, new String[] {"A"}, new String[] {""}, new String[] {""});
        expander.cancel();
        assertNull(expander.build());

        Playlist playlist = new Playlist();
        playlist.items.add(new AudioItem("https://example.com/a.mp3", "A", null, null));
        Playlist.PlaylistFileStore store = new Playlist.PlaylistFileStore(playlist);
        store.save(context, "a.playlist");
        Playlist.PlaylistFileStore reader = new Playlist.PlaylistFileStore();
        reader.load(context, "a.playlist");
        // The state is set after a successful load, so the null result comes from the CANCELLED
        // state alone and not from a missing or bad file.
        reader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
        assertNull(reader.getPlaylist(context));
    }
}
