/*
 * Drives the album chooser ActAlbumSel. The AlbumFromAct extra passed by open decides how the
 * screen is left. The photo and video buttons start ActAlbum with AlbumTypeKey 0 or 1. The drone
 * connection made by Host.connect is either dropped or kept once the screen is destroyed. The card
 * buttons must appear after the connected drone reports a card.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixviVan.lgPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The album chooser opens the photo or video album and, on leaving, keeps or drops the drone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActAlbumSelTest {
    /**
     * Builds the chooser up to resumed, with fromAct in the extras under AlbumFromAct; the tests
     * use 0 and 1.
     */
    private static ActivityController<ActAlbumSel> open(int fromAct) {
        Bundle b = new Bundle();
        b.putInt("AlbumFromAct", fromAct);
        return Robolectric.buildActivity(ActAlbumSel.class, new Intent().putExtras(b)).setup();
    }

    @Test
    public void photosAndVideosOpenTheAlbumAndHomeDisconnects() {
        Host.prepareMedia();
        lgPro pro = Host.connect();
        ActivityController<ActAlbumSel> screen = open(0);
        ShadowActivity sel = shadowOf(screen.get());

        screen.get().findViewById(R.id.ActAlbumSelLcPicBtn).performClick();
        Intent pic = sel.getNextStartedActivity();
        assertEquals(ActAlbum.class.getName(), pic.getComponent().getClassName());
        assertEquals(0, pic.getIntExtra("AlbumTypeKey", -1));
        screen.get().findViewById(R.id.ActAlbumSelLcRecBtn).performClick();
        assertEquals(1, sel.getNextStartedActivity().getIntExtra("AlbumTypeKey", -1));

        // Opened with AlbumFromAct 0, Back finishes with result code 1, and after destroy the
        // connection state must fall to 0.
        screen.get().findViewById(R.id.ActAlbumSelBackBtn).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals(1, sel.getResultCode());
        screen.pause().stop().destroy();
        assertTrue(Host.runUntil(() -> pro.CntState() == 0));
    }

    @Test
    public void returnToTheFlightScreenKeepsTheDrone() {
        Host.prepareMedia();
        lgPro pro = Host.connect();
        ActivityController<ActAlbumSel> screen = open(1);
        // Opened with AlbumFromAct 1, Return finishes with result code 0, and 300 ms after destroy
        // the connection state is still 5.
        screen.get().findViewById(R.id.ActAlbumSelReturnBtn).performClick();
        assertEquals(0, shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy();
        Host.run(300);
        assertEquals(5, pro.CntState());
    }

    @Test
    public void theCardButtonsShowWhenTheDroneHasACard() {
        Host.prepareMedia();
        Host.connect();
        ActivityController<ActAlbumSel> screen = open(1);
        View sdPic = screen.get().findViewById(R.id.ActAlbumSelSdPicBtn);
        // The card buttons can only show after the drone answers, so visibility is polled instead
        // of read once.
        assertTrue(Host.runUntil(() -> sdPic.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ActAlbumSelSdRecBtn).getVisibility());
        screen.pause().stop().destroy();
    }
}
