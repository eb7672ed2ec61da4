/*
 * Reads a view resource id from a styled attribute at construction and resolves it to a descendant
 * ListView or RecyclerView once inflation finishes. From then on canChildScrollUp answers from
 * that view's scroll position, and falls back to the parent behaviour when nothing was resolved.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import co.dorsania.patientio.R;

/**
 * A SwipeRefreshLayout that decides whether its child can scroll up by looking at a watched
 * ListView or RecyclerView, given by a styled attribute, instead of only its direct child.
 */
public class SwipeRefreshLayoutScrollableWatcher extends SwipeRefreshLayout {
  /** The resource id of the scrollable view to watch; reset to -1 once the view is found. */
  private int mWatchScrollableViewRes = -1;
  /**
   * At most one of these two is non-null at a time, because each watch overload sets one and
   * clears the other.
   */
  private ListView mWatchListView;
  private RecyclerView mWatchRecyclerView;

  public SwipeRefreshLayoutScrollableWatcher(Context context) {
    super(context);
    init(context, null);
  }

  public SwipeRefreshLayoutScrollableWatcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * The lookup only runs when inflated from XML, so the one-argument constructor leaves the id at
   * -1. Index 0 is the first attribute of the styleable, and the TypedArray is recycled even if
   * reading it throws.
   */
  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayoutScrollableWatcher, 0, 0);
      try {
        if (ta.hasValue(0)) {
          mWatchScrollableViewRes = ta.getResourceId(0, -1);
        }
      } finally {
        ta.recycle();
      }
    }
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    // This runs here and not in init because descendants only exist after inflation finishes. A
    // value of -1 means there was no attribute or the view was already resolved, and a found view
    // of any other type is ignored with its id left set.
    if (mWatchScrollableViewRes >= 0) {
      View watchView = findViewById(mWatchScrollableViewRes);
      if (watchView != null) {
        if (watchView instanceof ListView) {
          watch((ListView)watchView);
        } else if (watchView instanceof RecyclerView) {
          watch((RecyclerView)watchView);
        }
      }
    }
  }

  private void watch(ListView listView) {
    mWatchListView = listView;
    mWatchRecyclerView = null;
    mWatchScrollableViewRes = -1;
  }

  private void watch(RecyclerView recyclerView) {
    mWatchRecyclerView = recyclerView;
    mWatchListView = null;
    mWatchScrollableViewRes = -1;
  }

  @Override
  public boolean canChildScrollUp() {
    if (mWatchListView != null) {
      // A list at position 0 whose first row is offset, for example with a top of -12 pixels,
      // still counts as able to scroll up. Otherwise the check falls through to the parent.
      if (mWatchListView.getFirstVisiblePosition() > 0 || mWatchListView.getChildCount() > 0 && Math.abs(mWatchListView.getChildAt(0).getTop()) > 0) {
        return true;
      }
    } else if (mWatchRecyclerView != null) {
      // An empty RecyclerView reports false so the refresh gesture can start, and direction -1
      // asks about scrolling toward the top.
      return mWatchRecyclerView.getChildCount() > 0 ? mWatchRecyclerView.canScrollVertically(-1) : false;
    }

    return super.canChildScrollUp();
  }
}
