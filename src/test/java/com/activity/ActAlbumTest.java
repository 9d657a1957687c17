/*
 * Exercises the album ActAlbum against files written on disk. Pictures and Picture_SD under the
 * app's external files hold what the grid lists. drone_sd under the app's files holds what the
 * tests use as the drone card; its new files are downloaded into Picture_SD and handed to the
 * media gallery. Every test calls open, which sets screen, so the @After close can tear the
 * activity down. The helpers read the grid through its adapter items and click cells, tabs and
 * dialogs as a user would.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.adapter.lgGridApt;
import com.adapter.lxFileItem;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.torsavik.ActPhoto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The album: local files, the drone card's downloads, edit, delete, share and the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActAlbumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    private final File sd = app.getExternalFilesDir("Picture_SD");
    private final File card = new File(app.getFilesDir(), "drone_sd");

    /**
     * Fills size bytes, where byte i is i*31 plus the name's length, cut to a byte. For a.jpg,
     * byte 0 is 5 and byte 1 is 36, so names of different lengths give different contents. Missing
     * parent directories are made first.
     */
    public static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + name.length());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    private ActivityController<ActAlbum> screen;

    /** Ends the album's download thread. */
    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    /**
     * Opens the album (it connects the drone itself when it is not connected) and waits till it
     * shows count files and has had the card's list (each list rebuilds the grid's entries).
     */
    private ActAlbum open(int type, int count) {
        Host.prepareMedia();
        Intent it = new Intent().putExtra("AlbumTypeKey", type);
        screen = Robolectric.buildActivity(ActAlbum.class, it).setup();
        ActAlbum a = screen.get();
        lgPro pro = lxSigPro.getLogicInstance();
        // Host.runUntil must see both at once: exactly count grid items and connection state 5.
        assertTrue(Host.runUntil(() -> a.mGridView.getCount() == count && pro.CntState() == 5));
        Host.run(200);
        return a;
    }

    private static void tab(ActAlbum a, int id) {
        // The tab is an lxHTextBtn, and the click goes to its inner view lxHTextBtn_mainView.
        a.findViewById(id).findViewById(R.id.lxHTextBtn_mainView).performClick();
    }

    private static List<String> shown(ActAlbum a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.mGridView.getCount(); i++) {
            names.add(((lxFileItem) a.mGridView.getItemAtPosition(i)).fName);
        }
        return names;
    }

    private static lxFileItem item(ActAlbum a, String name) {
        int i = shown(a).indexOf(name);
        return i < 0 ? null : (lxFileItem) a.mGridView.getItemAtPosition(i);
    }

    /** A tap on the grid's cell of the file name. */
    private static void tap(ActAlbum a, String name) {
        GridView g = a.mGridView;
        int pos = shown(a).indexOf(name);
        // getChildAt counts from the first visible cell, so the adapter position is shifted by
        // getFirstVisiblePosition. For example, position 3 with cell 2 first on screen clicks
        // child 1.
        g.performItemClick(g.getChildAt(pos - g.getFirstVisiblePosition()), pos, pos);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Answers the prompt shown now with OK. */
    public static void commit(String prompt) {
        // Checks the prompt text before pressing OK, so answering the wrong dialog fails the test.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(Host.find(d.getWindow().getDecorView(), prompt));
        Host.find(d.getWindow().getDecorView(), "OK").performClick();
    }

    /**
     * Runs the main looper one task at a time until done holds (a download's reports come faster
     * than the host handles them, so idling the looper would last till the download's end).
     */
    private static boolean step(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ten-second limit. When the looper is idle, the loop sleeps 5 ms so background threads
        // can post work; otherwise it runs exactly one task and checks again.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
        return done.getAsBoolean();
    }

    /** Streams that take what the app writes into new gallery rows 1 to 3 of base. */
    private List<ByteArrayOutputStream> gallery(Uri base) {
        List<ByteArrayOutputStream> rows = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            // Whatever the app writes to base/1, base/2 and base/3 lands in these streams.
            shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(base + "/" + i), row);
            rows.add(row);
        }
        return rows;
    }

    private static boolean holds(List<ByteArrayOutputStream> rows, File f) throws Exception {
        // True when any row holds exactly f's bytes; a shorter, partial row never matches.
        byte[] want = Files.readAllBytes(f.toPath());
        for (ByteArrayOutputStream row : rows) {
            if (Arrays.equals(want, row.toByteArray())) return true;
        }
        return false;
    }

    @Test
    public void showsTheLocalPhotosOrVideos() throws Exception {
        // Only a.jpg and c.jpg count as photos: the text file and the video under MV stay out of
        // the photo tab, hence the wait for 2.
        write(new File(pictures, "MV"), "mv1.mp4", 10);
        write(pictures, "a.jpg", 10);
        write(pictures, "notes.txt", 10);
        write(sd, "c.jpg", 10);
        ActAlbum a = open(0, 2);
        assertTrue(shown(a).contains("a.jpg") && shown(a).contains("c.jpg"));
        assertTrue(Host.texts(a).contains("c.jpg\n10B"));

        tab(a, R.id.ActLcAlbumRecBtn);
        assertEquals(List.of("mv1.mp4"), shown(a));
    }

    @Test
    public void downloadsTheCardsNewFilesIntoTheGallery() throws Exception {
        // p0.jpg is already in Picture_SD, so it is not fetched again; the photo grid ends with
        // p0.jpg and p1.jpg.
        write(card, "p0.jpg", 100);
        write(sd, "p0.jpg", 100);
        File p1 = write(card, "p1.jpg", 150000);
        File v1 = write(card, "v1.mp4", 90000);
        Host.connect();
        List<ByteArrayOutputStream> photos = gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ByteArrayOutputStream> videos = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ActAlbum a = open(0, 2);

        // DlState 2 marks a finished download. The local copy must match the card file byte for
        // byte, and the card video is not fetched while the photo tab is shown.
        assertTrue(Host.runUntil(() -> item(a, "p1.jpg").DlState == 2));
        assertArrayEquals(Files.readAllBytes(p1.toPath()), Files.readAllBytes(new File(sd, "p1.jpg").toPath()));
        assertEquals(2, shown(a).size());
        assertFalse(new File(sd, "v1.mp4").exists());

        tab(a, R.id.ActLcAlbumRecBtn);
        assertTrue(Host.runUntil(() -> item(a, "v1.mp4").DlState == 2));
        assertArrayEquals(Files.readAllBytes(v1.toPath()), Files.readAllBytes(new File(sd, "v1.mp4").toPath()));
        // In the video tab the video is downloaded, and a file with the extra .pic ending is
        // written beside it.
        assertTrue(new File(sd, "v1.mp4.pic").isFile());
        // After a further 1700 ms, the image rows must hold the photo and the video rows the
        // video.
        Host.run(1700);
        assertTrue(holds(photos, p1));
        assertTrue(holds(videos, v1));
    }

    @Test
    public void aTapStopsADownloadAndLeavingDuringOneAsksFirst() throws Exception {
        write(card, "big.jpg", 24000000);
        List<ByteArrayOutputStream> photos = gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Host.connect();
        ActAlbum a = open(1, 0);       // the video tab: no download
        tab(a, R.id.ActLcAlbumPicBtn);
        // Opening on the video tab keeps the card photo from downloading until the photo tab is
        // chosen. The pattern accepts a shown progress of 1% to 99%.
        assertTrue(step(() -> Host.texts(a).stream().anyMatch(t -> t.matches("[1-9][0-9]?%"))));

        tap(a, "big.jpg");
        // A tap on a downloading cell stops it: DlState becomes -1 and downstate falls to 0. The
        // partial file must not grow over the next 200 ms, and nothing reaches the gallery.
        assertEquals(-1, item(a, "big.jpg").DlState);
        assertTrue(Host.runUntil(() -> lgGridApt.downstate == 0));
        File part = new File(sd, "big.jpg");
        long had = part.length();
        Host.run(200);
        assertEquals(had, part.length());
        assertTrue(had < 24000000);
        assertEquals(0, photos.get(0).size());

        tap(a, "big.jpg");
        // A second tap resumes the download. Return during a download does not finish the screen
        // but asks with the stopdown prompt, and only OK finishes it with RESULT_CANCELED.
        assertTrue(step(() -> lgGridApt.downstate == 1));
        click(a, R.id.ActLcAlbumReturnBtn);
        assertFalse(a.isFinishing());
        commit(a.getString(R.string.stopdown));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void editSelectsSelectsAllAndDeletesAfterThePrompt() throws Exception {
        write(pictures, "a.jpg", 10);
        File b = write(pictures, "b.jpg", 10);
        write(pictures, "c.jpg", 10);
        ActAlbum a = open(0, 3);
        View edit = a.findViewById(R.id.ActLcAlbumItemEdit), del = a.findViewById(R.id.ActLcAlbumItemDel);
        // Delete stays hidden until Edit turns on selection mode, where a tap selects instead of
        // opening the viewer.
        assertEquals(View.GONE, del.getVisibility());
        edit.performClick();
        assertEquals(View.VISIBLE, del.getVisibility());

        tap(a, "a.jpg");
        assertTrue(item(a, "a.jpg").IsSel);
        // A long press on Edit selects all items; a second one clears every selection.
        edit.performLongClick();
        assertTrue(item(a, "b.jpg").IsSel && item(a, "c.jpg").IsSel);
        edit.performLongClick();
        assertFalse(item(a, "a.jpg").IsSel);

        tap(a, "b.jpg");
        del.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        commit(a.getString(R.string.lgDPrompt_MakeSureDelFile));
        // After OK, a second dialog shows while deleting and closes when done. b.jpg is then gone
        // from disk and grid, and edit mode is left, hiding delete.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait != prompt && wait.isShowing());
        assertTrue(Host.runUntil(() -> !wait.isShowing()));
        assertFalse(b.exists());
        assertEquals(List.of("a.jpg", "c.jpg"), shown(a));
        assertEquals(View.GONE, del.getVisibility());
    }

    @Test
    public void sharesTheSelectedPhotosOrTheFirstVideo() throws Exception {
        write(pictures, "a.jpg", 10);
        write(pictures, "b.jpg", 10);
        write(pictures, "v.mp4", 10);
        ActAlbum a = open(0, 2);
        Host.resetFileProvider();
        ShadowActivity sa = shadowOf(a);
        click(a, R.id.ActLcAlbumItemEdit);
        tap(a, "a.jpg");
        tap(a, "b.jpg");
        click(a, R.id.ActLcAlbumItemShare);
        // The chooser is started for result with ShareRequestCode. Its wrapped intent carries both
        // selected photos as two file-provider URIs.
        ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
        assertEquals(ActAlbum.ShareRequestCode, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.mydomain.fileproviders", uris.get(0).getAuthority());
        assertTrue(uris.toString().contains("/a.jpg") && uris.toString().contains("/b.jpg"));

        tab(a, R.id.ActLcAlbumRecBtn);
        click(a, R.id.ActLcAlbumItemEdit);
        tap(a, "v.mp4");
        click(a, R.id.ActLcAlbumItemShare);
        send = sa.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/v.mp4"));
    }

    @Test
    public void aTapOpensTheViewerAndWhatItDeletedLeavesTheGrid() throws Exception {
        write(pictures, "a.jpg", 10);
        File b = write(pictures, "b.jpg", 10);
        ActAlbum a = open(0, 2);
        tap(a, "b.jpg");
        // Outside edit mode, a tap opens ActPhoto for result with the tapped path and the paths of
        // both grid files.
        ShadowActivity.IntentForResult photo = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActPhoto.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(b.getPath(), photo.intent.getStringExtra(ActPhoto.eCurSelItem));
        assertEquals(2, photo.intent.getStringArrayExtra(ActPhoto.ePathListKey).length);

        // The viewer returns the files it deleted under DelPaths, and the album drops them from
        // the grid.
        shadowOf(a).receiveResult(photo.intent, Activity.RESULT_OK,
                new Intent().putExtra("DelPaths", new String[]{b.getPath()}));
        assertEquals(List.of("a.jpg"), shown(a));
    }

    /** A card list that comes while the download loop holds the list leaves DlLock free for that loop. */
    @Test
    public void aCardListTakesTheLocksInTheDownloadLoopsOrder() throws Exception {
        ActAlbum a = open(0, 0);
        Object list = ReflectionHelpers.getField(a, "mAllList"), dlLock = ReflectionHelpers.getField(a, "DlLock");
        // An array lets the lambda set the flag, and join makes that write visible here.
        boolean[] took = {false};
        Thread loop = new Thread(() -> {
            synchronized (dlLock) {
                took[0] = true;
            }
        });
        // The test thread holds the list for the whole window. If the card-list handling took
        // DlLock and then waited for the list, DlLock would stay taken. The second thread could
        // then not enter within the 1000 ms join, and took[0] would stay false.
        synchronized (list) {
            a.onFileListCbk(lxSigPro.getLogicInstance(), 0, 2, new lgPro.lgFileItem[0]);
            Thread.sleep(200);
            loop.start();
            loop.join(1000);
        }
        assertTrue(took[0]);
    }
}
