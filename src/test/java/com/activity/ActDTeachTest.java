/*
 * Drives the help hub ActDTeach. Choosing a language stores it through lgLocal and recreates the
 * hub; the guides and ActMain then load texts, images and voice clips of that language. Choosing a
 * country in the band list stores its index under Channel and sends a Wi-Fi channel to the drone
 * only while connected. On the first connection, the country taken from lxGps is chosen once.
 * droneChannel reads the channel back from lgPro after a fresh config request.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeNor.lxGps;
import com.cybeRel.lgUtil;
import com.cybeRel.lgLocal;
import com.elveNia.lxHTextBtn;
import com.ixviVan.lgPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The help hub: language, Wi-Fi band (sent to the drone) and the buttons to the guides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActDTeachTest {
    private static void tap(lxHTextBtn btn) {
        btn.findViewById(R.id.lxHTextBtn_mainView).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a language in the hub's list (0 中文, 1 English, 2 Deutsch); the hub is recreated. */
    private static void chooseLanguage(ActDTeach hub, int position) {
        tap(hub.findViewById(R.id.ActDTeachLanguageBtn));
        ListView list = hub.findViewById(R.id.chooselanguage);
        assertTrue(list.isShown());
        // performItemClick needs the row's view, so the list's own adapter makes one for that
        // position. The 100 ms afterwards lets the recreation run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.run(100);
    }

    /** The channel the drone keeps, read back through lgPro as the app parses it. */
    private static int droneChannel(lgPro pro) {
        Object cfg = ReflectionHelpers.getField(pro, "mWFCfig");
        // Resetting the cached channel to 0 means a nonzero value can only come from the reply to
        // GetCfg. If no reply comes in time, the wait's result is ignored and 0 is returned.
        ReflectionHelpers.setField(cfg, "WFChannel", 0);
        pro.GetCfg(lgPro.lgWiFi.getKId());
        Host.runUntil(() -> (int) ReflectionHelpers.getField(cfg, "WFChannel") != 0);
        return ReflectionHelpers.getField(cfg, "WFChannel");
    }

    @Test
    public void aChosenLanguageIsStoredAndTheTextsGuidesAndVoiceClipsFollowIt() {
        Host.prepareMedia();
        ActivityController<ActDTeach> screen = Robolectric.buildActivity(ActDTeach.class).setup();
        ActDTeach old = screen.get();
        chooseLanguage(old, 2);

        assertEquals("de", lgLocal.getLanguage(old));
        // The controller now holds the recreated hub, a new instance showing German texts.
        ActDTeach now = screen.get();
        assertNotSame(old, now);
        assertEquals("Deutsch", ((lxHTextBtn) now.findViewById(R.id.ActDTeachLanguageBtn)).GetText());
        assertEquals("Hilfe", text(now, R.id.ActDTeachTitle));
        assertEquals("Sprache", text(now, R.id.ActDTeachLanguageTx));
        assertEquals("Fluganleitung", ((lxHTextBtn) now.findViewById(R.id.ActDTeachStPlayDoc)).GetText());

        tap(now.findViewById(R.id.ActDTeachStPlayDoc));
        Intent guide = shadowOf(now).getNextStartedActivity();
        ActStPlayDoc doc = Robolectric.buildActivity(ActStPlayDoc.class, guide).setup().get();
        assertEquals(R.mipmap.main_cbg1_de,
                shadowOf(doc.findViewById(R.id.ActStPlayDocDocImg).getBackground()).getCreatedFromResId());

        // the voice players ActMain makes take the clips of the chosen (not Chinese) language
        ActMain.GPSweakPalyer = null;
        ActMain.BackHomePlayer = null;
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
        assertTrue(Host.runUntil(() -> ActMain.GPSweakPalyer != null && ActMain.BackHomePlayer != null));
        assertEquals(R.raw.gpsweaken, shadowOf(ActMain.GPSweakPalyer).getSourceResId());
        assertEquals(R.raw.backhomeen, shadowOf(ActMain.BackHomePlayer).getSourceResId());
        assertEquals("Hilfe", text(main.get(), R.id.ActMainDronTeachBtn));
        assertEquals("Zustimmen", text(main.get(), R.id.sure));
        main.pause().stop().destroy();

        // Chinese is chosen on the recreated hub, so screen.get() holds yet another hub, and an
        // ActMain built afterwards shows Chinese texts.
        chooseLanguage(now, 0);
        assertEquals("zh", lgLocal.getLanguage(now));
        assertEquals("帮助", text(screen.get(), R.id.ActDTeachTitle));
        assertEquals("飞行指南", ((lxHTextBtn) screen.get().findViewById(R.id.ActDTeachStPlayDoc)).GetText());
        main = Robolectric.buildActivity(ActMain.class).setup();
        assertEquals("开始", text(main.get(), R.id.ActMainStartTx));
        assertEquals("相册", text(main.get(), R.id.ActMainAlbumBtn));
        main.pause().stop().destroy();
    }

    @Test
    public void aPickedCountrySendsItsChannelToTheDroneOnlyWhenConnected() {
        Host.prepareMedia();
        ActDTeach a = Robolectric.buildActivity(ActDTeach.class).setup().get();
        lgPro pro = Host.connect();
        TextView band = a.findViewById(R.id.ActDTeachBandBtn);
        RecyclerView list = a.findViewById(R.id.ActDTeachBandList);
        band.performClick();
        Host.run(100);
        // Row 3 is United Kingdom. Clicking it closes the list, shows the name and stores 3 under
        // Channel, and the drone then reports channel 36.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals(View.GONE, list.getVisibility());
        assertEquals("United Kingdom", band.getText().toString());
        assertEquals(3, lgUtil.getDataInLocal(a, "Channel", 0));
        assertEquals(36, droneChannel(pro));

        // After disconnecting, picking row 1 changes nothing: the shown country and the stored
        // index stay those of United Kingdom.
        pro.DisConnect();
        Host.runUntil(() -> pro.CntState() != 5);
        band.performClick();
        Host.run(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("United Kingdom", band.getText().toString());
        assertEquals(3, lgUtil.getDataInLocal(a, "Channel", 0));
    }

    @Test
    public void onTheFirstConnectionTheChannelOfThePhonesCountryIsChosenOnce() {
        Host.prepareMedia();
        lxGps area = new lxGps();
        area.init(org.robolectric.RuntimeEnvironment.getApplication());
        // The phone's area is Germany before connecting, so the hub shows Germany, stores 4, sends
        // channel 36 and turns FirstLoadAPP false.
        area.update(new lxGps.Area("Germany", "Berlin"));
        lgPro pro = Host.connect();
        ActDTeach a = Robolectric.buildActivity(ActDTeach.class).setup().get();

        assertEquals("Germany", ((TextView) a.findViewById(R.id.ActDTeachBandBtn)).getText().toString());
        assertEquals(4, lgUtil.getDataInLocal(a, "Channel", 0));
        assertEquals(36, droneChannel(pro));
        assertEquals(false, lgUtil.getDataInLocal(a, "FirstLoadAPP", true));

        // a later choice of the user's stays when the hub opens again
        a.findViewById(R.id.ActDTeachBandBtn).performClick();
        Host.run(100);
        ((RecyclerView) a.findViewById(R.id.ActDTeachBandList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActDTeach again = Robolectric.buildActivity(ActDTeach.class).setup().get();
        assertEquals("China", ((TextView) again.findViewById(R.id.ActDTeachBandBtn)).getText().toString());
        assertEquals(149, droneChannel(pro));
    }

    @Test
    public void theButtonsOpenTheGuidesAndTheVersionScreen() {
        Host.prepareMedia();
        ActDTeach a = Robolectric.buildActivity(ActDTeach.class).setup().get();
        // btns[i] must open opens[i]; each tap's started intent is taken off the queue in turn.
        int[] btns = {R.id.ActDTeachStPlayDoc, R.id.ActDTeachCtrlDoc, R.id.ActDTeachAPPUpgrade};
        Class<?>[] opens = {ActStPlayDoc.class, ActRemoteDoc.class, ActUpdateApp.class};
        for (int i = 0; i < btns.length; i++) {
            tap(a.findViewById(btns[i]));
            assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The band guide button is hidden on this hub.
        assertEquals(View.GONE, a.findViewById(R.id.ActDTeachBandDoc).getVisibility());
    }
}
