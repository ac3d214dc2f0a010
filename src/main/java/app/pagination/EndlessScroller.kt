/*
 * Watches a RecyclerView's scrolling and, once the last rows show, asks a LoadMoreListener for the
 * page at the current offset, appending a null footer row to the shared list meanwhile. The caller
 * replies with onLoadFinished, which moves the offset by pageSize and may stop paging, or with
 * onLoadFailed. The loading and hasMoreItems flags block new requests, and init picks the scroll
 * listener once, from the layout manager set at construction.
 */
package app.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class EndlessScroller(
    private val recyclerView: RecyclerView,
    private val list: ArrayList<Any?>
) {

    interface LoadMoreListener {
        fun onLoadMore()
        fun onLoadMoreRequested(offset: Int)
    }

    private var firstVisibleItem: Int = 0
    /**
     * With these defaults only one page loads: the first onLoadFinished computes 0 + 10 >= 1 and
     * sets hasMoreItems, which only reset clears, so call configure before the first load.
     */
    private var pageSize = 10
    private var threshold = 1
    private var lastVisibleItem: Int = 0
    private var initialCount = 0
    private val pageIncrement = 1
    private var currentCount = initialCount
    private var loading = false
    private var totalItemCount: Int = 0
    private var hasMoreItems = false
    private var loadMoreListener: LoadMoreListener? = null

    init {
        attachScrollListener()
    }

    private fun attachScrollListener() {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = layoutManager.itemCount
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Example: with 20 items, last visible position 19 gives 20 <= 20, so loading
                    // starts only when the final row shows.
                    if (currentCount < threshold && !hasMoreItems && !loading && totalItemCount <= lastVisibleItem + pageIncrement) {
                        loadMore()
                    }
                }
            })
        } else if (layoutManager is StaggeredGridLayoutManager) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // childCount counts laid-out views, not a position: 8 views, a first-span last
                    // position of 11 and 20 items give 8 + 11 + 1 >= 20, which starts a load.
                    firstVisibleItem = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    val lastPositions = layoutManager.findLastVisibleItemPositions(null)
                    if (lastPositions != null && lastPositions.size > 0) {
                        lastVisibleItem = lastPositions[0]
                    }
                    if (currentCount < threshold && !hasMoreItems && !loading &&
                        firstVisibleItem + lastVisibleItem + pageIncrement >= totalItemCount) {
                        loadMore()
                    }
                }
            })
        }
    }

    fun onBottomReached() {
        loading = true
        loadMoreListener?.onLoadMoreRequested(currentCount)
    }

    fun onLoadFinished() {
        // With pageSize 10 and threshold 25, finishes at offsets 0 and 10 give 10 and 20, so
        // paging goes on; the finish at 20 gives 30 >= 25, which sets hasMoreItems and stops
        // scroll-triggered loads.
        val evaluated = if (initialCount == 0) {
            (currentCount + pageSize) >= threshold
        } else currentCount >= threshold
        hasMoreItems = evaluated
        currentCount += pageSize
        loading = false
        loadMoreListener?.onLoadMore()
    }

    fun onLoadFailed() {
        removeLoadingFooter()
        loading = false
        loadMoreListener?.onLoadMore()
    }

    fun getOffset(): Int = currentCount

    private fun addLoadingFooter() {
        if (list.size > 1) {
            // a null entry stands for the loading footer row
            list.add(null)
            // Posting runs the notify after the current scroll callback; a null adapter or any
            // other error is printed and ignored, and the null stays in the list.
            recyclerView.post(object : Runnable {
                override fun run() {
                    try {
                        recyclerView.adapter!!.notifyItemInserted(list.size - 1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }
    }

    fun removeLoadingFooter() {
        if (list.size > 1) {
            // The last entry is removed whatever it holds, so call this only while the footer is
            // last; with 11 entries it drops index 10 and notifies position 10.
            list.removeAt(list.size - 1)
            try {
                recyclerView.adapter!!.notifyItemRemoved(list.size)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * pageSize and the listener are kept; threshold returns to 1, so call configure again to get
     * more than one page.
     */
    fun reset() {
        currentCount = initialCount
        threshold = 1
        loading = false
        hasMoreItems = false
    }

    fun setLoadMoreListener(onLoadMoreListener: LoadMoreListener) {
        loadMoreListener = onLoadMoreListener
    }

    fun configure(increase: Int, limit: Int) {
        pageSize = increase
        threshold = limit
        removeLoadingFooter()
    }

    fun loadMore() {
        loading = true
        addLoadingFooter()
        loadMoreListener?.onLoadMoreRequested(currentCount)
    }

    fun setOffset(offset: Int) {
        currentCount = offset
    }
}
