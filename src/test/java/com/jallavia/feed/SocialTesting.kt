package com.jallavia.feed

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.robolectric.RuntimeEnvironment
import stub.backend.User

/** Shared steps of the feed and group tests: a signed-in start and reading list rows. */
object SocialTesting {

    val store get() = TestServers.backend.store()
    val social get() = store.social()

    /** Starts the servers and signs a new user in as LoginActivity leaves the session. */
    fun signIn(name: String): User {
        TestServers.start()
        val user = newUser(name)
        val token = store.newSession(user)
        val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
        mapOf("IS_LOGGED" to true, "IS_GUEST" to false, "IS_VERIFIED" to true, "AUTHORIZATION" to token,
            "USER_ID" to user.iUserId, "USER_NAME" to user.vName, "language" to 1,
            "USER_PREF" to Gson().toJson(user.master(token, 1))
        ).forEach { (key, value) -> PrefsHelper.putValue(prefs, key, value) }
        return user
    }

    fun newUser(name: String): User = store.createUser(name, "u${System.nanoTime()}@example.com", "secret123")

    /** Taps the tab whose icon has this id. */
    fun tapTab(screen: Activity, iconId: Int) {
        var tab = screen.findViewById<View>(iconId)
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
    }

    /** Lays the list out (tall enough for every row) and gives the row at position, if bound. */
    fun rowOrNull(list: RecyclerView, position: Int): View? {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    fun row(list: RecyclerView, position: Int): View = waitFor { rowOrNull(list, position) }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    /** Waits until the row at position shows this text in view id. */
    fun waitForText(list: RecyclerView, position: Int, id: Int, expected: String): View = waitFor {
        rowOrNull(list, position)?.takeIf { text(it, id) == expected }
    }
}
