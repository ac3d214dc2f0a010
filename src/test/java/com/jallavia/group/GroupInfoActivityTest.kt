/*
 * Robolectric tests drive the group info screen and the group list against the in-memory social
 * data, tapping through them as a user would. Each test builds its groups with a name ending in
 * System.nanoTime, so names differ between tests that share the same data. After each tap the test
 * checks both what the screen shows and the group's member records. openInfo reaches the info
 * screen through the group feed by starting the intent the feed itself started, so the screen gets
 * the extras the feed put.
 */
package com.jallavia.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.feed.SocialTesting.newUser
import com.jallavia.feed.SocialTesting.row
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.feed.SocialTesting.waitForText
import com.jallavia.group.GroupTesting.group
import com.jallavia.group.GroupTesting.groupList
import com.jallavia.group.GroupTesting.openGroup
import com.jallavia.group.GroupTesting.openGroupList
import com.jallavia.group.GroupTesting.popupTitles
import com.jallavia.group.GroupTesting.tapInDialog
import com.jallavia.group.GroupTesting.tapPopupItem
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.backend.SocialData
import stub.backend.User

@RunWith(RobolectricTestRunner::class)
class GroupInfoActivityTest {

    /**
     * Reads a string resource from the application; popup item titles are plain strings, so they
     * are compared against these.
     */
    private fun info(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The group's feed, then its info screen, as the user taps through. */
    private fun openInfo(group: SocialData.Group, me: User): GroupInfoActivity {
        val feed = openGroup(group, me)
        feed.findViewById<View>(ViewIds.llGroupInfo).performClick()
        // The feed activity stays alive; only the intent it started is replayed into a freshly
        // built info activity.
        return Robolectric.buildActivity(GroupInfoActivity::class.java, feed.nextStarted()).setup().get()
    }

    @Test
    fun anotherMemberIsMadeModeratorThenRemoved() {
        val me = signIn("Chief")
        val helper = newUser("Helper")
        val group = group(me, "Team ${System.nanoTime()}", helper)
        val info = openInfo(group, me)
        val members = info.findViewById<RecyclerView>(ViewIds.recyclerGMemberList)
        // The list ends with two rows and the helper at index 1, as the count of 1 after removal
        // shows; waiting is needed because rows load asynchronously.
        waitForText(members, 1, ViewIds.textUserName, "Helper")

        row(members, 1).findViewById<View>(ViewIds.imgMoreOptions).performClick()
        tapInDialog(ViewIds.textMakeModerator)
        waitForText(members, 1, ViewIds.textModerator, info.getString(R.string.moderator))
        // Making a moderator sets the member record's type to 2 in the shared data, not just the
        // label.
        assertEquals(2, group.members[helper.iUserId]!!.type)

        row(members, 1).findViewById<View>(ViewIds.imgMoreOptions).performClick()
        tapInDialog(ViewIds.textRemoveUser)
        // takeIf turns false into null, so waitFor's block yields a value only once the row is
        // gone.
        waitFor { (members.adapter!!.itemCount == 1).takeIf { it } }
        // Removal deletes the member entry rather than changing its type.
        assertNull(group.members[helper.iUserId])
    }

    @Test
    fun aMemberMutesThenUnmutesTheGroup() {
        val me = signIn("Quiet")
        // Here the signed-in user is a plain member and another user owns the group.
        val group = group(newUser("Owner"), "Noisy ${System.nanoTime()}", me)
        val first = openInfo(group, me)
        val mute = first.findViewById<TextView>(ViewIds.btn_unfollowGroup)
        assertEquals(first.getString(R.string.mute), mute.text)
        mute.performClick()
        tapInDialog(ViewIds.textDOk)
        // Confirming the mute closes the info screen, so the test waits for it to finish.
        waitFor { first.isFinishing.takeIf { it } }
        // Muting sets the member's status to 3; unmuting below sets it back to 1.
        assertEquals(3, group.members[me.iUserId]!!.status)

        // A second info screen is needed because openGroup passes the member's current status as
        // memberStatus, which is what turns the label into unmute.
        val second = openInfo(group, me)
        val unmute = second.findViewById<TextView>(ViewIds.btn_unfollowGroup)
        assertEquals(second.getString(R.string.unmute), unmute.text)
        // Unmuting asks for no confirmation, so no dialog tap follows.
        unmute.performClick()
        waitFor { second.isFinishing.takeIf { it } }
        assertEquals(1, group.members[me.iUserId]!!.status)
    }

    @Test
    fun theAdminDeletesAGroupFromTheListWhereAMemberMayOnlyLeave() {
        val me = signIn("Founder")
        val tag = System.nanoTime()
        val joined = group(newUser("Other"), "Joined $tag", me)
        val mine = group(me, "Mine $tag")
        val (_, page) = openGroupList()
        val list = groupList(page)
        // The member's group is at row 1 and the owned group at row 0; after the deletion the
        // member's group moves up to row 0.
        waitForText(list, 1, ViewIds.textUserName, joined.vGroupName)
        row(list, 1).performLongClick()
        // Long-pressing a group the user only belongs to offers exactly one item, leave.
        assertEquals(listOf(info(R.string.leave_group)), popupTitles())

        row(list, 0).performLongClick()
        tapPopupItem(info(R.string.delete_group))
        tapInDialog(ViewIds.textDOk)
        // The deletion is checked in the social data by waiting until the group lookup returns
        // null.
        waitFor { (social.group(mine.iGroupId) == null).takeIf { it } }
        waitForText(list, 0, ViewIds.textUserName, joined.vGroupName)
    }
}
