/*
 * Checks that ColumnGridLayoutManager starts with the span count it was built with, then changes
 * that count to suit the measured width once the RecyclerView is laid out. The new count must
 * survive the view being detached and attached again.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

  /** 1080 px wide at mdpi: design_width 360 px over grid_columns 2 asks for 180 px items, so 6 spans. */
  @Test
  @Config(qualifiers = "w1080dp-h1920dp-mdpi")
  public void settlesOnSpanCountNearestDesignItemWidthOnceLaidOutAndKeepsItWhenAttachedAgain() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RecyclerView view = new RecyclerView(activity);
    ColumnGridLayoutManager manager =
        new ColumnGridLayoutManager(activity, activity.getResources().getInteger(R.integer.grid_columns));
    view.setLayoutManager(manager);
    activity.setContentView(view);
    // Before any layout pass, the count is still the grid_columns value passed in.
    assertEquals(2, manager.getSpanCount());

    // Idling the main looper runs the layout pass that measures the view.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1080, view.getWidth());
    assertEquals(6, manager.getSpanCount());

    // Swapping the content view detaches the RecyclerView; attaching it again must not reset the
    // count from 6 to its built value.
    activity.setContentView(new View(activity));
    activity.setContentView(view);
    assertEquals(6, manager.getSpanCount());
  }
}
