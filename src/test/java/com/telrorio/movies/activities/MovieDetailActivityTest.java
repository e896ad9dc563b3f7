/*
 * Checks the movie detail screen against the local ApiServer: the fields it shows, how missing
 * values are shown, a launch with no movie, the stored copy used when the request fails, the link
 * that opens it, and where each button sends the user. Buttons that open another app are checked
 * by reading the next started intent, with handlers added to the package manager where the outcome
 * depends on one being present.
 */
package com.telrorio.movies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.movies.AppTest;
import com.telrorio.movies.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MovieDetailActivityTest extends AppTest {

    private static String text(MovieDetailActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** A web browser that takes http and https VIEW intents. */
    private static void installBrowser() {
        // Registers an activity for http and https VIEW intents, so resolving or starting a web
        // page finds a handler; without it no app on the test device takes them.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void showsTheMovieDetailsAndDownloads() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");

        assertEquals("Night Harbor", activity.getSupportActionBar().getTitle());
        // Genres are joined with a slash and the runtime is shown with the label and unit around
        // the number.
        assertEquals("Action/Thriller", text(activity, R.id.textView_genres));
        assertEquals("7.1", text(activity, R.id.textView_rating));
        assertEquals("2019", text(activity, R.id.textView_year));
        assertEquals("Running time: 112 mins", text(activity, R.id.textView_running_time));
        assertEquals("en", text(activity, R.id.textView_language));
        assertEquals("A harbour pilot finds a ship that is not on any list.", text(activity, R.id.textView_summary));
        assertEquals(Arrays.asList("720p", "1080p"), itemTexts(activity.findViewById(R.id.recyclerView_downloads), R.id.textView_quality));
        assertTrue(activity.findViewById(R.id.button_view_more_on_imdb).isEnabled());
        assertTrue(activity.findViewById(R.id.button_get_subtitles).isEnabled());
    }

    @Test
    public void aMovieWithoutGenresRuntimeOrImdbCodeShowsNaAndDisablesThePages() throws Exception {
        // Movie 104 has no genres, runtime or page code on the server; each shows NA, and the
        // buttons that need the code are disabled.
        MovieDetailActivity activity = openMovie(104, "Quiet Orbit");

        assertEquals("NA", text(activity, R.id.textView_genres));
        assertEquals("Running time: NA", text(activity, R.id.textView_running_time));
        assertFalse(activity.findViewById(R.id.button_view_more_on_imdb).isEnabled());
        assertFalse(activity.findViewById(R.id.button_get_subtitles).isEnabled());
    }

    @Test
    public void aLaunchWithoutIdAndTitleCloses() {
        // Built with no extras at all, the screen finishes at once instead of requesting anything.
        assertTrue(Robolectric.setupActivity(MovieDetailActivity.class).isFinishing());
    }

    @Test
    public void aFailedRequestShowsTheStoredMovie() throws Exception {
        openMovie(103, "Iron Meadow");
        // The first open above stores movie 103. This host can't be reached, so the second open's
        // request fails and the screen must fall back on the stored copy; AppTest restores the
        // host before the next test.
        System.setProperty("movies.api.host", "http://localhost:1");
        MovieDetailActivity activity = openMovie(103, "Iron Meadow");

        assertEquals("Action/Western", text(activity, R.id.textView_genres));
        assertEquals("Running time: 104 mins", text(activity, R.id.textView_running_time));
        assertEquals(Arrays.asList("1080p"), itemTexts(activity.findViewById(R.id.recyclerView_downloads), R.id.textView_quality));
    }

    @Test
    public void theMovieLinkOpensTheDetailScreen() throws Exception {
        // The link carries the id and title as query parameters, and the manifest must route it to
        // this screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://yts.mx/movie/paper-lanterns-2018?id=105&title=Paper%20Lanterns"));
        assertEquals(MovieDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MovieDetailActivity activity = Robolectric.buildActivity(MovieDetailActivity.class, link).setup().get();
        // The title is set from the link at once; the genres come only with the server's reply.
        assertEquals("Paper Lanterns", activity.getSupportActionBar().getTitle());
        waitUntil(() -> text(activity, R.id.textView_genres).equals("Comedy/Romance"));
    }

    @Test
    public void theFabSharesTheMovieLink() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        activity.findViewById(R.id.fab).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which is taken out of its extras to check the
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is a fixed greeting, the title with the year, and the movie's link built from a
        // title slug plus the id and the encoded title.
        assertEquals("Hey! Checkout this awesome movie I found.\nNight Harbor (2019)\n"
                + "https://yts.mx/movie/night-harbor-2019?id=101&title=Night%20Harbor", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playOpensTheTrailerInTheYoutubeAppOrElseTheWebPage() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        activity.findViewById(R.id.imageView_play).performClick();
        // By default, Robolectric records a started intent even when nothing handles it, so the
        // first click shows the app scheme being tried first.
        assertEquals("vnd.youtube:nh2019trl", shadowOf(activity).getNextStartedActivity().getDataString());

        // Now starting an unhandled intent throws, so the app-scheme attempt fails and the screen
        // must fall back on the web page, which the browser registered next can take.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installBrowser();
        activity.findViewById(R.id.imageView_play).performClick();
        assertEquals("http://www.youtube.com/watch?v=nh2019trl", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void imdbAndSubtitlesOpenTheirPagesOrSayNoAppIsFound() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        activity.findViewById(R.id.button_view_more_on_imdb).performClick();
        // No browser is registered yet in this test, so the screen reports that no app was found
        // instead of starting anything.
        assertEquals("No app found to perform the action.", ShadowToast.getTextOfLatestToast());

        installBrowser();
        activity.findViewById(R.id.button_view_more_on_imdb).performClick();
        assertEquals("https://www.imdb.com/title/tt9000101/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.button_get_subtitles).performClick();
        // The subtitles page is built from the same page code as the first button's page.
        assertEquals("https://www.yifysubtitles.com/movie-imdb/tt9000101", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadWithoutPermissionAsksForIt() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        // Row 0 is the 720p torrent; the storage permission has not been granted, so clicking
        // Download must ask for it.
        bindItem(activity.findViewById(R.id.recyclerView_downloads), 0).itemView.findViewById(R.id.button_download).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Results are delivered by hand with the request code the screen uses; a denial and then a
        // grant each produce their own toast.
        activity.onRequestPermissionsResult(131, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required!", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(131, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Enjoy Downloading Torrents.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWritesTheTorrentFileAndOffersToOpenIt() throws Exception {
        // Granted up front, so the download proceeds without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        bindItem(activity.findViewById(R.id.recyclerView_downloads), 1).itemView.findViewById(R.id.button_download).performClick();

        // The write finishes after a network reply, so the snackbar is polled for instead of
        // asserted at once.
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Torrent Downloaded", text(activity, com.google.android.material.R.id.snackbar_text));
        // The file is named from the movie title and the quality, in the Download folder of
        // external storage; its bytes must equal what the server sent.
        File torrent = new File(Environment.getExternalStorageDirectory(), "Download/Night Harbor 1080p.torrent");
        assertEquals("d4:infod4:name18:Night Harbor 1080pee", new String(Files.readAllBytes(torrent.toPath()), "UTF-8"));

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The snackbar action hands the file over as a content URI with read access granted, and
        // that URI must yield the same bytes.
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("d4:infod4:name18:Night Harbor 1080pee", new String(
                activity.getContentResolver().openInputStream(open.getData()).readAllBytes(), "UTF-8"));
    }

    @Test
    public void magnetOpensInTheTorrentClientOrElseItsStorePage() throws Exception {
        MovieDetailActivity activity = openMovie(101, "Night Harbor");
        RecyclerView downloads = activity.findViewById(R.id.recyclerView_downloads);
        bindItem(downloads, 0).itemView.findViewById(R.id.button_magnet).performClick();
        // With the client package absent, the magnet button opens the store page for that package
        // instead.
        assertEquals("market://details?id=com.utorrent.client", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo client = new PackageInfo();
        client.packageName = "com.utorrent.client";
        // Once that package is installed, the same click opens the magnet URI built from the
        // torrent's hash.
        shadowOf(activity.getPackageManager()).installPackage(client);
        bindItem(downloads, 0).itemView.findViewById(R.id.button_magnet).performClick();
        assertEquals("magnet:?xt=urn:btih:A1B2C3D4E5F60718293A4B5C6D7E8F9012345678", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
