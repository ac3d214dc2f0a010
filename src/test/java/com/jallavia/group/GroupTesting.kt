package com.jallavia.group

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.feed.SocialTesting.social
import com.jallavia.home.HomeActivity
import com.jallavia.home.MainFragment
import com.jallavia.home.MessageListFragment
import com.jallavia.feed.SocialTesting.tapTab
import com.jallavia.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.backend.SocialData
import stub.backend.User
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Steps the group tests share. */
object GroupTesting {

    /** A group of owner (its admin) with these other members. */
    fun group(owner: User, name: String, vararg members: User, open: Boolean = true): SocialData.Group =
        social.addGroup(owner.iUserId, name).apply {
            tiGroupCategory = if (open) 1 else 0
            members.forEach { this.members[it.iUserId] = SocialData.Member() }
        }

    /** Opens a group's feed with the extras the group list puts for this user. */
    fun openGroup(group: SocialData.Group, me: User): GroupFeedActivity {
        val m = group.members[me.iUserId]
        val intent = Intent().putExtra("G_NAME", group.vGroupName).putExtra("G_ID", group.iGroupId)
            .putExtra("IS_ADMIN", if (m == null) 0 else m.type).putExtra("G_IMAGE", group.vMediaFile)
            .putExtra("G_DESC", group.txDescription ?: "").putExtra("G_CATEGORY", group.tiGroupCategory)
            .putExtra("memberStatus", m?.status ?: 11)
        return Robolectric.buildActivity(GroupFeedActivity::class.java, intent).setup().get()
    }

    /** Home, the messages tab, then its groups tab; gives the group list's page. */
    fun openGroupList(): Pair<HomeActivity, View> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tapTab(home, ViewIds.imgMessage)
        val tabs = waitFor { home.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first().pageAt(1)?.view }
        tabs.findViewById<View>(ViewIds.textGroupMessages).performClick()
        val page = waitFor {
            home.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first().pageAt(1)!!
                .childFragmentManager.fragments.filterIsInstance<MessageListFragment>().firstOrNull()?.view
        }
        return home to page
    }

    fun groupList(page: View): RecyclerView = page.findViewById(ViewIds.recyclerMessages)

    /** Once the first page of people is shown, searches them by name; gives the list. */
    fun search(screen: AddMemberActivity, name: String): RecyclerView {
        val people = screen.findViewById<RecyclerView>(ViewIds.recyclerMemberList)
        waitFor { (people.adapter!!.itemCount > 0).takeIf { it } }
        screen.findViewById<EditText>(ViewIds.editSearch).apply { setText(name); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return people
    }

    /** Taps the button of this id in the dialog on top. */
    fun tapInDialog(id: Int): Dialog = ShadowDialog.getLatestDialog().also { it.findViewById<View>(id).performClick() }

    /** Plays the picker and the crop screen: the user picks a new picture and keeps it as it is. */
    fun pickPicture(screen: Activity): File {
        val picture = File.createTempFile("group", ".png").apply { ImageIO.write(BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", this) }
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("EXTRA_IMAGE_FILE", picture).putExtra("EXTRA_IMAGE_PATH", arrayListOf(picture.path)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picture)))
        shadowOf(screen).clearNextStartedActivities()
        return picture
    }

    /** The items of the menu on screen (an AndroidX PopupMenu lists its visible items in a popup window). */
    private fun popupList(): ListView {
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
    }

    fun popupTitles(): List<String> = popupList().let { list -> (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() } }

    fun tapPopupItem(title: String) {
        val list = popupList()
        val index = popupTitles().indexOf(title)
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
    }
}
