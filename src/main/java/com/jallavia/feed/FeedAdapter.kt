/*
 * Shows a scrolling list of feed posts in a RecyclerView, drawing each null entry in the list as a
 * loading row and every other entry as a post. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a post row's text,
 * like state, media and images from its FeedResponseFields entry. FeedViewHolder attaches its
 * click listeners once, and at tap time they read the current entry through adapterPosition and
 * pass post or user ids to the MapListener. feedList is the caller's own ArrayList reference, so
 * changes the caller makes to it are the rows the adapter shows.
 */
package com.jallavia.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MapListener
import app.ids.ViewIds
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.business.UserProfileImageActivity
import com.jallavia.other.AspectRatioImageView
import com.jallavia.other.ItemViewHolder
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.userprofile.FeedLikeListActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.booleanOrDefault
import com.jallavia.utils.intOrDefault
import com.jallavia.utils.stringOrDefault
import com.jallavia.widgets.ReadMoreTextView
import com.google.android.gms.maps.model.LatLng
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.FeedResponseFields
import org.apache.commons.lang3.StringEscapeUtils

/**
 * hideOptions and profileEnabled are read only in showPopupMenu, and prefs supplies IS_LOGGED,
 * IS_GUEST and USER_ID; mContext is later cast to Activity for the registration dialog, so it must
 * be an Activity for that dialog to open.
 */
class FeedAdapter(
    mContext: Context,
    mFeedList: ArrayList<Any?>,
    prefs: SharedPreferences,
    mFeedCommunicator: MapListener,
    hideOptions: Boolean = false,
    profileEnabled: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context = mContext
    /**
     * A null element marks the loading row; every non-null element is cast to FeedResponseFields
     * when it is bound or tapped, so other types fail at that cast.
     */
    private var feedList: ArrayList<Any?> = mFeedList

    /**
     * The like-area listener checks this at tap time, so a change made through setLikeBlocked also
     * applies to rows already on screen.
     */
    private var likeBlocked = false

    /**
     * Compared in getItemViewType and onCreateViewHolder; any value other than feedViewType gets
     * the loading layout.
     */
    private val feedViewType = 0
    private val loadingViewType = 1
    val preferences: SharedPreferences = prefs
    /**
     * Readable from outside but replaceable only inside the adapter.
     */
    var feedCommunicator: MapListener = mFeedCommunicator
        private set
    val hideOptions: Boolean = hideOptions
    val profileEnabled: Boolean = profileEnabled

    fun setLikeBlocked(blocked: Boolean) {
        likeBlocked = blocked
    }

    override fun getItemCount(): Int {
        return feedList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (feedList[position] == null) {
            loadingViewType
        } else {
            feedViewType
        }
    }

    /**
     * Loading rows are skipped. Any exception in the body, such as a null entry hitting f!! or a
     * null totalLike, is caught and printed, and views not yet set keep whatever an earlier bind
     * of this recycled holder left in them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeedViewHolder) {
            try {
                val f = feedList[position] as FeedResponseFields?
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName).text =
                    f?.vName.stringOrDefault()

                // tiMediaType 1 shows only the post image, 2 shows the video container and passes
                // the media URL to bindVideo, and any other value hides the image, the video
                // container and the video controller.
                if (f!!.tiMediaType.intOrDefault() == 1) {

                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility =
                        View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility =
                        View.GONE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility =
                        View.VISIBLE
                } else if (f.tiMediaType.intOrDefault() == 2) {

                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility =
                        View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility =
                        View.GONE
                    holder.bindVideo(f.vMediaFile)
                } else {
                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility =
                        View.GONE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility =
                        View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility =
                        View.GONE
                }

                // A null totalLike or totalComment throws at the !! here and ends the bind through
                // the outer catch.
                val likeString =
                    if (f.totalLike!!.intOrDefault() > 1) holder.itemView.context.getString(R.string.likes) else holder.itemView.context.getString(
                        R.string.like
                    )
                val commentString =
                    if (f.totalComment!!.intOrDefault() > 1) holder.itemView.context.getString(R.string.comments) else holder.itemView.context.getString(
                        R.string.comment
                    )

                // An isLike of 0 gives the gray icon and gray count; any other value gives the
                // blue icon and primary color.
                if (f.isLike.intOrDefault() == 0) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed)
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.colorGray
                            )
                        )
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgLike)
                        .setImageResource(R.drawable.like_gray)

                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed)
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.colorPrimary
                            )
                        )
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgLike)
                        .setImageResource(R.drawable.like_blue)
                }

                // The location text is still set below even when hidden, so a recycled row does
                // not keep the previous post's location.
                if (TextUtils.isEmpty(f.vLocation.stringOrDefault())) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).visibility =
                        View.GONE

                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).visibility =
                        View.VISIBLE
                }

                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).text =
                    StringEscapeUtils.unescapeJava(f.vLocation.stringOrDefault())

                // The count gets a leading space, so a totalLike of 12 shows as " 12".
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed).text =
                    String.format(
                        " %s",
                        f.totalLike.intOrDefault()
                    )
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textCommentFeed).text =
                    String.format(
                        " %s",
                        f.totalComment.intOrDefault()
                    )
                // LinkMovementMethod lets links inside the description text receive taps.
                holder.itemView.findViewById<ReadMoreTextView>(ViewIds.textDescription).movementMethod =
                    LinkMovementMethod()
                holder.itemView.findViewById<ReadMoreTextView>(ViewIds.textDescription).text =
                    StringEscapeUtils.unescapeJava(f.txDescription.stringOrDefault())
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textPostDate).text =
                    f.iCreatedAt.stringOrDefault()
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoPreview).visibility =
                    View.VISIBLE

                // A new listener is attached on each bind so it captures this row's current entry,
                // and a tap on the post image opens the image screen with that entry's media file.
                holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost)
                    .setOnClickListener(
                        ProfileImageClickListener(
                            holder,
                            f
                        )
                    )
                // A user who is not logged in and is flagged as a guest gets the registration
                // dialog and nothing else. A user who is neither logged in nor a guest falls
                // through to the like list like a logged-in user.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            try {
                                if (!preferences.getBoolean(
                                        "IS_LOGGED",
                                        false
                                    ).booleanOrDefault(false)
                                ) {
                                    if (preferences.getBoolean("IS_GUEST", false)
                                            .booleanOrDefault(false)
                                    ) {
                                        // The adapter's constructor context is used here, not the
                                        // row's; if it is not an Activity the cast throws and the
                                        // Throwable catch below only prints it.
                                        val dialog =
                                            RegistrationRequiredDialog(context as Activity)
                                        dialog.show()
                                        return
                                    }
                                }
                                // With a like count of 0 the tap does nothing; with 3 it opens the
                                // like list for this post's iPostId.
                                if (f.totalLike!! > 0) {
                                    val intent = Intent(
                                        holder.itemView.context,
                                        FeedLikeListActivity::class.java
                                    )
                                    intent.putExtra("iPostId", f.iPostId)
                                    holder.itemView.context.startActivity(intent)
                                }

                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }

                        }

                    })
                // Loads the media file into the video preview, first as a thumbnail at a tenth of
                // full size, with the placeholder drawable shown while loading and on failure.
                ImageLoader.with(holder.itemView.context)
                    .load(Uri.parse(f.vMediaFile.stringOrDefault()))
                    .thumbnail(0.1f)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                    ).into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoPreview))

                // load the images
                val context = holder.itemView.context
                // The media file goes to the post image and vProfilePic to the round avatar; the
                // two calls differ only in the URL, the target view and the last flag.
                AppUtils.loadImageFromUrl(
                    context,
                    f.vMediaFile.stringOrDefault(),
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost),
                    false
                )
                AppUtils.loadImageFromUrl(
                    context,
                    f.vProfilePic.stringOrDefault(),
                    holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile),
                    true
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Loading rows get a plain ItemViewHolder, which onBindViewHolder never fills.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == feedViewType) {
            FeedViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.item_recycler_feed,
                    parent,
                    false
                )
            )
        } else {
            ItemViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.item_recycler_loading,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Only post rows are passed on to the base implementation; loading rows are left as they are.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is FeedViewHolder) {
            super.onViewRecycled(holder)
        }
    }

    /**
     * Listeners are set once per holder here instead of on every bind, so each one looks up
     * feedList[adapterPosition] when tapped to reach the entry the holder shows at that moment,
     * and needs the row to still be bound.
     */
    inner class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<LinearLayout>(ViewIds.llFeedComment)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // A tap on the comment area passes the position and post id to onMapReady;
                        // a null iPostId throws at the !!.
                        feedCommunicator.onMapReady(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iPostId!!)
                    }
                })
            itemView.findViewById<LinearLayout>(ViewIds.llFeedLike)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // When not blocked, the like tap passes the position, post id and the
                        // entry's current isLike value; the adapter itself does not change the
                        // icon or the count.
                        if (!likeBlocked) {
                            feedCommunicator.onZoomChanged(
                                adapterPosition,
                                (feedList[adapterPosition] as FeedResponseFields).iPostId!!,
                                (feedList[adapterPosition] as FeedResponseFields).isLike!!
                            )
                        }
                    }
                })
            itemView.findViewById<LinearLayout>(ViewIds.llFeedShare)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The share area passes the position and post id to onCameraMoved.
                        feedCommunicator.onCameraMoved(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iPostId!!)
                    }
                })
            itemView.findViewById<AppCompatTextView>(ViewIds.textUserName)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Tapping the user name calls onMapClicked with the poster's iUserId, the
                        // same call the popup menu's opt2 item makes.
                        feedCommunicator.onMapClicked(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iUserId!!)
                    }

                })
            // The menu is anchored to the tapped icon and built fresh on each tap from the entry
            // at that moment.
            itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                  showPopupMenu(view!!)
                }

            })

            // Taps anywhere on the video container are routed to the play button, so both open the
            // same video screen.
            itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).setOnClickListener(PlayButtonClickListener(itemView)
            )
            itemView.findViewById<AppCompatImageView>(ViewIds.imgPlayPause).setOnClickListener(object  : View.OnClickListener{
                override fun onClick(view: View?) {

                    val intent = Intent(itemView.context, VideoViewActivity::class.java)
                    // The media file URL is passed under the key VIDEO_URL; the player screen
                    // receives it even when it is null.
                    intent.putExtra("VIDEO_URL",(feedList[adapterPosition] as FeedResponseFields).vMediaFile)
                    itemView.context.startActivity(intent)

                }

            })
            itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // All three values are read from the entry at tap time, and the check below
                    // stops the tap unless a non-empty name and two non-zero coordinates are
                    // present.
                    val location = (feedList[adapterPosition] as FeedResponseFields).vLocation
                    val latitude = (feedList[adapterPosition] as FeedResponseFields).dbLatitude
                    val longitude = (feedList[adapterPosition] as FeedResponseFields).dbLongitude

                    // A coordinate of exactly 0 means no position was saved, so the tap is ignored.
                    if (location.isNullOrEmpty() || latitude == null || longitude == null || latitude == 0.0 || longitude == 0.0) return


                    // With location "Harbor" at 12.5 and 77.25 the listener receives that name and
                    // LatLng(12.5, 77.25) together with the row position.
                    feedCommunicator.onLocationSelected(
                        adapterPosition,
                        location,
                        LatLng(latitude, longitude)
                    )
                }

            })
        }

        fun bindVideo(videoUrl: String?) {

        }

        // Forwards a tap on the video area to the play/pause button
        inner class PlayButtonClickListener(private val view: View) : View.OnClickListener {
            override fun onClick(v: View?) {
                // performClick runs the play button's own listener, which opens the video screen
                // for this row.
                view.findViewById<AppCompatImageView>(ViewIds.imgPlayPause).performClick()

            }
        }

        /**
         * The menu ids map as opt1 hide, opt2 profile, opt4 report and opt5 delete. A post whose
         * iUserId equals the stored USER_ID shows only delete; any other post shows hide, profile
         * and report. When hideOptions is false and profileEnabled is true, profile and hide are
         * then removed, so another user's post shows only report.
         */
        fun showPopupMenu(view: View){
            val context = itemView.context
            val popupMenu = PopupMenu(context, view, Gravity.END)
            popupMenu.menuInflater.inflate(R.menu.popup_feed, popupMenu.menu)
            val optDelete = popupMenu.menu.findItem(R.id.opt5)
            val optHide = popupMenu.menu.findItem(R.id.opt1)
            val optReport = popupMenu.menu.findItem(R.id.opt4)
            val optProfile = popupMenu.menu.findItem(R.id.opt2)
            val feed: FeedResponseFields = feedList[adapterPosition] as FeedResponseFields
            val iUserId = feed.iUserId
            // Without a stored USER_ID the value is 0, so a post with any non-zero iUserId, or a
            // null one, gets the set of options for other users' posts.
            val userId: Long =preferences.getLong("USER_ID", 0)

            if (iUserId == null || iUserId != userId) {
                optDelete.setVisible(false)
                optHide.setVisible(true)
                optProfile.setVisible(true)
                optReport.setVisible(true)
                val isFollowUser: Int? =(feedList[adapterPosition] as FeedResponseFields) .isFollowUser
                if (isFollowUser != null) {
                    isFollowUser.toInt()
                }
            } else {
                optDelete.setVisible(true)
                optProfile.setVisible(false)
                optHide.setVisible(false)
                optReport.setVisible(false)
            }

            if (!hideOptions && profileEnabled) {
                optProfile.setVisible(false)
                optHide.setVisible(false)
            }
            // Each item calls a different listener method with the position and either the post id
            // or, for opt2, the user id; true is returned for every item, including ids not
            // listed.
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    when (item!!.itemId) {
                        R.id.opt1 -> feedCommunicator.onMapLongPressed(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iPostId!!)
                        R.id.opt2 -> feedCommunicator.onMapClicked(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iUserId!!)
                        R.id.opt4 -> feedCommunicator.onRouteStarted(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iPostId!!)
                        R.id.opt5 -> feedCommunicator.onRouteEnded(adapterPosition, (feedList[adapterPosition] as FeedResponseFields).iPostId!!)
                    }
                    return true
                }
            })
            popupMenu.show()
        }

    }

    /**
     * Holds the holder and the entry it was bound with, so a tap uses that entry even if the list
     * has changed since.
     */
    private class ProfileImageClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val feed: FeedResponseFields
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                val intent = Intent(
                    holder.itemView.context,
                    UserProfileImageActivity::class.java
                )
                // The extra named userprofile carries the post's media file, not the poster's
                // picture, and name is always sent as an empty string.
                intent.putExtra("userprofile", feed.vMediaFile)
                intent.putExtra("name", "")
                holder.itemView.context.startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }
}
