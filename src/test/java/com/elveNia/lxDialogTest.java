/*
 * Exercises the shared lxDialog through a plain Robolectric activity. Each test opens one kind of
 * dialog, then either presses its buttons or advances the main looper's clock. It then checks what
 * the recording callback received and whether the dialog is still showing. Buttons are found by
 * their label in the decor view of the dialog Robolectric saw last. Because getInstance gives
 * every test the same dialog object, tearDown closes it after each test.
 */
package com.elveNia;

import com.activity.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class lxDialogTest {
    /**
     * The same instance for every test in the JVM, so state left by one test carries into the next
     * unless it is closed.
     */
    private final lxDialog mDialog = lxDialog.getInstance();
    /**
     * Commit, cancel and timeout events in arrival order. Dismiss and choice events are
     * deliberately not recorded, so the size checks below count only those three kinds.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity act;

    private final lxDialog.Callback cbk = new lxDialog.Callback() {
        public void onlxDialogCommit(int id) { calls.add("commit " + id); }
        public void onlxDialogCancel(int id) { calls.add("cancel " + id); }
        public void onlxDialogDismiss(int id) { }
        public void onlxDialogTimeOut(int id) { calls.add("timeout " + id); }
        public void onlxDialotChose(int id, Map.Entry<String, Integer> kv) { }
    };

    /**
     * A fully set-up plain Activity is enough as the dialog's host window.
     */
    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Closing here keeps a dialog, or its pending load timer, from the shared instance out of the
     * next test.
     */
    @After
    public void tearDown() {
        mDialog.close();
    }

    /**
     * The cast assumes the view whose text matches is a Button.
     */
    private static Button button(View v, String text) {
        return (Button) Host.find(v, text);
    }

    /**
     * Searches only the most recent dialog's window. If no view there has the given text, the
     * result is null, which the info-dialog check relies on.
     */
    private Button shownButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return button(d.getWindow().getDecorView(), text);
    }

    @Test
    public void commitLeavesClosingToTheHandlerAndCancelCloses() {
        mDialog.showPrompt(act, cbk, 300, "Delete?");
        assertTrue(mDialog.isShowing());
        shownButton("OK").performClick();
        assertEquals("commit 300", calls.get(0));
        // The prompt is still showing after OK, so closing after a commit is the handler's job.
        assertTrue(mDialog.isShowing());

        mDialog.showPrompt3(act, cbk, 111, "Format?", "Format");
        shownButton("Cancel").performClick();
        assertEquals("cancel 111", calls.get(1));
        assertFalse(mDialog.isShowing());

        // The info dialog's one OK closes by itself: id 112 has no commit handler.
        mDialog.showPrompt4(act, cbk, 112, "Unlock first");
        assertNull(shownButton("Cancel"));
        shownButton("OK").performClick();
        assertFalse(mDialog.isShowing());
        // Three entries: commit 300, cancel 111, and one more recorded when the info dialog's OK
        // was pressed.
        assertEquals(3, calls.size());
    }

    @Test
    public void loadClosesItselfAndReportsTheTimeout() {
        mDialog.showLoad(act, cbk, 107, 2000, "Setting…");
        // With a 2000 ms timeout, 1990 ms is just short of it and 20 more (2010 in total) is just
        // past it. So the timeout fires exactly once and only in the second step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertTrue(mDialog.isShowing());
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(mDialog.isShowing());
        assertEquals("[timeout 107]", calls.toString());
    }

    @Test
    public void aShowFromAnotherThreadReplacesTheOpenLoadAndItsTimer() throws Exception {
        mDialog.showLoad(act, cbk, 113, 1000, null);
        // join guarantees the other thread has issued the show before the looper is advanced, so
        // the replacement is queued before the load's 1000 ms timer could fire.
        Thread t = new Thread(() -> mDialog.showSelBtn(act, cbk, 101, "Open Wi-Fi?"));
        t.start();
        t.join();
        // 5000 ms is well past the old 1000 ms timeout. An empty call list proves the replaced
        // load's timer no longer reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(mDialog.isShowing());
        assertTrue(calls.isEmpty());
        shownButton("OK").performClick();
        assertEquals("[commit 101]", calls.toString());
    }
}
