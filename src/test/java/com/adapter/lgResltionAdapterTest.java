/*
 * Checks that lgResltionAdapter shows each list value as a row's text and that clicking a row
 * reports its current position, also after the row view is reused for another position. The
 * constructor's 60 and 240 are not checked by any assertion here.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class lgResltionAdapterTest {
    @Test
    public void rowShowsTheNumberAndItsClickReportsThePositionEvenWhenReused() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The raw List holds Integers, so position 2 shows 1080 and position 4 shows 2160.
        List pix = new ArrayList(Arrays.asList(480, 720, 1080, 1440, 2160));
        lgResltionAdapter adapter = new lgResltionAdapter(ctx, pix, 60, 240);
        final int[] clicked = {-1};
        // The listener writes into a one-element array because a lambda can only capture an
        // effectively final local.
        adapter.setOnItemClick((view, position) -> clicked[0] = position);
        ListView list = new ListView(ctx);

        TextView row = (TextView) adapter.getView(2, null, list);
        assertEquals("1080", row.getText().toString());
        row.performClick();
        assertEquals(2, clicked[0]);

        // the same row view recycled for another position reports the new one
        row = (TextView) adapter.getView(4, row, list);
        assertEquals("2160", row.getText().toString());
        row.performClick();
        assertEquals(4, clicked[0]);
    }
}
