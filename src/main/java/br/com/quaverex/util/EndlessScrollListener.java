/*
 * Requests following pages for a list from AbsListView scroll events. It watches the list's
 * adapter, row count and visible range, and keeps the page number, the row count when the last
 * request was made and a loading flag. Those decide when handler.load is called again.
 */
package br.com.quaverex.util;

import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Asks its handler for the next page when the list comes within threshold rows of its end. A page
 * is asked for once: the next one is asked for only after the list has grown. A new adapter on the
 * list means page 0 was loaded again, so the count starts over.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

	public interface EndllessScrollHandler
	{
		public void load(int page, boolean isAddingResult);
	}

	/**
	 * Rows left below the visible ones when the next page is asked for.
	 */
	private int threshold;
	private EndllessScrollHandler handler;

	private Adapter adapter = null;
	private int currentPage = 0;
	private int previousTotal = 0;
	private boolean loading = false;

	public EndlessScrollListener(int threshold, EndllessScrollHandler handler) {
		this.threshold = threshold;
		this.handler = handler;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The callers put a new adapter on the list when page 0 is (re)loaded, and add to the same
		// adapter for the pages after it.
		if (view.getAdapter() != adapter) {
			adapter = view.getAdapter();
			currentPage = 0;
			// The current count is taken as the baseline, so the rows of page 0 do not count as
			// the arrival of a requested page.
			previousTotal = totalItemCount;
			loading = false;
		}

		// Nothing is asked for before the first page has rows.
		if (totalItemCount == 0)
			return;

		// The page asked for has arrived. A page that brings no rows keeps loading set, so the
		// end of the list is not asked for again.
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}

		// Example: threshold 5, with rows 10 to 17 shown out of 20, gives 10 + 8 + 5 = 23 >= 20,
		// so page 1 is requested; the next request waits until more than 20 rows exist.
		if (!loading && (firstVisibleItem + visibleItemCount + threshold) >= totalItemCount) {
			loading = true;
			previousTotal = totalItemCount;
			currentPage++;
			// Always passes true, since this listener only asks for pages after page 0.
			handler.load(currentPage, true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
