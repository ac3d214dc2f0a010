/*
 * Checks EndlessScroller against a real RecyclerView under Robolectric. A fake server inside the
 * load-more listener appends up to ten rows per requested offset, and scrolling to the bottom must
 * ask for the next offset until 25 rows exist. Each answer calls configure, notifies the adapter
 * and then calls onLoadFinished, in that order.
 */
package app.pagination

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EndlessScrollerTest {

    /** A list screen as the app builds one: rows and null footers in one list, pages served by offset. */
    @Test
    fun scrollingToTheEndAsksForTheNextPageUntilTheTotal() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The scroller is given this same list, and pages are appended to it directly; a null
        // entry binds as "loading".
        val rows = ArrayList<Any?>()
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(activity).apply {
                    // Each row is 100 px tall, so the 500 px high list shows five rows at a time.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position]?.toString() ?: "loading"
            }

            override fun getItemCount() = rows.size
        }
        // A fixed size of 1000 × 500 gives the list a real height to lay out and scroll in.
        activity.setContentView(recyclerView, ViewGroup.LayoutParams(1000, 500))

        val total = 25
        val requested = ArrayList<Int>()
        val scroller = EndlessScroller(recyclerView, rows)
        scroller.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {}

            override fun onLoadMoreRequested(offset: Int) {
                requested.add(offset)
                // the server's answer: up to ten rows from the offset
                scroller.configure(10, total)
                (offset until minOf(offset + 10, total)).forEach { rows.add("row $it") }
                recyclerView.adapter!!.notifyDataSetChanged()
                scroller.onLoadFinished()
            }
        })
        // The first page is requested by hand; later pages come only from scrolling.
        scroller.loadMore()

        // Each round lets posted layout and callbacks run, then scrolls far past the end. The
        // fourth round, at 25 rows, must request nothing more.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idle()
            recyclerView.scrollBy(0, 100_000)
        }
        shadowOf(Looper.getMainLooper()).idle()

        // Offsets 0, 10 and 20 give pages of 10, 10 and 5 rows (20 until 25), which makes 25 rows
        // in total, so there is no request at 30.
        assertEquals(listOf(0, 10, 20), requested)
        assertEquals((0 until total).map { "row $it" }, rows)
    }
}
