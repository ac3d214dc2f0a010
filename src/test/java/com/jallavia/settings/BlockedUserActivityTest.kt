/*
 * Tests the blocked-users screen opened from settings. The list shows the names in the signed-in
 * user's blocked set, and unblocking through a row's popup menu removes the entry from both the
 * list and the server's set. An unblock the server refuses leaves the row, and an empty set shows
 * the server's message. Because the refusal changes nothing on screen, that case waits for the
 * app's HTTP calls to end and then idles the main looper.
 */
package com.jallavia.settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ListView
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlockedUserActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    /** The blocked users' screen as the settings row opens it. */
    private fun openBlockedUsers(): BlockedUserActivity {
        // openSettings gives the home activity and its settings page; the next screen's intent
        // comes from home.
        val (home, settings) = openSettings()
        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textManageBlockedUser).performClick()
        return Robolectric.buildActivity(BlockedUserActivity::class.java, home.nextStarted()).setup().get()
    }

    /**
     * Lays the list out at a fixed size so rows exist, then reads each row's name; rows with no
     * name view are dropped by mapNotNull.
     */
    private fun RecyclerView.names(): List<String> {
        measure(0, 0); layout(0, 0, 600, 1600)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(ViewIds.textUserName)?.text?.toString() }
    }

    @Test
    fun unblockedUserLeavesTheListAndTheServersBlockList() {
        val rex = store.createUser("Rex", uniqueEmail("rex"), "secret123")
        val sal = store.createUser("Sal", uniqueEmail("sal"), "secret123")
        // Both ids are put in the blocked set before sign-in, and the list must keep that order.
        val user = signInAs(store.createUser("Tia", uniqueEmail("tia"), "secret123").apply { blocked += listOf(rex.iUserId, sal.iUserId) })
        val screen = openBlockedUsers()
        val list = screen.findViewById<RecyclerView>(ViewIds.rvBlockedUser)
        waitFor { list.names().takeIf { it == listOf("Rex", "Sal") } }

        // the first row's menu: "Unblock"
        fun unblockFirst() {
            // The row's icon opens a popup menu whose items are read from its ListView.
            list.getChildAt(0).findViewById<View>(ViewIds.imgNavigate).performClick()
            // The popup's content is either the ListView itself or a ViewGroup holding it as its
            // first child.
            val menu = shadowOf(screen.application).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
            // Checks that position 0 is the unblock item before clicking it.
            assertEquals(R.id.unBlock, (menu.adapter.getItem(0) as MenuItem).itemId)
            menu.performItemClick(null, 0, 0)
        }
        unblockFirst()
        waitFor { list.names().takeIf { it == listOf("Sal") } }
        // The server's set must now hold only the second user.
        assertEquals(setOf(sal.iUserId), user.blocked)

        // lifted on another phone meanwhile: the server refuses and the row stays
        user.blocked.clear()
        unblockFirst()
        // the app's answer is in once no call is left and the main thread has run
        val calls = (org.robolectric.util.ReflectionHelpers.getStaticField<Lazy<retrofit2.Retrofit>>(com.network.ApiClient::class.java, "retrofit\$delegate").value.callFactory() as okhttp3.OkHttpClient).dispatcher
        waitFor { (calls.runningCallsCount() == 0).takeIf { it } }
        // Idling runs the callbacks the answer posted to the main thread, so the list reflects the
        // answer before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("Sal"), list.names())
    }

    @Test
    fun nobodyBlockedShowsTheServersMessage() {
        signInAs(store.createUser("Uma", uniqueEmail("uma"), "secret123"))
        val screen = openBlockedUsers()
        val empty = screen.findViewById<TextView>(ViewIds.tvNoDataFound)
        // The empty text comes from the server and is compared word for word.
        waitFor { empty.text.toString().takeIf { it == "No blocked users found." } }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.rvBlockedUser).visibility)
    }
}
