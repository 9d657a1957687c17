/*
 * Tests the full-screen viewer ActPhoto in a landscape configuration by launching it with an
 * intent that carries a list of file paths and the current one. Small JPEGs are written to the
 * app's external Pictures folder. The tests then swipe the pager, tap pages and press the delete,
 * info, share and play buttons. They check the title, the files on disk, popups, toasts, the
 * result intent and started activities. The https handler installed for the JVM answers according
 * to the online flag, so sharing is tested both offline and online.
 */
package com.torsavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.ActAlbumTest;
import com.activity.ActPlayer;
import com.activity.Host;
import com.cybeRel.lxWiFiUtil;
import com.symax30.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import javax.imageio.ImageIO;

/** The full-screen viewer: swipe, delete, file info, share and play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class ActPhotoTest {
    /** Whether the test's network answers; https goes nowhere else, so no test reaches the internet. */
    private static volatile boolean online = false;

    /**
     * The factory can be set only once per JVM. It returns null for every protocol but https, so
     * those keep their default handlers.
     */
    @BeforeClass
    public static void network() {
        try {
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            // Offline, each https read waits 20 ms and then fails, as an
                            // unreachable host would; online, it returns an empty stream.
                            if (!online) {
                                try {
                                    Thread.sleep(20);       // a lookup that fails
                                } catch (InterruptedException ignored) {
                                }
                                throw new IOException("no network");
                            }
                            return new ByteArrayInputStream(new byte[0]);
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // another test class of this JVM set it
        }
    }

    /**
     * A new test object per test resolves this afresh; the JPEGs and the info text's folder both
     * use it.
     */
    private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");

    /**
     * Writes a blank 64x48 RGB JPEG. The size is what the info test later expects in the popup
     * text.
     */
    private File jpeg(String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /**
     * Set by open(); close() relies on it, so every test must call open().
     */
    private ActivityController<ActPhoto> screen;

    /** Pausing ends the screen's network thread. */
    @After
    public void close() {
        // Pausing ends the network thread. Resetting online and Haveshare makes the next test
        // start offline and unshared, since both are static.
        screen.pause().stop().destroy();
        online = false;
        lxWiFiUtil.Haveshare = false;
    }

    private ActPhoto open(String cur, File... files) {
        Host.prepareMedia();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        // The current item is passed as a path; it must be one of the listed paths.
        Intent it = new Intent().putExtra(ActPhoto.ePathListKey, paths).putExtra(ActPhoto.eCurSelItem, cur);
        // setup() takes the screen through create, start and resume, so its network thread is
        // already started.
        screen = Robolectric.buildActivity(ActPhoto.class, it).setup();
        ActPhoto p = screen.get();
        Host.run(100);
        return p;
    }

    private static String title(ActPhoto p) {
        return ((TextView) p.findViewById(R.id.ActPhotoTitleText)).getText().toString();
    }

    /** The page of the pager that shows path. */
    private static View page(ActPhoto p, String path) {
        lgPicViewPager pager = p.findViewById(R.id.ActPhotoViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (path.equals(((View) v.getTag()).getTag())) return v;
        }
        return null;
    }

    /**
     * Ten moves at 10 ms steps. For 600 to 100, x goes 550, 500, … 100, with the up at 110 ms, a
     * quick swipe to the left. The events are not recycled.
     */
    private static void drag(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 150, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 150, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 150, 0));
    }

    @Test
    public void swipesWithTheIndexInTheTitleAndATapTogglesTheBar() throws Exception {
        File a = jpeg("a.jpg"), b = jpeg("b.jpg"), c = jpeg("c.jpg");
        ActPhoto p = open(b.getPath(), a, b, c);
        assertEquals("2/3", title(p));
        // Starting on "2/3", dragging right to left moves on to the third image.
        drag(p.findViewById(R.id.ActPhotoViewPager), 600, 100);
        Host.run(500);
        assertEquals("3/3", title(p));

        View top = p.findViewById(R.id.ActPhotoTopView);
        // The tap goes to the page's image view; the first tap hides the top bar and the second
        // shows it again.
        page(p, c.getPath()).findViewById(R.id.PhotoViewImgView).performClick();
        assertEquals(View.GONE, top.getVisibility());
        page(p, c.getPath()).findViewById(R.id.PhotoViewImgView).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndReturnsItsPath() throws Exception {
        File a = jpeg("a.jpg"), b = jpeg("b.jpg"), c = jpeg("c.jpg");
        ActPhoto p = open(b.getPath(), a, b, c);
        p.findViewById(R.id.ActPhotoDelBtn).performClick();
        // The delete asks for confirmation first. ActAlbumTest.commit confirms the dialog whose
        // message is the delete prompt.
        ActAlbumTest.commit(p.getString(R.string.lgDPrompt_MakeSureDelFile));
        assertFalse(b.exists());
        // With b gone, two images remain and the viewer stands on the second of them.
        assertEquals("2/2", title(p));

        p.findViewById(R.id.ActPhotoReturnBtn).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The caller learns which files vanished through the DelPaths extra, here only b's path.
        assertArrayEquals(new String[]{b.getPath()}, shadowOf(p).getResultIntent().getStringArrayExtra("DelPaths"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void infoShowsNameSizeAndFolder() throws Exception {
        File a = jpeg("a.jpg");
        ActPhoto p = open(a.getPath(), a);
        p.findViewById(R.id.ActPhotoFileInFoBtn).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        // The popup's content is a ViewGroup whose first child is the TextView holding the name,
        // the size and the folder.
        String info = ((TextView) ((android.view.ViewGroup) w.getContentView()).getChildAt(0)).getText().toString();
        assertTrue(info, info.contains("a.jpg") && info.contains("64x48") && info.contains(dir.getPath()));
    }

    @Test
    public void sharesThroughTheFileProviderOnlyWhenOnline() throws Exception {
        File a = jpeg("a.jpg");
        ActPhoto p = open(a.getPath(), a);
        // Gives the screen's network thread time to make its first failing lookup before share is
        // pressed.
        Host.run(200);
        Host.resetFileProvider();
        p.findViewById(R.id.ActPhotoShareBtn).performClick();
        // Offline, share only shows a toast with the expected text and starts nothing.
        assertTrue(ShadowToast.showedToast("请切换有效网络"));
        assertEquals(null, shadowOf(p).getNextStartedActivity());

        online = true;
        // Haveshare turns true only after the network thread reaches the now-answering https
        // handler.
        assertTrue(Host.runUntil(() -> lxWiFiUtil.Haveshare));
        p.findViewById(R.id.ActPhotoShareBtn).performClick();
        // The started activity is a chooser; the real send intent is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mydomain.fileproviders", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));
    }

    @Test
    public void pauseAndResumeLeaveOneNetworkThread() throws Exception {
        File a = jpeg("a.jpg");
        open(a.getPath(), a);
        screen.pause().resume();
        Host.run(200);
        // Counts live threads of ActPhoto's nested MyThread class across the JVM. A pause followed
        // by a resume must not leave a second thread running.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals(ActPhoto.class.getName() + "$MyThread")).count());
    }

    @Test
    public void thePlayButtonOfAVideoOpensThePlayer() throws Exception {
        // A ".pic" JPEG next to the video is written first, so the video page has an image to
        // show.
        jpeg("v.mp4.pic");
        // The video itself is written by ActAlbumTest.write into the same folder.
        File v = ActAlbumTest.write(dir, "v.mp4", 100);
        ActPhoto p = open(v.getPath(), v);
        View play = page(p, v.getPath()).findViewById(R.id.PhotoViewVideoBtn);
        // Only a video page shows the play button.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent it = shadowOf(p).getNextStartedActivity();
        assertEquals(ActPlayer.class.getName(), it.getComponent().getClassName());
        assertEquals(v.getPath(), it.getStringExtra(ActPlayer.PLAY_PATH_KEY));
    }
}
