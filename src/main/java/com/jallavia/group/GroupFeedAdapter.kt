/*
 * Binds a list of group feed posts, with null entries standing in for a loading row, to a
 * RecyclerView. getItemViewType maps null to the loading type, onCreateViewHolder inflates either
 * the post layout or the loading layout, and onBindViewHolder fills a FeedViewHolder from a
 * FeedResponseFields entry. Each FeedViewHolder wires its click listeners once, when it is
 * created. At click time each listener reads the current entry at adapterPosition and then
 * forwards ids to the MapEventListener, starts VideoViewActivity, or opens a popup menu. The
 * popup's options depend on feedType, the post's membership flag and the user id stored in the
 * SharedPreferences.
 */
package com.jallavia.group

import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.feed.VideoViewActivity
import com.jallavia.other.AspectRatioImageView
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.widgets.ReadMoreTextView
import com.google.android.gms.maps.model.LatLng
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.FeedResponseFields
import app.callbacks.MapEventListener
import app.ids.ViewIds

/**
 * Every entry in feedList must be either null or a FeedResponseFields. Any other type makes the
 * cast in binding or in the click listeners throw a ClassCastException.
 */
class GroupFeedAdapter(
    feedType: Int,
    feedList: ArrayList<Any?>,
    preferences: SharedPreferences,
    communicator: MapEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps the list it was given rather than a copy, so the caller's edits to that
     * list show up only after a matching notify call.
     */
    private var feedList: ArrayList<Any?> = feedList

    /**
     * Only these two view types exist. onCreateViewHolder checks for feedViewType alone, so any
     * other value gets the loading layout.
     */
    private val loadingViewType:Int = 1
    private var feedViewType:Int = 0
    val preferences: SharedPreferences = preferences
    /**
     * The listeners in FeedViewHolder read this property when a tap happens, not when the holder
     * is created.
     */
    var communicator: MapEventListener = communicator
        private set
    /**
     * Setting feedType rebinds every row. The popup menu reads feedType each time it opens, so a
     * change affects the next menu shown.
     */
    var feedType:Int = feedType
        set(value) {
        field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return feedList.size
    }

    // A null entry stands for the loading row
    override fun getItemViewType(position: Int): Int {
        // For a list [post, post, null] this returns 0, 0, 1, which puts the loading row last.
        return if (feedList[position] == null) {
            loadingViewType
        }else{
            feedViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are ItemViewHolder instances and need no binding, so only post rows go past
        // this check.
        if (holder is FeedViewHolder) {
            val pos = feedList[position] as FeedResponseFields
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName).setText(pos.vName)
            // With tiMediaType 1 only imgPost shows. With 2 only rlVideoPost shows, and vMediaFile
            // is kept in videoUrl. Any other value, null included, hides all three views. The
            // video controller is hidden in every branch.
            when (pos.tiMediaType) {
                1 -> {
                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility = View.GONE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility = View.VISIBLE
                }
                2 -> {
                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility = View.VISIBLE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility = View.GONE

                    holder.videoUrl = pos.vMediaFile
                }
                else -> {
                    holder.itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).visibility = View.GONE
                    holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(ViewIds.llVideoController).visibility = View.GONE
                }
            }
            val totalLike: String = if (pos.totalLike!! > 1) holder.itemView.context.getString(R.string.likes) else holder.itemView.context.getString(R.string.like)
            val totalComment: String = if (pos.totalComment!! > 1) holder.itemView.context.getString(R.string.comments) else holder.itemView.context.getString(R.string.comment)
            // Any value other than 0 takes the liked branch, and that includes null, since null !=
            // 0 is true.
            if (pos.isLike != 0) {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgLike)
                    .setImageResource(R.drawable.like_blue)
            } else {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorGray))
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgLike)
                    .setImageResource(R.drawable.like_gray)
            }
            // TextUtils.isEmpty counts both null and "" as empty, so a post without a location
            // name collapses the location row.
            if (TextUtils.isEmpty(pos.vLocation))
            {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).visibility = View.GONE
            }
            else
            {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).visibility = View.VISIBLE
            }
            // The text is set in both cases, so a recycled row never keeps the previous post's
            // location.
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).text = pos.vLocation
            // The count is shown after a leading space, for example totalLike 5 gives " 5".
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLikeFeed).text = " " + pos.totalLike
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textCommentFeed).text = " " + pos.totalComment
            // LinkMovementMethod lets links inside the description respond to taps.
            holder.itemView.findViewById<ReadMoreTextView>(ViewIds.textDescription).movementMethod = LinkMovementMethod()
            holder.itemView.findViewById<ReadMoreTextView>(ViewIds.textDescription).text = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(pos.txDescription)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textPostDate).text = pos.iCreatedAt
            // The preview view is made visible and loaded from vMediaFile for every media type.
            // Which of its containers shows it depends on the branches above.
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoPreview).visibility = View.VISIBLE
            ImageLoader.with(holder.itemView.context).load(pos.vMediaFile)
                .thumbnail(0.1f)
                .into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoPreview))
            // The post image is loaded only when the post has a media file.
            pos.vMediaFile?.let { mediaFile ->
            AppUtils.loadImageFromUrl(
                holder.itemView.context,
                mediaFile,
                holder.itemView.findViewById<AspectRatioImageView>(ViewIds.imgPost),
                false
            )
            }
            // A null vProfilePic throws here, after the rest of the row has been bound.
            AppUtils.loadImageFromUrl(holder.itemView.context,pos.vProfilePic!!,holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserProfile), true)
        }
    }

    /**
     * The viewType values come from getItemViewType, so a null entry gets the loading layout and a
     * post gets item_recycler_feed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == feedViewType) {
            return FeedViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_feed, parent, false)
            )
        }else{
            return ItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_loading, parent, false))
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is FeedViewHolder)
        {
            super.onViewRecycled(holder)
        }
    }

    /**
     * Declared inner so that the listeners can reach the adapter's feedList, communicator,
     * preferences and feedType. The listeners are attached once, and because they look up
     * adapterPosition when tapped they stay correct after the holder is rebound to another post.
     */
    inner class FeedViewHolder : RecyclerView.ViewHolder {
        /**
         * Set during binding for tiMediaType 2 only. The play listener below reads vMediaFile from
         * the list entry instead of this field.
         */
        var videoUrl: String? = null

        constructor(itemView: View) : super(itemView) {
            itemView.findViewById<LinearLayout>(ViewIds.llFeedComment)
                .setOnClickListener {
                    // A tap on the comment area forwards the row position and iPostId. A null
                    // iPostId throws at the !!.
                    communicator.onFocusChanged(
                        adapterPosition,
                        (feedList[adapterPosition] as FeedResponseFields).iPostId!!
                    )
                }
            itemView.findViewById<LinearLayout>(ViewIds.llFeedLike)
                .setOnClickListener {
                    // A tap on the like area forwards the post's current isLike value along with
                    // its id. The row itself does not change colour until it is rebound.
                    communicator.onRangeChanged(
                        adapterPosition,
                        (feedList[adapterPosition] as FeedResponseFields).iPostId!!,
                        (feedList[adapterPosition] as FeedResponseFields).isLike!!
                    )
                }
            itemView.findViewById<LinearLayout>(ViewIds.llFeedShare)
                .setOnClickListener {
                    communicator.onDragStarted(
                        adapterPosition,
                        (feedList[adapterPosition] as FeedResponseFields).iPostId!!
                    )
                }
            // Tapping the user name goes to the same onSlotClosed call as the popup's view-profile
            // option, with iUserId.
            itemView.findViewById<AppCompatTextView>(ViewIds.textUserName)
                .setOnClickListener {
                    communicator.onSlotClosed(
                        adapterPosition,
                        (feedList[adapterPosition] as FeedResponseFields).iUserId!!
                    )
                }
            itemView.findViewById<AppCompatImageView>(ViewIds.imgNavigate)
                .setOnClickListener { v ->
                    val popup =
                        PopupMenu(itemView.context, v)
                    // A new PopupMenu is built and inflated on every tap, so the visibility
                    // settings below apply only to the menu about to be shown.
                    popup.menuInflater.inflate(R.menu.popup_group_post_detail, popup.menu)
                    val opt1 = popup.menu.findItem(R.id.opt1)
                    val opt2 = popup.menu.findItem(R.id.opt2)
                    val opt3 = popup.menu.findItem(R.id.opt3)
                    val opt4 = popup.menu.findItem(R.id.opt4)
                    // The membership flag is read from the entry at the moment of the tap.
                    val isMemberAvailable = (feedList[adapterPosition] as FeedResponseFields).isMemberAvailable;

                    // Options depend on membership, feed type and whether the post is the current user's
                    if (isMemberAvailable != 1) {
                        opt1.isVisible = false
                        opt2.isVisible = true
                        opt3.isVisible = false
                        opt4.isVisible = true
                    }else{
                            if (feedType == 1)
                            {
                                // The stored USER_ID defaults to 0L when it is absent, so with no
                                // stored id a post whose iUserId is 0 is treated as the user's
                                // own.
                                if ((feedList[adapterPosition] as FeedResponseFields).iUserId != PrefsHelper.get(preferences, "USER_ID", 0L)!!) {
                                    opt1.isVisible = false
                                    opt2.isVisible = true
                                    opt3.isVisible = false
                                    opt4.isVisible = true
                                }
                                else
                                {
                                    opt1.isVisible = true
                                    opt2.isVisible = false
                                    opt3.isVisible = false
                                    opt4.isVisible = false
                                }
                            }
                            else if (feedType == 2)
                            {
                                if ((feedList[adapterPosition] as FeedResponseFields).iUserId != PrefsHelper.get(preferences, "USER_ID", 0L)!!) {
                                    opt1.isVisible = true
                                    opt2.isVisible = true
                                    opt3.isVisible = true
                                    opt4.isVisible = true
                                }
                                else
                                    {
                                        opt1.isVisible = true
                                        opt2.isVisible = false
                                        opt3.isVisible = false
                                        opt4.isVisible = false
                                    }
                            }
                            else if (feedType == 3)
                            {
                                opt1.isVisible = true
                                opt2.isVisible = false
                                opt3.isVisible = false
                                opt4.isVisible = true
                            }
                            else
                            {
                                // Any feedType other than 1, 2 or 3 follows the same own-post
                                // versus other-post split as feedType 1.
                                if ((feedList[adapterPosition] as FeedResponseFields).iUserId != PrefsHelper.get(preferences, "USER_ID", 0L)!!) {
                                    opt1.isVisible = false
                                    opt2.isVisible = true
                                    opt3.isVisible = false
                                    opt4.isVisible = true
                                } else {
                                    opt1.isVisible = true
                                    opt2.isVisible = false
                                    opt3.isVisible = false
                                    opt4.isVisible = false
                                }
                            }
                    }

                    // Items are matched by comparing their title with localized strings, not by
                    // menu id, so each menu title must equal one of these strings exactly. An item
                    // that matches none of them does nothing, and the listener still returns true,
                    // marking the click as handled.
                    popup.setOnMenuItemClickListener { item->
                        when {
                            item.title.equals(itemView.context.getString(R.string.remove_post)) -> {
                                communicator.onSlotOpened(
                                    adapterPosition,
                                    (feedList[adapterPosition] as FeedResponseFields).iPostId!!
                                )
                            }
                            // Both the report option and the remove-user option pass the post
                            // author's iUserId, not the post id.
                            item.title.equals(itemView.context.getString(R.string.report_user)) -> {
                                communicator.onPageChanged(
                                    adapterPosition,
                                    (feedList[adapterPosition] as FeedResponseFields).iUserId!!
                                )
                            }
                            item.title.equals(itemView.context.getString(R.string.remove_user)) -> {
                                communicator.onDragEnded(
                                    adapterPosition,
                                    (feedList[adapterPosition] as FeedResponseFields).iUserId!!
                                )
                            }
                            item.title.equals(itemView.context.getString(R.string.view_user_prof)) -> {
                                communicator.onSlotClosed(adapterPosition,(feedList[adapterPosition] as FeedResponseFields).iUserId!!)
                            }
                        }
                        true
                    }
                    popup.show()
                }

            // Tapping the video area behaves like tapping the play button
            itemView.findViewById<RelativeLayout>(ViewIds.rlVideoPost).setOnClickListener {
                // The tap is routed through performClick so that both views open the video through
                // one listener.
                itemView.findViewById<AppCompatImageView>(ViewIds.imgPlayPause).performClick()
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.imgPlayPause)
                .setOnClickListener {
                    // vMediaFile is read from the list at tap time and passed under the
                    // "VIDEO_URL" extra. A null value is passed through as is.
                    val videoIntent = Intent(itemView.context, VideoViewActivity::class.java)
                    videoIntent.putExtra("VIDEO_URL", (feedList[adapterPosition] as FeedResponseFields).vMediaFile)
                    itemView.context.startActivity(videoIntent)
                }

            itemView.findViewById<AppCompatTextView>(ViewIds.textLocation).setOnClickListener {
                val vLocation = (feedList[adapterPosition] as FeedResponseFields).vLocation
                val dbLatitude = (feedList[adapterPosition] as FeedResponseFields).dbLatitude
                val dbLongitude = (feedList[adapterPosition] as FeedResponseFields).dbLongitude
                // A coordinate of exactly 0 means no position was saved, so the tap does nothing.
                if (!vLocation.isNullOrEmpty() && dbLatitude != null && dbLongitude != null && dbLatitude != 0.0 && dbLongitude != 0.0) {
                    // The location name is sent together with a LatLng built from the stored
                    // coordinates, which the check above has confirmed are present and non-zero.
                    communicator.onPlaceSelected(
                        adapterPosition, vLocation, LatLng(
                            dbLatitude,
                            dbLongitude
                        )
                    )
                }
            }
        }
    }
}
