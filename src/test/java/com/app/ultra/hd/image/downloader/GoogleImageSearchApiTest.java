/*
 * Calls GoogleImageSearchApi.getImagesFromGoogle and getSuggestionList directly against the image
 * server that AppHarness starts, covering paging, filter values, parsed fields and failures.
 * search wraps the query and its three filter strings in a SearchQuery and passes a page number.
 * wallpapers builds a folder of identical copies so result counts and titles are known exactly.
 * Titles follow the file names with underscores turned into spaces and the extension dropped, so
 * wallpaper_000.png gives "wallpaper 000".
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.ui.models.SearchQuery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import imagesearch.ImageSearchStub;

@RunWith(RobolectricTestRunner.class)
public class GoogleImageSearchApiTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A folder of count copies of one small sample image, named wallpaper_000.png and on. */
    static File wallpapers(TemporaryFolder temp, int count) throws Exception {
        File folder = temp.newFolder();
        for (int i = 0; i < count; i++) {
            // %03d pads to three digits so the names keep numeric order up to 999, and the paging
            // test relies on wallpaper_100 coming last.
            Files.copy(new File("stubs/images/ultra_hd_music_wallpaper_4k_guitar_lineart.png").toPath(),
                    new File(folder, String.format("wallpaper_%03d.png", i)).toPath());
        }
        return folder;
    }

    static List<GoogleSearchResult> search(String query, String color, String size, String type, int page) {
        return GoogleImageSearchApi.getImagesFromGoogle(new SearchQuery(query, color, size, type), page);
    }

    @Test
    public void pagesHoldOneHundredResultsAndPageZeroAsksForTheFirst() throws Exception {
        // With 101 files, page 1 takes 100 results and page 2 the single leftover, wallpaper 100.
        ImageSearchStub stub = AppHarness.serve(wallpapers(temp, 101));
        assertEquals(100, search("wallpaper", "", "", "", 1).size());
        // Page 0 yields the same first result as page 1.
        assertEquals("wallpaper 000", search("wallpaper", "", "", "", 0).get(0).title);
        List<GoogleSearchResult> second = search("wallpaper", "", "", "", 2);
        assertEquals(1, second.size());
        assertEquals("wallpaper 100", second.get(0).title);
        stub.stop();
    }

    @Test
    public void filtersReachTheServiceAsOneTbsValue() throws Exception {
        AppHarness.serveSamples();
        // Color, size and type are three separate SearchQuery fields; each case checks its result
        // count against the served samples.
        List<GoogleSearchResult> gray = search("wallpaper", "ic:gray", "", "", 1);
        assertEquals(1, gray.size());
        assertEquals("ultra hd winter wallpaper 4k snow", gray.get(0).title);
        List<GoogleSearchResult> animatedIcons = search("wallpaper", "", "isz:i", "itp:animated", 1);
        assertEquals(1, animatedIcons.size());
        assertEquals("ultra_hd_fire_wallpaper_4k_flame.gif", animatedIcons.get(0).sourceUrl);
        // Two filters that no sample meets together give an empty list, not null.
        assertEquals(0, search("wallpaper", "ic:trans", "isz:l", "", 1).size());
    }

    @Test
    public void aResultsPageIsParsedIntoResults() throws Exception {
        AppHarness.serveSamples();
        GoogleSearchResult waves = search("ocean waves", "", "", "", 1).get(0);
        assertEquals("ultra hd ocean wallpaper 4k waves", waves.title);
        assertEquals(1600, waves.width);
        assertEquals(900, waves.height);
        assertEquals("jpg", waves.format);
        assertTrue(waves.originalUrl.endsWith("/img/ultra_hd_ocean_wallpaper_4k_waves.jpg"));
        // For these results thumbnailUrl equals originalUrl.
        assertEquals(waves.originalUrl, waves.thumbnailUrl);
        assertEquals("ultra_hd_ocean_wallpaper_4k_waves.jpg", waves.sourceUrl);
    }

    @Test
    public void anEmptyOrFailedAnswerGivesAnEmptyListAndAFailedSuggestionCallNull() throws Exception {
        AppHarness.serveSamples();
        assertTrue(search("nothing matches this", "", "", "", 1).isEmpty());
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves an address where
        // nothing listens, so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is read from this system property, so setting it redirects every later call
        // in this JVM.
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        assertTrue(search("wallpaper", "", "", "", 1).isEmpty());
        // A failed search comes back as an empty list while a failed suggestion call comes back as
        // null, so callers must check each one differently.
        assertNull(GoogleImageSearchApi.getSuggestionList("wallpaper"));
    }
}
