/*
 * Drives the flight screen's settings panel under Robolectric in a landscape configuration and
 * checks what each choice changes outside the panel. The control source shows or hides the
 * on-screen sticks and is saved under ActSet.eCtrlKey. The resolution list saves its pick under
 * ActSet.eRSKey and sets the size of a photo the phone takes when the drone reports no card. The
 * flight log button starts ActFlyLog. Each test opens the screen through Pilot.screen() and then
 * the panel through openSettings, and tearDown calls Pilot.done() after every test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cybeRel.lgUtil;
import com.elveNia.lxHTextBtn;
import com.ixviVan.lgPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** The flight screen's settings panel (ActSet): control source, aerial, resolution, flight log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActSetTest {
    /**
     * The application context, used to read saved settings through lgUtil.getDataInLocal and to
     * find the files folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Pilot.done();
    }

    /**
     * Opens the flight screen and clicks its drone settings button, asserting the panel is shown
     * so each test starts with it open.
     */
    private static ActivityController<ActStPlay> openSettings() {
        ActivityController<ActStPlay> screen = Pilot.screen();
        screen.get().findViewById(R.id.ActStPlayDroneSetBtn).performClick();
        assertTrue(screen.get().findViewById(R.id.ActSetlayout).isShown());
        return screen;
    }

    /**
     * The option id is looked up inside the selector's own subtree, so the shared ids lxSelBtnSel1
     * and lxSelBtnSel2 reach the intended selector.
     */
    private static void choose(ActStPlay a, int selBtn, int sel) {
        a.findViewById(selBtn).findViewById(sel).performClick();
    }

    @Test
    public void controlSourceShowsTheSticksForAppAndAerialHidesTheGpsText() {
        ActivityController<ActStPlay> screen = openSettings();
        ActStPlay a = screen.get();
        View sticks = a.findViewById(R.id.ActStPlayHraeView), back = a.findViewById(R.id.ActSetBackBtn);
        assertFalse(sticks.isShown());                                      // remote controller

        // The second option is app control; the sticks only count as shown once the panel is
        // closed by the back button.
        choose(a, R.id.ActSetCtrlBtn, R.id.lxSelBtnSel2);
        back.performClick();
        assertFalse(a.findViewById(R.id.ActSetlayout).isShown());
        assertTrue(sticks.isShown());
        // Read with a default of 0, so a result of 2 proves the choice was saved rather than
        // defaulted.
        assertEquals(2, lgUtil.getDataInLocal(app, ActSet.eCtrlKey, 0));

        // Reopens the panel, returns to the first control option (sticks hidden again) and picks
        // the second caption option.
        a.findViewById(R.id.ActStPlayDroneSetBtn).performClick();
        choose(a, R.id.ActSetCtrlBtn, R.id.lxSelBtnSel1);
        choose(a, R.id.ActSetCaptionBtn, R.id.lxSelBtnSel2);
        back.performClick();
        assertFalse(sticks.isShown());
        // The GPS text is only checked after a pause and resume of the screen.
        screen.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.ActStPlayGpsTx).getVisibility());
    }

    @Test
    public void theChosenResolutionIsTheSizeOfPhonePhotos() {
        // Points the card folder at a missing directory under the files folder, which is how the
        // camera tests open the screen without a card.
        System.setProperty("drone.sdcard", new File(app.getFilesDir(), "no_card").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lgPro pro = Host.connect();
        ActivityController<ActStPlay> screen = openSettings();
        ActStPlay a = screen.get();
        lxHTextBtn res = a.findViewById(R.id.ActSetResolutionBtn);
        ListView list = a.findViewById(R.id.ActSetVideoList);
        assertEquals("1440", res.GetText());
        res.findViewById(R.id.lxHTextBtn_mainView).performClick();
        // 100 ms lets the resolution list appear before it is checked.
        Host.run(100);
        assertTrue(list.isShown());
        // The first row is 480, which replaces the default 1440 in the button and in the saved
        // setting.
        list.getChildAt(0).performClick();
        assertFalse(list.isShown());
        assertEquals("480", res.GetText());
        assertEquals(480, lgUtil.getDataInLocal(app, ActSet.eRSKey, 0));
        a.findViewById(R.id.ActSetBackBtn).performClick();

        // The phone builds its photo from the stream, so at least one frame must have arrived
        // before the shutter is pressed.
        assertTrue(Host.runUntil(() -> pro.lastFrame != null));
        a.findViewById(R.id.ActStPlayRecPhotoBtn).performClick();            // no card: the phone takes it
        File pictures = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(Host.runUntil(() -> pictures.list() != null && pictures.list().length == 1));
        // With inJustDecodeBounds only the image's size is read, which is all the test compares.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictures.listFiles()[0].getPath(), o);
        // The 480 setting gives 640×480, where the default 1440 gives 2560×1440 in the camera
        // tests.
        assertEquals(640, o.outWidth);
        assertEquals(480, o.outHeight);
    }

    @Test
    public void flightLogButtonOpensTheFlightLog() {
        ActivityController<ActStPlay> screen = openSettings();
        // As with the resolution button, the click goes to the lxHTextBtn_mainView child.
        screen.get().findViewById(R.id.ActSetLogGoBtn).findViewById(R.id.lxHTextBtn_mainView).performClick();
        // Robolectric records started intents instead of launching them, so the next one names the
        // activity that was asked for.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ActFlyLog.class.getName(), started.getComponent().getClassName());
    }
}
