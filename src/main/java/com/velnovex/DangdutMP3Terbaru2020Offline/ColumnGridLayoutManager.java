package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Adjusts the span count so that item width comes close to the design width divided by the initial
 * span count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

  /** Reference to the RecyclerView this layout manager is bound to */
  protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

  /** Span count */
  protected int spanCount;

  /**
   * Constructor
   *
   * @param initialSpanCount - The initial span count
   * @param context - The {@link Context}
   * @see GridLayoutManager#GridLayoutManager(Context, int)
   */
 public ColumnGridLayoutManager(Context context, int initialSpanCount) {
    super(context, initialSpanCount);
  }

  /**
   * The argument is the starting span count. It is returned unchanged when no view is bound, the
   * view has no width yet, or auto columns are off. It must be positive, because both divisions
   * below use it.
   */
  protected final int computeSpanCount(int initialSpanCount) {
    // Reference RecyclerView
    RecyclerView recyclerView = recyclerRef.get();
    if (recyclerView == null) {
      return initialSpanCount;
    }

    // If width is 0 we wait for layout to complete calling this method again
    if ( recyclerView.getWidth() == 0 ) {
      // The width is 0 before the first layout. The listener recomputes once and then removes
      // itself.
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
      return initialSpanCount;
    }

    // Grab context
    Context context = recyclerView.getContext();

    // Set default columns to user's design
    // if they didn't opt to auto-size them.
    if ( ! DisplayConfig.isAutoColumnsEnabled(context) ) {
      return initialSpanCount;
    }

    // Grab available width
    int availableWidth = recyclerView.getWidth();
    // Grab ideal item size in order to compute possible spans
    int idealSize = DisplayConfig.getDesignWidth(context) / initialSpanCount;
    // Init variables to track best results
    int bestSpanCount = initialSpanCount, bestFit = Integer.MAX_VALUE, previousSize = Integer.MAX_VALUE;

    // Loop through increasing possible span counts
    for (int i = 0, span = initialSpanCount; i < 9; i++, span = initialSpanCount + i) {
      // Calculate how far we are from ideal with this span and
      // compare it to our current the best to know how fit is
      int spanItemSize = availableWidth / span;
      int spanDeviation = Math.abs(spanItemSize - idealSize);
      // Set current best fit
      if (spanDeviation < bestFit) {
        bestFit = spanDeviation;
        bestSpanCount = span;
      } else if (spanDeviation > previousSize) {
        // Since sizes are deviating from ideal we can conclude
        // current best is the best fit since deviation will rise from here
        break;
      }

      // Grab previous size deviation for reference
      previousSize = spanDeviation;
    }

    return bestSpanCount;
  }

  @Override
  public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);
    // Bind to recyclerView
    recyclerRef = new WeakReference<>(view);
    // Update span count
    setSpanCount(computeSpanCount(spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    // Unbind from recyclerView
    recyclerRef = new WeakReference<>(null);
  }


  @Override public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    // Only the first, initial span count is kept, so that every recomputation starts from it.
    if (this.spanCount == 0) {
      this.spanCount = spanCount;
    }
  }


  /**
   * This is a listener that is notified when global layout was composed. This is useful
   * to find out right size available so we can properly determine our display span count.
   */
  protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public ColumnLayoutListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override public final void onGlobalLayout() {
      //noinspection deprecation
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
      layoutManager.setSpanCount(computeSpanCount(spanCount));
    }

  }
}
