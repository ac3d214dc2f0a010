/*
 * Shows one user's posts in a paged list and handles the post actions that the feed adapter
 * reports back through the MapListener callbacks: report, delete, share, open a profile, open
 * comments, and like or unlike. onViewCreated calls setupRecycler, which reads the target user
 * from the arguments, builds the adapter and EndlessScroller over the shared feedItems list, and
 * ends with updateEmptyView, which resets the scroller and calls onBottomReached. The scroller's
 * onLoadMoreRequested callback is what calls loadFeeds. Each action enqueues a signed Retrofit
 * call whose callback edits feedItems in place and notifies the adapter by position. Two EventBus
 * handlers, registered for the whole fragment lifetime, update the follow state and the comment
 * count of the post chosen in onMapReady.
 */
package com.jallavia.userprofile

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MapListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.events.CommentEvent
import com.jallavia.events.UserBuddyEvent
import com.jallavia.feed.FeedAdapter
import com.jallavia.other.CommentListFragment
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.booleanOrDefault
import com.google.android.gms.maps.model.LatLng
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.api.LikeApi
import com.network.model.FeedListResponse
import com.network.model.FeedResponseFields
import com.network.model.SuccessResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserFeedFragment : BaseFragment(), MapListener {
    private lateinit var loadMore: EndlessScroller
    private lateinit var feedAdapter: FeedAdapter
    /**
     * Backing list shared by reference with both FeedAdapter and EndlessScroller, so every add,
     * remove or clear must be followed by an adapter notify. Entries are cast to
     * FeedResponseFields wherever they are read.
     */
    private val feedItems = ArrayList<Any?>()
    /**
     * Index of the post whose comment sheet was last opened in onMapReady. It is set to -1 when a
     * first page replaces the list, so a later CommentEvent falls outside feedItems.indices and is
     * ignored.
     */
    private var selectedPosition = 0

    private var isMyProfile = false
    private var profileUserId = 0L
    /**
     * Whether the viewer follows the profile owner. It is set by setFollowing or a UserBuddyEvent,
     * and updateEmptyView reads it to choose between the list and the subscribe hint.
     */
    private var following = false
    /**
     * Confirmation dialog from onRouteEnded, kept in a field so its own click listener can dismiss
     * it. It is assigned only there.
     */
    private lateinit var dialog: Dialog

    /**
     * Deletes the post on the server and, on responseCode 200, removes the entry at the position
     * captured when the user confirmed. If the connection check fails, it returns before the
     * progress dialog is shown.
     */
    private fun deleteFeed(position: Int, id: Long) {

        if (!AppUtils.checkNetworkConnected(activity!!, true))
            return
        showProgressDialog(activity!!)
        val apiService = ApiClient().createService(FeedApi::class.java)

        // Every request carries a nonce, timestamp and signature from RequestSigner, plus a bearer
        // header built from the stored AUTHORIZATION preference.
        val call = apiService.deleteFeed(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${(activity as BaseActivity).getPreferences().getString("AUTHORIZATION", "")}",
            id, 0L, language
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                // The dialog is dismissed before the view check, so it is closed even if the
                // fragment's view is gone when the reply arrives.
                dismissProgressDialog()
                if (view == null) return
                if (response.isSuccessful) {
                    val responseData = response.body()!!

                    if (responseData.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 2000
                        )
                    } else {

                        // notifyItemRemoved animates the removal, and the range change that
                        // follows rebinds the rows that shifted up into lower positions.
                        feedItems.removeAt(position)
                        feedAdapter.notifyItemRemoved(position)
                        feedAdapter.notifyItemRangeChanged(position, feedItems.size)

                        SnackbarHelper.showPrimarySnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 200
                        )
                    }
                }
            }
        })
    }


    /**
     * Requests the page at the scroller's current offset, for the signed-in user on the own
     * profile or for profileUserId otherwise, merges it into feedItems, and toggles the empty
     * label. The scroller gets onLoadFinished on success, and onLoadFailed on a network failure, a
     * non-200 code, or any exception while the reply is handled.
     */
    private fun loadFeeds() {

        AppUtils.checkNetworkConnected(activity!!, true)

        val apiService = ApiClient().createService(FeedApi::class.java)

        // On the own profile the stored user id is used instead of the one passed in the arguments
        val call = apiService.feedGet(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            loadMore.getOffset(),
            "Bearer ${(activity as BaseActivity).getPreferences().getString("AUTHORIZATION", "")}",
            0, iUserId = if (isMyProfile) preferences.getLong("USER_ID", 0)!! else profileUserId,
            lang = language
        )
        call.enqueue(object : Callback<FeedListResponse> {
            override fun onFailure(call: Call<FeedListResponse>, t: Throwable) {
                t.printStackTrace()
                loadMore.onLoadFailed()
            }

            override fun onResponse(call: Call<FeedListResponse>, response: Response<FeedListResponse>) {
                try {
                    if (response.isSuccessful) {

                        // The server reports an expired session through this header
                        if (response.headers().get("X-Authenticated").equals("false", false)) {
                            AppUtils.logout(activity!!)
                            // Logout takes over here, and neither onLoadFinished nor onLoadFailed
                            // is called for this reply.
                            return
                        }

                        val responseData = response.body()!!
                        if (responseData.responseCode != 200) {
                            loadMore.onLoadFailed()
                        } else {
                            // The page size and total count from this reply are handed to the
                            // scroller before the new items are added.
                            loadMore.configure(
                                responseData.responseData!!.limit!!,
                                responseData.responseData!!.totalCount!!
                            )
                            // The first page (offset 0) replaces the whole list; later pages are
                            // appended.
                            if (loadMore.getOffset() == 0) {
                                feedItems.clear()
                                // Resetting the index stops a pending CommentEvent from adding to
                                // whichever item now sits at the old position.
                                selectedPosition = -1
                            }
                            feedItems.addAll(responseData.responseData!!.feedList!!)

                            // A full refresh is used because the page may have either replaced or
                            // extended the list.
                            feedAdapter!!.notifyDataSetChanged()


                            loadMore.onLoadFinished()
                        }
                        // The visibility toggle below also runs after a non-200 reply, so the
                        // empty label shows when nothing has loaded yet.
                        if (view == null) return
                        if (feedItems.size > 0) {
                            requireView().findViewById<TextView>(R.id.txtNoFeed).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.txtNoFeed).visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).visibility =
                                View.GONE
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    loadMore.onLoadFailed()
                }
            }
        })
    }

    /**
     * Wires the adapter, layout manager and scroller onto recyclerUserFeeds, then calls
     * updateEmptyView, which starts the first load. It must run after the view exists, because
     * every lookup goes through requireView.
     */
    private fun setupRecycler() {
        try {
            // Missing arguments throw inside this try. profileUserId then stays 0, isMyProfile
            // stays false, and setup continues with those values.
            val bundlesRec = arguments!!
            profileUserId = bundlesRec.getLong("USER_ID")
            isMyProfile = bundlesRec.getBoolean("is_my_profile", false)

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        // The fifth argument tells the adapter whether the profile owner is the signed-in user,
        // found by comparing profileUserId with the stored USER_ID.
        feedAdapter = FeedAdapter(
            context!!, feedItems,
            (activity as BaseActivity).getPreferences(),
            this, profileUserId == preferences.getLong("USER_ID", 0), true
        )
        feedItems.clear()
        feedAdapter.notifyDataSetChanged()
        // A zero change duration keeps rows from cross-fading when the like and comment handlers
        // call notifyItemChanged.
        requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).itemAnimator!!.changeDuration =
            0

        requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).adapter = feedAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).layoutManager =
            LinearLayoutManager(activity)

        // The scroller must exist before updateEmptyView runs, since that method calls reset and
        // onBottomReached on it.
        loadMore = EndlessScroller(requireView().findViewById(R.id.recyclerUserFeeds), feedItems)
        loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // Every page request from the scroller goes to loadFeeds. The visible item count is
            // not used.
            override fun onLoadMoreRequested(visibleItemCount: Int) {
                loadFeeds()
            }

            override fun onLoadMore() {

            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).setHasFixedSize(true)

        updateEmptyView()

    }

    /**
     * Returns true only when IS_LOGGED is set and IS_GUEST is not. Otherwise it shows the
     * registration dialog and returns false, and the post actions below are gated on this.
     */
    private fun checkLogin(): Boolean {
        if (preferences.getBoolean("IS_LOGGED", false).booleanOrDefault(false)
                .not() || preferences.getBoolean("IS_GUEST", false)
                .booleanOrDefault(false)
        ) {
            RegistrationRequiredDialog(activity!!).show()
            return false
        }
        return true
    }

    /**
     * Likes the post and, on responseCode 200, sets isLike to 1 and adds one to totalLike of the
     * item at position, so a post with 4 likes shows 5. Network failures are only printed, and the
     * list stays unchanged.
     */
    private fun likePost(position: Int, id: Long) {

        AppUtils.checkNetworkConnected(activity!!, true)

        val apiService = ApiClient().createService(LikeApi::class.java)

        val call = apiService.likePost(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${(activity as BaseActivity).getPreferences().getString("AUTHORIZATION", "")}",
            iPostId = id,
            lang = language

        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (view == null) return
                if (response.isSuccessful) {
                    val responseData = response.body()!!

                    if (responseData.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 2000
                        )
                    } else {

                        (feedItems[position] as FeedResponseFields).isLike = 1
                        (feedItems[position] as FeedResponseFields).totalLike = (feedItems[position] as FeedResponseFields).totalLike!! + 1

                        feedAdapter.notifyItemChanged(position)
                        feedAdapter.notifyItemRangeChanged(position, feedItems.size)
                    }
                }
            }
        })
    }

    /**
     * Sets the follow state. It takes effect at the next updateEmptyView call, such as the one
     * setupRecycler makes.
     */
    fun setFollowing(b: Boolean) {
        following = b
    }

    /**
     * Report action from the adapter: after the login check, sends a report for the post id.
     */
    override fun onRouteStarted(position: Int, id: Long) {
        if (checkLogin())
            reportFeed(id = id)

    }

    /**
     * Delete action: without braces, the if still covers the whole dialog call. The dialog's
     * button runs deleteFeed with the position captured now, then dismisses the dialog.
     */
    override fun onRouteEnded(position: Int, id: Long) {
        if (checkLogin())

            dialog = AppUtils.showSingleButtonDialog(activity!!,
                getString(R.string.delete_post), getString(R.string.are_you_sure_to_delete_post),
                getString(R.string.delete), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        deleteFeed(position, id)
                        dialog.dismiss()
                    }
                })

    }

    /**
     * Sends a report for the post id. Unlike deleteFeed, it leaves the list as it is and only
     * shows the server's message.
     */
    private fun reportFeed(id: Long) {

        if (!AppUtils.checkNetworkConnected(activity!!, true))
            return
        showProgressDialog(activity!!)
        val apiService = ApiClient().createService(FeedApi::class.java)

        val call = apiService.addFeedReport(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${(activity as BaseActivity).getPreferences().getString("AUTHORIZATION", "")}", id
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()

            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()

                if (view == null) return
                if (response.isSuccessful) {
                    val responseData = response.body()!!

                    if (responseData.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 2000
                        )
                    } else {

                        SnackbarHelper.showPrimarySnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 2000
                        )
                    }
                }
            }
        })
    }

    /**
     * Share action: opens the system chooser with a plain-text message made of the share_post
     * string followed by a web address ending in the post's iPostId.
     */
    override fun onCameraMoved(position: Int, id: Long) {
        LogUtils.logError("onShareClicked", "onShareClicked")
        if (checkLogin()) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_post) + " " + "http://social.example/feedpost?feed=" + "${(feedItems[position] as FeedResponseFields).iPostId}"
            )
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, "Share post"))
        }
    }

    /**
     * Hands the place name and coordinates to the host activity's openMaps while the fragment is
     * attached. This action has no login check.
     */
    override fun onLocationSelected(position: Int, location: String, latLng: LatLng) {
        if (activity != null)
            (activity as BaseActivity).openMaps(location, latLng.latitude, latLng.longitude)
    }

    /**
     * After the login check, opens UserProfileActivityNwq for the user id the adapter passes.
     */
    override fun onMapClicked(position: Int, id: Long) {
        if (checkLogin())
            startActivity(Intent(activity, UserProfileActivityNwq::class.java).apply {
                putExtra("USER_ID", id)
            })
    }

    /**
     * Only logs the event; the list is not changed.
     */
    override fun onMapLongPressed(position: Int, id: Long) {
        LogUtils.logError("onHideClicked", "onHideClicked")

    }

    /**
     * Comment action: stores position in selectedPosition so the CommentEvent handler knows which
     * count to raise. It then shows CommentListFragment for the post id and its vMediaFile on the
     * activity's framework fragment manager.
     */
    override fun onMapReady(position: Int, id: Long) {
        if (checkLogin()) {
            selectedPosition = position
            CommentListFragment().newInstance(id,
                (feedItems[position] as FeedResponseFields).vMediaFile).apply {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
                show(this@UserFeedFragment.activity!!.fragmentManager, "comment_fragment")
            }


        }
    }

    /**
     * Type 0 sends a like; any other value sends an unlike.
     */
    override fun onZoomChanged(position: Int, id: Long, type: Int) {
        if (checkLogin())
            if (type == 0)
                likePost(position, id)
            else
                unlikePost(position, id)

    }

    /**
     * Mirrors likePost. On responseCode 200 it sets isLike to 0 and subtracts one from totalLike,
     * so 5 becomes 4.
     */
    private fun unlikePost(position: Int, it: Long) {
        AppUtils.checkNetworkConnected(activity!!, true)

        val apiService = ApiClient().createService(LikeApi::class.java)

        val call = apiService.likeIPostIdDelete(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${(activity as BaseActivity).getPreferences().getString("AUTHORIZATION", "")}",
            iPostId = it,
            lang = language
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (view == null) return
                if (response.isSuccessful) {
                    val responseData = response.body()!!

                    if (responseData.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById<FrameLayout>(R.id.flUserFeedRoot),
                            responseData.responseMessage!!, 2000
                        )
                    } else {

                        (feedItems[position] as FeedResponseFields).isLike = 0
                        (feedItems[position] as FeedResponseFields).totalLike = (feedItems[position] as FeedResponseFields).totalLike!! - 1

                        feedAdapter.notifyItemChanged(position)
                        feedAdapter.notifyItemRangeChanged(position, feedItems.size)
                    }
                }
            }
        })
    }


    /**
     * An isFollow value of 1 means following; events about other users are ignored. Registration
     * lasts from onCreate to onDestroy, longer than the view, so the view is checked before
     * touching it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: UserBuddyEvent) {
        // If the arguments are missing, the comparison is against null, so every event is ignored.
        if (event.item.iUserId != arguments?.getLong("USER_ID")) return
        following = event.item.isFollow == 1
        if (view != null)
            updateEmptyView()
    }

    /**
     * When following, shows the list, resets the scroller and calls onBottomReached; otherwise it
     * hides the list and shows the lbl_subscribe_user_to_see_posts text. The own-profile block
     * runs either way. loadFeeds later sets txtNoFeed and list visibility again from the item
     * count.
     */
    private fun updateEmptyView() {

        if (following) {
            requireView().findViewById<TextView>(R.id.txtNoFeed).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtPleaseAdd).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPostAddUser).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtNoFeed).text = getString(R.string.no_feed)
            loadMore.reset()
            loadMore.onBottomReached()


        } else {
            requireView().findViewById<TextView>(R.id.txtNoFeed).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtPleaseAdd).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPostAddUser).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtNoFeed).text =
                getString(R.string.lbl_subscribe_user_to_see_posts)
            requireView().findViewById<RecyclerView>(R.id.recyclerUserFeeds).visibility = View.GONE
        }
        // On the own profile, the no_feed text replaces the subscribe hint and a load starts even
        // when following is false. The list's visibility is then decided by loadFeeds.
        if (profileUserId == preferences.getLong("USER_ID", 0)) {
            requireView().findViewById<TextView>(R.id.txtNoFeed).text = getString(R.string.no_feed)
            requireView().findViewById<TextView>(R.id.txtPleaseAdd).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPostAddUser).visibility = View.GONE
            loadMore.reset()
            loadMore.onBottomReached()
        }
    }


    /**
     * Registering in onCreate keeps events arriving while the view is destroyed, which is why the
     * handlers check the view. The isRegistered guard avoids a second registration, which EventBus
     * rejects with an exception.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_posts_user, container, false)

    }

    /**
     * Unregisters so the bus no longer holds the fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()

    }

    /**
     * Adds event.count to the comment total of the post opened in onMapReady. An index outside the
     * list, such as -1 after a refresh, is ignored. Unlike the UserBuddyEvent handler, this one
     * does not check the view before notifying the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: CommentEvent) {
        if (selectedPosition !in feedItems.indices) return
        (feedItems[selectedPosition] as FeedResponseFields).totalComment =
            (feedItems[selectedPosition] as FeedResponseFields).totalComment!! + event.count
        feedAdapter.notifyItemChanged(selectedPosition)
        feedAdapter.notifyItemRangeChanged(selectedPosition, feedItems.size)

    }
}
