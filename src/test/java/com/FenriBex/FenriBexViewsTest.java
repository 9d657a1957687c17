/*
 * Three Robolectric tests, each checking one view through what it sets on its children or reports
 * to a listener. The layout tests place the view in a throwaway FrameLayout and read child margins
 * by resource id. The video test runs a real activity and advances the main looper to collect
 * player callbacks in order.
 */
package com.FenriBex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.Host;
import com.symax30.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The radar, icon-with-label and video views on their own, laid out as their screens do. */
@RunWith(RobolectricTestRunner.class)
public class FenriBexViewsTest {
    /**
     * Casts the child's layout params; a child whose params are not margin params would throw
     * ClassCastException.
     */
    private static ViewGroup.MarginLayoutParams at(FrameLayout parent, int id) {
        return (ViewGroup.MarginLayoutParams) parent.findViewById(id).getLayoutParams();
    }

    /** The view in a parent at 200 x 100 px, as its screen sizes it. */
    private static <V extends View> V sized(V view) {
        // The view joins a parent first, so FrameLayout params suit it, and gets a 200 x 100 px
        // size before the test calls its setters.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        return view;
    }

    @Test
    public void radarDrawsAHeadingOver180WhereTheSameAngleBelowZeroGoes() {
        lgYawTrackView radar = sized(new lgYawTrackView(RuntimeEnvironment.getApplication()));
        radar.setPYaw(-90);
        int x = at(radar, R.id.lgYawTrackYawImg).leftMargin, y = at(radar, R.id.lgYawTrackYawImg).topMargin;
        // -90 and 270 are the same heading, so the yaw marker must stay at the same margins.
        radar.setPYaw(270);
        assertEquals(x, at(radar, R.id.lgYawTrackYawImg).leftMargin);
        assertEquals(y, at(radar, R.id.lgYawTrackYawImg).topMargin);
    }

    @Test
    public void iconWithLabelIsLaidOutAgainWhenSetAfterItsSize() {
        lxTextImg img = sized(new lxTextImg(RuntimeEnvironment.getApplication()));
        // The size is set before Set runs, so Set itself has to place the icon and label.
        img.Set("GPS", Color.WHITE, R.mipmap.nor_gps);            // the icon 0.7 of its 100 px left of the centre
        assertEquals(30, at(img, R.id.lxHTextBtn_img).leftMargin);
        TextView tx = img.findViewById(R.id.lxHTextBtn_text);
        assertEquals(28f, tx.getTextSize(), 0.01f);
        assertEquals(130, tx.getPaddingLeft());
        img.Set(R.mipmap.nor_gps);                                  // no label: the icon centred
        assertEquals(50, at(img, R.id.lxHTextBtn_img).leftMargin);
    }

    @Test
    public void videoViewFromTheFourArgumentConstructorPlaysAndReportsSeekAndEnd() {
        Host.prepareMedia();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set through the four-argument constructor.
        IjkVideoView v = new IjkVideoView(a, null, 0, 0);
        a.setContentView(v);
        List<String> heard = new ArrayList<>();
        v.setListener(new IjkVideoView.VideoPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                heard.add("end");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                heard.add("error");
                return false;
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                heard.add("seek");
            }
        });
        v.setPath("/sdcard/v.mp4");
        Host.createSurface((SurfaceView) v.getChildAt(0));
        // Idling runs the posted preparation, so onPrepared starts playback before the seek.
        shadowOf(Looper.getMainLooper()).idle();
        v.seekTo(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one simulated second, the callbacks heard must be exactly the seek and then the
        // end, with no error.
        assertEquals(List.of("seek", "end"), heard);
    }
}
