/*
 * Checks AudioCacheMap on its own, with no service bound. The tests cover how merging another map
 * settles keys that both maps hold, how createPath names a cache file after a URL while keeping
 * names apart for different keys, and how lookups on an unknown key answer defaults without
 * storing the key. Each test builds fresh maps, so no state passes between them.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    @Test
    public void mergeAddsMissingItemsAndDownloadedOneWins() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        // Only this map marks both-here as downloaded, so after the merge its local path must
        // stay.
        map.setPath("both-here", "/here/a.mp3");
        map.setDownloaded("both-here", true);
        map.setPath("both-there", "/here/b.mp3");
        AudioCacheMap other = new AudioCacheMap(10, null);
        // In other, only both-there is marked downloaded, so its path and flag are the ones
        // expected to win.
        other.setPath("both-here", "/there/a.mp3");
        other.setPath("both-there", "/there/b.mp3");
        other.setDownloaded("both-there", true);
        // This key is missing here, so the merge must add it with other's path.
        other.setPath("only-there", "/there/c.mp3");

        map.merge(other);

        assertEquals("/here/a.mp3", map.getPath("both-here"));
        assertEquals("/there/b.mp3", map.getPath("both-there"));
        assertTrue(map.isDownloaded("both-there"));
        assertEquals("/there/c.mp3", map.getPath("only-there"));
    }

    @Test
    public void createPathIsNamedAfterLastSegmentAndUniquePerKey() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        // The query and host are dropped, so "song.mp3?v=1" gives a file named song.mp3 in the
        // map's directory.
        String first = map.createPath("http://a.example/x/song.mp3?v=1");
        assertEquals(new File(map.getDirectory(), "song.mp3").getAbsolutePath(), first);
        // Recording the first path under its key is what makes a later key with the same last
        // segment need a different name.
        map.setPath("http://a.example/x/song.mp3?v=1", first);

        String second = map.createPath("http://b.example/song.mp3");
        assertNotEquals(first, second);
        assertTrue(second.endsWith("song.mp3"));
        // Asking again for a key that already has a path returns that same path, not a fresh one.
        assertEquals(first, map.createPath("http://a.example/x/song.mp3?v=1"));
    }

    @Test
    public void unknownKeyGivesEmptyItemWithoutAddingIt() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        // An unknown key answers an empty path and READY status, yet hasItem stays false, so these
        // lookups build a default item without storing it.
        assertEquals("", map.getPath("nothing"));
        assertEquals(CacheItem.CacheItemStatus.READY, map.getStatus("nothing"));
        assertFalse(map.hasItem("nothing"));
    }
}
