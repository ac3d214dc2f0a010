/*
 * Tests the group screens against the stub backend: creating a group with a picture and members,
 * opening a group's feed from the list, and joining open and closed groups. It also covers the
 * admin's rename, new picture, add and remove actions, a member leaving or reporting, and likes
 * and comments in a group feed. Groups, memberships and group posts are seeded through
 * GroupTesting and the shared social store. Each screen the app starts is built by Robolectric
 * from the intent that the previous screen started. Results are checked against the stored group,
 * the membership status or the uploaded picture bytes.
 */
package com.jallavia.group

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.feed.AddFeedActivity
import com.jallavia.feed.SocialTesting.newUser
import com.jallavia.feed.SocialTesting.row
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.feed.SocialTesting.waitForText
import com.jallavia.group.GroupTesting.group
import com.jallavia.group.GroupTesting.groupList
import com.jallavia.group.GroupTesting.openGroup
import com.jallavia.group.GroupTesting.openGroupList
import com.jallavia.group.GroupTesting.pickPicture
import com.jallavia.group.GroupTesting.popupTitles
import com.jallavia.group.GroupTesting.search
import com.jallavia.group.GroupTesting.tapInDialog
import com.jallavia.group.GroupTesting.tapPopupItem
import com.jallavia.nextStarted
import com.jallavia.other.CommentListFragment
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GroupFeedActivityTest {

    /**
     * Grants camera and external storage on the application's shadow; the tests that pick a
     * picture call it first.
     */
    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun anOpenGroupWithAPictureAndTwoMembersIsCreatedAndListed() {
        val me = signIn("Organiser")
        // The nanoTime tag goes into both users' names and into the search text, so the search
        // matches these two.
        val tag = System.nanoTime()
        val alpha = newUser("Crew$tag Alpha")
        val beta = newUser("Crew$tag Beta")
        grantCamera()
        val (home, page) = openGroupList()
        page.findViewById<View>(ViewIds.btnCreateGrp).performClick()
        val create = Robolectric.buildActivity(CreateNewGroupActivity::class.java, home.nextStarted()).setup().get()
        create.findViewById<EditText>(ViewIds.editGroupName).setText("Night Riders $tag")
        create.findViewById<RadioButton>(ViewIds.rbOpenGroup).isChecked = true
        create.findViewById<View>(ViewIds.llAddGroupImage).performClick()
        // The picked file is kept so its bytes can be compared with what the stub storage
        // received.
        val picture = pickPicture(create)
        create.findViewById<View>(ViewIds.btnNext).performClick()

        // The member screen is started by the create screen's Next, so it is built from create's
        // started intent.
        val add = Robolectric.buildActivity(AddMemberActivity::class.java, create.nextStarted()).setup().get()
        val people = search(add, "Crew$tag")
        // Waiting for the second row makes sure both results are bound before either one is
        // ticked.
        waitForText(people, 1, ViewIds.textUserName, beta.vName)
        row(people, 0).findViewById<View>(ViewIds.imgSelectionMember).performClick()
        row(people, 1).findViewById<View>(ViewIds.imgSelectionMember).performClick()
        add.findViewById<View>(ViewIds.btnCreateGrp).performClick()

        waitFor { add.isFinishing.takeIf { it } }
        val group = social.groups().first { it.vGroupName == "Night Riders $tag" }
        // The creator is a member too: the set holds the organiser and both picked users.
        assertEquals(setOf(me.iUserId, alpha.iUserId, beta.iUserId), group.members.keys)
        // Checking the open-group radio stores tiGroupCategory 1.
        assertEquals(1, group.tiGroupCategory)
        // The picture lives under groups/<creator id>/, with the file name taken from the stored
        // URL. The stub storage must hold the same bytes as the picked file.
        val path = "/example-bucket/groups/${me.iUserId}/" + group.vMediaFile.substringAfterLast('/')
        assertEquals("https://127.0.0.1:8443$path", group.vMediaFile)
        assertArrayEquals(picture.readBytes(), TestServers.aws.objects()[path])
        assertTrue(create.isFinishing)
        // Once the group is saved, the list on the groups page shows it at the top.
        waitForText(groupList(page), 0, ViewIds.textUserName, "Night Riders $tag")
    }

    @Test
    fun aGroupWithoutANameIsRefused() {
        signIn("Hasty")
        // The create screen is built without an intent, and it still checks the name before going
        // on.
        val create = Robolectric.buildActivity(CreateNewGroupActivity::class.java).setup().get()
        create.findViewById<View>(ViewIds.btnNext).performClick()
        waitFor { create.shows(create.getString(R.string.group_name_can_not_be_blank)).takeIf { it } }
        // No next screen is started when the name is blank.
        assertNull(shadowOf(create).nextStartedActivity)
    }

    @Test
    fun aGroupOpensFromTheListAndTakesANewPost() {
        val me = signIn("Rider")
        // The signed-in user is passed as a member, so the group shows in their list.
        val group = group(newUser("Owner"), "Cyclists ${System.nanoTime()}", me)
        social.addPost(me.iUserId, group.iGroupId, "first ride")
        val (home, page) = openGroupList()
        // Clicking the first group row starts GroupFeedActivity, which is built from that intent.
        row(groupList(page), 0).performClick()
        val feed = Robolectric.buildActivity(GroupFeedActivity::class.java, home.nextStarted()).setup().get()
        val posts = feed.findViewById<RecyclerView>(ViewIds.recyclerGroupFeed)
        waitForText(posts, 0, ViewIds.textDescription, "first ride")

        feed.findViewById<View>(ViewIds.llAddFeed).performClick()
        val add = Robolectric.buildActivity(AddFeedActivity::class.java, feed.nextStarted()).setup().get()
        add.findViewById<EditText>(ViewIds.editPostDescription).setText("second ride")
        add.findViewById<View>(ViewIds.btnPost).performClick()
        // The new post must appear at the top of the same list without the feed being reopened.
        waitForText(posts, 0, ViewIds.textDescription, "second ride")
        // social.posts().first() is read as the newest post, and it must carry the group's id.
        assertEquals(group.iGroupId, social.posts().first().iGroupId)
    }

    @Test
    fun joiningAnOpenGroupJoinsAtOnceAndAClosedOneAsks() {
        val me = signIn("Newcomer")
        val owner = newUser("Owner")
        val open = openGroup(group(owner, "Open ${System.nanoTime()}"), me)
        // a group without a description says so
        assertEquals(open.getString(R.string.lbl_no_description_found), open.findViewById<TextView>(ViewIds.txtGroupDescription).text)
        open.findViewById<View>(ViewIds.llJoined).performClick()
        waitFor { open.shows(open.getString(R.string.joined)).takeIf { it } }
        // For the open group, the user's membership record comes back with status 1 straight away.
        // The group is found by the G_NAME extra the feed was opened with.
        assertEquals(1, social.groups().first { it.vGroupName == open.intent.getStringExtra("G_NAME") }.joined(me.iUserId)!!.status)

        val closedGroup = group(owner, "Closed ${System.nanoTime()}", open = false)
        val closed = openGroup(closedGroup, me)
        closed.findViewById<View>(ViewIds.llJoined).performClick()
        waitFor { closed.shows(closed.getString(R.string.lbl_request_pending)).takeIf { it } }
        // For the closed group, the member entry exists with status 0 while joined gives null, so
        // the join only asks.
        assertEquals(0, closedGroup.members[me.iUserId]!!.status)
        assertNull(closedGroup.joined(me.iUserId))
    }

    @Test
    fun theAdminRenamesTheGroupAndABlankNameIsRefused() {
        val me = signIn("Admin")
        val group = group(me, "Old name ${System.nanoTime()}")
        val feed = openGroup(group, me)
        // The right icon opens the group's menu dialog. For the admin, its textReportPost view
        // leads to the rename dialog.
        feed.findViewById<View>(ViewIds.imgRightNav).performClick()
        tapInDialog(ViewIds.textReportPost)
        val dialog = ShadowDialog.getLatestDialog()
        // A blank name is refused with a message while the dialog stays, so the same dialog takes
        // the second try.
        dialog.findViewById<EditText>(ViewIds.editGroupName).setText("")
        dialog.findViewById<View>(ViewIds.textDOk).performClick()
        waitFor { feed.shows(feed.getString(R.string.group_name_can_not_be_blank)).takeIf { it } }

        dialog.findViewById<EditText>(ViewIds.editGroupName).setText("New name")
        dialog.findViewById<View>(ViewIds.textDOk).performClick()
        // A good name finishes the feed, and the group's stored name changes.
        waitFor { feed.isFinishing.takeIf { it } }
        assertEquals("New name", group.vGroupName)
    }

    @Test
    fun theAdminGivesTheGroupANewPicture() {
        val me = signIn("Painter")
        grantCamera()
        val group = group(me, "Faces ${System.nanoTime()}")
        val feed = openGroup(group, me)
        feed.findViewById<View>(ViewIds.imgRightNav).performClick()
        // For the admin, textRemovePost starts ChangeGroupImageActivity for a result.
        tapInDialog(ViewIds.textRemovePost)
        val request = shadowOf(feed).nextStartedActivityForResult
        val change = Robolectric.buildActivity(ChangeGroupImageActivity::class.java, request.intent).setup().get()
        change.findViewById<View>(ViewIds.llChangeGroupImage).performClick()
        val picture = pickPicture(change)
        change.findViewById<View>(ViewIds.btnDone).performClick()
        waitFor { change.isFinishing.takeIf { it } }
        // The change screen's result code and intent go back to the feed by hand, as they would on
        // return.
        shadowOf(feed).receiveResult(request.intent, shadowOf(change).resultCode, shadowOf(change).resultIntent)

        // The wait ends once the group's picture URL is non-empty, and the uploaded bytes are then
        // compared with the picked file's.
        waitFor { group.vMediaFile.takeIf { it.isNotEmpty() } }
        val path = "/example-bucket/groups/${me.iUserId}/" + group.vMediaFile.substringAfterLast('/')
        assertArrayEquals(picture.readBytes(), TestServers.aws.objects()[path])
        // Only the picture changed, so the name keeps its "Faces" start.
        assertTrue(group.vGroupName.startsWith("Faces"))
    }

    @Test
    fun aMemberLeavesTheGroupFromItsMenu() {
        val me = signIn("Leaver")
        val group = group(newUser("Owner"), "Stay ${System.nanoTime()}", me)
        val feed = openGroup(group, me)
        feed.findViewById<View>(ViewIds.imgRightNav).performClick()
        // a member may only leave
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textHidePost).visibility)
        // For a member, textViewUserProf is the leave item, and textDOk confirms it. The feed then
        // finishes and the membership is gone.
        tapInDialog(ViewIds.textViewUserProf)
        tapInDialog(ViewIds.textDOk)
        waitFor { feed.isFinishing.takeIf { it } }
        assertFalse(group.members.containsKey(me.iUserId))
    }

    @Test
    fun aMemberReportsAnotherMembersPost() {
        val me = signIn("Witness")
        val rude = newUser("Rude")
        val group = group(newUser("Owner"), "Report ${System.nanoTime()}", me, rude)
        social.addPost(rude.iUserId, group.iGroupId, "rude words")
        val feed = openGroup(group, me)
        val posts = feed.findViewById<RecyclerView>(ViewIds.recyclerGroupFeed)
        row(posts, 0).findViewById<View>(ViewIds.imgNavigate).performClick()
        // On another member's post, a member's popup offers report and view profile only, in this
        // order.
        assertEquals(listOf(feed.getString(R.string.report_user), feed.getString(R.string.view_user_prof)), popupTitles())
        tapPopupItem(feed.getString(R.string.report_user))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(ViewIds.editMessage).setText("Insults in the group")
        // The report carries the typed text. The stored report must name the reporter, the post's
        // author and that text.
        dialog.findViewById<View>(ViewIds.textOk).performClick()
        waitFor { feed.shows("Thank you. The user has been reported.").takeIf { it } }
        val report = social.userReports().last()
        assertEquals(listOf(me.iUserId, rude.iUserId, "Insults in the group"), listOf(report.fromUserId, report.toUserId, report.txContent))
    }

    @Test
    fun theAdminRemovesAUserFromTheirPost() {
        val me = signIn("Moderator")
        val spammer = newUser("Spammer")
        val group = group(me, "Clean ${System.nanoTime()}", spammer)
        social.addPost(spammer.iUserId, group.iGroupId, "buy now")
        val feed = openGroup(group, me)
        val posts = feed.findViewById<RecyclerView>(ViewIds.recyclerGroupFeed)
        waitForText(posts, 0, ViewIds.textDescription, "buy now")
        row(posts, 0).findViewById<View>(ViewIds.imgNavigate).performClick()
        // The admin's popup has remove_user, which drops the post author from the group.
        tapPopupItem(feed.getString(R.string.remove_user))
        waitFor { feed.shows("The member has been removed from the group.").takeIf { it } }
        assertNull(group.joined(spammer.iUserId))
    }

    @Test
    fun theAdminAddsAMemberAndMustPickSomeone() {
        val me = signIn("Host")
        val tag = System.nanoTime()
        val guest = newUser("Guest$tag")
        val group = group(me, "Party $tag")
        val feed = openGroup(group, me)
        feed.findViewById<View>(ViewIds.llAddMember).performClick()
        val add = Robolectric.buildActivity(AddMemberActivity::class.java, feed.nextStarted()).setup().get()
        val people = search(add, "Guest$tag")
        waitForText(people, 0, ViewIds.textUserName, guest.vName)
        // ticked and unticked again: nobody is picked
        row(people, 0).findViewById<View>(ViewIds.imgSelectionMember).performClick()
        row(people, 0).findViewById<View>(ViewIds.imgSelectionMember).performClick()
        add.findViewById<View>(ViewIds.btnCreateGrp).performClick()
        // With nobody picked, the add button shows the add_member_to_group text instead of adding
        // anyone.
        waitFor { add.shows(add.getString(R.string.add_member_to_group)).takeIf { it } }

        // A third tap ticks the guest again, and adding then finishes the screen with RESULT_OK.
        row(people, 0).findViewById<View>(ViewIds.imgSelectionMember).performClick()
        add.findViewById<View>(ViewIds.btnCreateGrp).performClick()
        waitFor { add.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals(1, group.joined(guest.iUserId)!!.status)
    }

    @Test
    fun aGroupPostIsLikedUnlikedAndCommented() {
        val me = signIn("Fan")
        val group = group(newUser("Owner"), "Likes ${System.nanoTime()}", me)
        val post = social.addPost(me.iUserId, group.iGroupId, "group post")
        val feed = openGroup(group, me)
        val posts = feed.findViewById<RecyclerView>(ViewIds.recyclerGroupFeed)
        waitForText(posts, 0, ViewIds.textDescription, "group post")
        // Liking in a group feed works as in the home feed: the count shows " 1" with a leading
        // space, and the store's likes hold the user.
        row(posts, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        waitForText(posts, 0, ViewIds.textLikeFeed, " 1")
        assertEquals(setOf(me.iUserId), post.likes)
        row(posts, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        waitForText(posts, 0, ViewIds.textLikeFeed, " 0")

        row(posts, 0).findViewById<View>(ViewIds.llFeedComment).performClick()
        val comments = waitFor { feed.fragmentManager.findFragmentByTag("comment_fragment") as CommentListFragment? }
        comments.view!!.findViewById<EditText>(ViewIds.editComment).setText("See you there")
        comments.view!!.findViewById<View>(ViewIds.btnPostComment).performClick()
        // An emptied box is taken as the sign that the comment went out before the comment list is
        // read.
        waitFor { comments.view!!.findViewById<EditText>(ViewIds.editComment).text.takeIf { it.isEmpty() } }
        waitForText(comments.view!!.findViewById(ViewIds.recyclerCommentList), 0, ViewIds.textComment, "See you there")
        // Dismissing the sheet brings the post's comment count in the group feed to " 1".
        comments.dialog.dismiss()
        waitForText(posts, 0, ViewIds.textCommentFeed, " 1")
    }
}
