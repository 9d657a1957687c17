/*
 * Checks the screens the help hub opens, in English unless a test sets Chinese. The quick-start
 * guide's pages wrap at both ends while the dot indicator follows. The remote guide and the band
 * doc show their content. The version screen shows its version and answers an update with a toast.
 * Images are compared by the resource id each background drawable was made from.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.cybeRel.lgLocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The guides and the version screen the help hub opens (the app's default language, English). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActDocTest {
    @Before
    public void media() {
        Host.prepareMedia();
    }

    private static int image(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theQuickStartGuidePagesWrapBothWaysWithTheDotsAndHomeReturnsOne() {
        ActStPlayDoc a = Robolectric.buildActivity(ActStPlayDoc.class).setup().get();
        View dots = a.findViewById(R.id.ActStPlayDocdotView);
        assertEquals(R.mipmap.main_cbg1_en, image(a, R.id.ActStPlayDocDocImg));
        // Back on the first page wraps to the fifth page, cbg5, with dot 4. Two Next taps then
        // wrap to the first page and on to the second, dot 1.
        a.findViewById(R.id.ActStPlayDocBackBtn).performClick();
        assertEquals(R.mipmap.main_cbg5_en, image(a, R.id.ActStPlayDocDocImg));
        // choosePosition is private to the dot view, so it is read through reflection.
        assertEquals(4, (int) ReflectionHelpers.getField(dots, "choosePosition"));
        a.findViewById(R.id.ActStPlayDocNextBtn).performClick();
        a.findViewById(R.id.ActStPlayDocNextBtn).performClick();
        assertEquals(R.mipmap.main_cbg2_en, image(a, R.id.ActStPlayDocDocImg));
        assertEquals(1, (int) ReflectionHelpers.getField(dots, "choosePosition"));

        // Return finishes the guide with result code 1.
        a.findViewById(R.id.ActStPlayDocReturnBtn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void theQuickStartGuideOpensOnTheFirstChinesePage() {
        // German's first page is read in ActDTeachTest
        lgLocal.setLanguage(RuntimeEnvironment.getApplication(), "zh");
        ActStPlayDoc zh = Robolectric.buildActivity(ActStPlayDoc.class).setup().get();
        assertEquals(R.mipmap.stplay_doc_all, image(zh, R.id.ActStPlayDocDocImg));
    }

    @Test
    public void theRemoteGuideShowsTheImageOfTheLanguage() {
        ActRemoteDoc a = Robolectric.buildActivity(ActRemoteDoc.class).setup().get();
        assertEquals(R.mipmap.rtca_cbg_en, image(a, R.id.ActRemoteDocDocImg));
        a.findViewById(R.id.ActRemoteDocBackBtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBandDocShowsItsTwoTexts() {
        ActBandDoc a = Robolectric.buildActivity(ActBandDoc.class).setup().get();
        assertTrue(Host.texts(a).contains(a.getString(R.string.doc_band_tx1)));
        assertTrue(Host.texts(a).contains(a.getString(R.string.doc_band_tx2)));
    }

    @Test
    public void theVersionScreenShowsTheVersionAndUpdateSaysItIsTheLatest() {
        ActUpdateApp a = Robolectric.buildActivity(ActUpdateApp.class).setup().get();
        // The version line is the app name, two spaces and the version text.
        assertTrue(Host.texts(a).contains(a.getString(R.string.app_name) + "  23.11.15(57)"));
        a.findViewById(R.id.ActUpdateAppUpdateBtn).performClick();
        assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
    }
}
