/*
 * Checks that contacts picked from the device's address book become invite chips. DeviceContacts
 * is a ContentProvider registered under the contacts authority, with READ_CONTACTS granted, and it
 * answers every query with the same two rows. The test opens the invite page from the drawer and
 * follows its phone-contacts button into SelectContactActivity. It then selects all contacts,
 * invites them and hands the picker's result back to the home screen. The home screen should then
 * list both numbers as chips and enable the invite button.
 */
package com.jallavia.home

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectContactActivityTest {

    /** The device's address book, as its contacts provider answers. */
    class DeviceContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same two rows regardless of uri, projection, selection or sort
         * order. The columns are contact id, display name and number, in that order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                addRow(arrayOf(1, "Anna Mechanic", "+79990001122"))
                addRow(arrayOf(2, "Boris Taxi", "+79993334455"))
            }
        /**
         * Writes change nothing here: getType and insert return null, and delete and update report
         * 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        TestServers.start()
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        // The contacts permission is granted up front, so the picker can read the provider without
        // asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    @Test
    fun allPickedContactsJoinTheInvitation() {
        signIn(user("Contact Picker"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapDrawerItem(2)
        waitFor { home.findViewById<View>(ViewIds.btnOpenPhoneContact) }.performClick()
        val request = home.nextStarted()
        val picker = Robolectric.buildActivity(SelectContactActivity::class.java, request).setup().get()
        val contacts = picker.findViewById<RecyclerView>(ViewIds.recyclerContactsList)
        assertEquals(listOf("Anna Mechanic", "Boris Taxi"), contacts.rows().map { it.findViewById<TextView>(ViewIds.textName).text.toString() })

        // Both numbers later become chips, so this toolbar action is expected to select every
        // contact.
        picker.findViewById<View>(ViewIds.tvRightNav).performClick()
        picker.findViewById<View>(ViewIds.btnInviteContact).performClick()
        // receiveResult passes the picker's result code and intent to the home screen under the
        // original request.
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val chips = home.findViewById<RecyclerView>(ViewIds.rvInvitedFriends)
        // The chips keep each number exactly as the provider gave it, plus sign included, in the
        // provider's row order.
        assertEquals(listOf("+79990001122", "+79993334455"), chips.rows().map { it.findViewById<TextView>(ViewIds.tvInviteMember).text.toString() })
        assertEquals(true, home.findViewById<View>(ViewIds.btnInvite).isEnabled)
    }
}
