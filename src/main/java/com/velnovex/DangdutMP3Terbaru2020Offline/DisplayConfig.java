package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Context;

/**
 * Grid settings from the app's resources, read by ColumnGridLayoutManager.
 */
final class DisplayConfig {

  private DisplayConfig() {
  }

  /** Whether the grid may change its span count to fit the screen width. */
  static boolean isAutoColumnsEnabled(Context context) {
    return context.getResources().getBoolean(R.bool.auto_columns);
  }

  /** The width, in pixels, that the initial span count was designed for. */
  static int getDesignWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.design_width);
  }
}
