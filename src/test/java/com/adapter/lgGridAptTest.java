/*
 * Exercises lgGridApt, the grid adapter over lxFileItem entries, against files written into a
 * temporary folder. setUp routes the filter callback's count into filtered and the download
 * callback's ondown into done, then gives the adapter the shared list. Each test fills that list
 * afterwards through local, which writes a 10-byte file, or card, which writes none. It then calls
 * upFilter to show pictures (0) or videos (1) and checks counts, selection, the order of downloads
 * and deletion.
 */
package com.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class lgGridAptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<lxFileItem> list = new ArrayList<>();
    private final List<String> done = new ArrayList<>();
    private lgGridApt apt;
    /**
     * Stays -1 until the adapter reports a count, so a test can tell whether the filter callback
     * ran.
     */
    private int filtered = -1;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        apt = new lgGridApt(ctx, new GridView(ctx));
        apt.setFilterCbk(count -> filtered = count);
        apt.mDlBtnCbk = new lgGridApt.DlBtnClick() {
            @Override
            public void onlgGridAptDlBtnClick(lgGridApt grid, lxFileItem item) {
            }

            @Override
            public void ondown(String name) {
                done.add(name);
            }
        };
        // Items are added to list only after this call; the tests rely on the adapter seeing them
        // at the next upFilter and on its deletions removing entries from this same list object.
        apt.setList(list, false);
    }

    /**
     * Writes a 10-byte file named name into the temporary folder and adds an entry that points at
     * it, so the entry has a local file.
     */
    private lxFileItem local(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), name))) {
            out.write(new byte[10]);
        }
        lxFileItem f = new lxFileItem(name, tmp.getRoot().getPath());
        list.add(f);
        return f;
    }

    /**
     * Adds an entry with no file written; inFolder is the list of names found in the folder, as
     * the v3 case uses it.
     */
    private lxFileItem card(String name, List<String> inFolder) {
        lxFileItem f = new lxFileItem(name, 10, tmp.getRoot().getPath(), null, inFolder);
        list.add(f);
        return f;
    }

    @Test
    public void filterShowsPicturesOrVideosAndTheViewerGetsLocalPaths() throws Exception {
        lxFileItem a = local("a.jpg");
        local("c.mp4");
        lxFileItem b = local("b.PNG");
        card("x.jpg", null);
        local("d.mov");
        local("notes.txt");

        // Filter 0 keeps a.jpg, b.PNG and x.jpg, so the extension is matched regardless of case;
        // c.mp4, d.mov and notes.txt drop out.
        apt.upFilter(0);
        assertEquals(3, filtered);
        assertEquals(3, apt.getCount());
        // x.jpg has no local file, so the viewer's path array holds only a and b, in list order.
        assertArrayEquals(new String[]{a.fPath, b.fPath}, apt.getPathArray());
        apt.upFilter(1);
        // Filter 1 keeps c.mp4 and d.mov, which makes d.mov item 1.
        assertEquals(2, filtered);
        assertEquals("d.mov", ((lxFileItem) apt.getItem(1)).fName);
    }

    @Test
    public void selectionSelectAllAndSelectedPaths() throws Exception {
        lxFileItem a = local("a.jpg");
        lxFileItem b = local("b.jpg");
        lxFileItem c = local("c.mp4");
        card("x.jpg", null);
        apt.upFilter(0);
        apt.setEdit(true);
        assertFalse(apt.hasSel());

        a.IsSel = true;
        assertTrue(apt.hasSel());
        ArrayList<String> img = new ArrayList<>(), rec = new ArrayList<>();
        apt.getSelPath(img, rec);
        assertEquals(Collections.singletonList(a.fPath), img);

        apt.setAllSel(3);   // all shown items; a card file not on the phone gives no path
        img.clear();
        apt.getSelPath(img, rec);
        // c.mp4 is hidden by the picture filter, so selecting all leaves it unselected.
        assertEquals(Arrays.asList(a.fPath, b.fPath), img);
        assertFalse(c.IsSel);
        apt.setAllSel(3);   // all were selected: none now
        assertFalse(apt.hasSel());

        b.IsSel = true;
        // Leaving edit mode clears every selection.
        apt.setEdit(false);
        assertFalse(b.IsSel);

        apt.upFilter(1);
        apt.setEdit(true);
        c.IsSel = true;
        img.clear();
        apt.getSelPath(img, rec);
        assertTrue(img.isEmpty());
        // Under the video filter a selected video goes into the second list and the picture list
        // stays empty.
        assertEquals(Collections.singletonList(c.fPath), rec);
    }

    @Test
    public void downloadsOneAtATimeThumbnailsFirstSkippingDoneAndSkipped() throws Exception {
        local("v0.mp4");
        lxFileItem v1 = card("v1.mp4", null);
        local("v3.mp4");   // already downloaded: its name is in the folder with the full size
        card("v3.mp4", Arrays.asList("v3.mp4", "v3.mp4.pic"));
        lxFileItem v2 = card("v2.mp4", null);
        lxFileItem p1 = card("p1.jpg", null);
        apt.upFilter(1);

        // v1 comes first because v0 is local and v3's card entry is listed in the folder with its
        // full name.
        assertSame(v1, apt.getNeedDlItem());
        assertTrue(v1.checkThDl());
        v1.ThumState = 1;
        // While v1's thumbnail state is 1 nothing else is offered, so only one transfer runs at a
        // time.
        assertNull(apt.getNeedDlItem());
        v1.ThumState = 2;
        // With v1's thumbnail at 2, v2's thumbnail is offered before any full file.
        assertSame(v2, apt.getNeedDlItem());
        v2.ThumState = 2;
        // Only once both thumbnails are at 2 does v1 come back, this time for its full file.
        assertSame(v1, apt.getNeedDlItem());
        assertTrue(v1.checkFlDl());
        v1.DlState = -1;    // tapped: skip it
        assertSame(v2, apt.getNeedDlItem());

        v2.DlState = 1;
        apt.updataRlvItem(v2);
        // While v2's DlState is 1 the static downstate reads 1, nothing new is offered, and
        // getDlItem(null) returns the running item.
        assertEquals(1, lgGridApt.downstate);
        assertNull(apt.getNeedDlItem());
        assertSame(v2, apt.getDlItem(null));
        v2.DlState = 2;
        apt.updataRlvItem(v2);
        // DlState 2 ends the download: downstate goes back to 0 and ondown gets the name once; v1
        // is still skipped, so no video is left to offer.
        assertEquals(0, lgGridApt.downstate);
        assertEquals(Collections.singletonList("v2.mp4"), done);
        assertNull(apt.getNeedDlItem());

        apt.upFilter(0);
        // Under the picture filter p1, a picture with no local file, is offered.
        assertSame(p1, apt.getNeedDlItem());
    }

    @Test
    public void deletedPathsAndSelectedFilesLeaveTheGrid() throws Exception {
        lxFileItem a = local("a.jpg");
        lxFileItem b = local("b.jpg");
        local("c.jpg");
        apt.upFilter(0);

        // A null array deletes nothing; an array of paths removes the matching entries from the
        // grid and from list, and the new count comes back through the filter callback.
        apt.delItem(null);
        assertEquals(3, apt.getCount());
        apt.delItem(new String[]{a.fPath});
        assertEquals(2, apt.getCount());
        assertEquals(2, filtered);
        assertFalse(list.contains(a));

        apt.setEdit(true);
        b.IsSel = true;
        // delSelItem runs on its own thread and is joined before the checks; it deletes b's file
        // from disk and drops b from list.
        Thread worker = new Thread(apt::delSelItem);
        worker.start();
        worker.join();
        assertFalse(new File(b.fPath).exists());
        assertFalse(list.contains(b));
        apt.setEdit(false);
        assertEquals(1, apt.getCount());
        assertEquals("c.jpg", ((lxFileItem) apt.getItem(0)).fName);
    }
}
