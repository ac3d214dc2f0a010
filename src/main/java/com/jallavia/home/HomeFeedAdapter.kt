/*
 * Shows a feed where each non-null entry of mOfferItemList is a HomeResponseFields post row and
 * each null entry is a loading row. getItemViewType picks the row kind from nullness, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills a post row from its
 * entry and from the local chat database, then attaches click listeners. Each listener starts
 * another activity, passing the same entry or its media. The list given to the constructor is read
 * directly and also handed to the sticky-headers library, so item positions and header positions
 * come from one source.
 */
package com.jallavia.home

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.SelectionListener
import app.ids.ViewIds
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.other.ItemViewHolder
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.HomeResponseFields
import com.network.model.UserImagesFields
import org.apache.commons.lang3.StringEscapeUtils

/**
 * @desc An implementation of [RecyclerView.Adapter]<[RecyclerView.ViewHolder]> to handle displaying
 * of different item views.
 */
class HomeFeedAdapter(private var mOfferItemList: ArrayList<Any?>, private var userId: Long, mHomeCommunicator: SelectionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler {

    /**
     * Returned for null entries; onCreateViewHolder tests only for liveViewType, so any other type
     * gets the loading layout.
     */
    private val loadingViewType = 1
    private var liveViewType = 0

    /**
     * Gives the sticky-headers library the same list the adapter reads, so its header lookups use
     * the same positions as the rows.
     */
    override fun getAdapterData(): List<*> {
        return mOfferItemList
    }

    /**
     * Null placeholders count too, so a trailing loading row adds one to the size.
     */
    override fun getItemCount(): Int {
        return mOfferItemList.size
    }

    /**
     * @param position The current item position
     * @return viewType for the given position
     */
    override fun getItemViewType(position: Int): Int {
        // A null entry marks the loading row; for example, [post, post, null] yields types 0, 0,
        // 1.
        if (mOfferItemList[position] == null) {
            return loadingViewType
        } else {
            return liveViewType
        }
    }

    /**
     * @desc Binds the feed entry at the given position to its view holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are ItemViewHolder instances and get no binding here.
        if (holder is SwipeViewHolder) {
            // Any throwable, such as a failed cast of a non-HomeResponseFields entry, is printed
            // below and leaves the row only partly bound.
            try {
                val homeResponsFields = mOfferItemList[position] as HomeResponseFields
                // The image icon shows only when at least one image exists, which is the list
                // ImagesClickListener later hands on.
                if(homeResponsFields.arrImages==null || homeResponsFields.arrImages!!.isEmpty())
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgHomeImage).visibility=View.GONE
                else holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgHomeImage).visibility=View.VISIBLE

                // The video icon shows only for a non-empty list, since VideoClickListener reads
                // its first element.
                if(homeResponsFields.arrVideos==null ||homeResponsFields.arrVideos!!.isEmpty())
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoImage).visibility=View.GONE
                else holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoImage).visibility=View.VISIBLE

                // The empty-string prefix turns a null name into the text "null" instead of
                // throwing.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUserName).text=""+homeResponsFields.vName
                // LinkMovementMethod lets links inside the front line respond to taps.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtFrontLine).movementMethod = LinkMovementMethod()
                // unescapeJava turns escape sequences stored in the text, such as \n, into real
                // characters.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtFrontLine).text=(StringEscapeUtils.unescapeJava(homeResponsFields.vFrontLine))
                // Ids 1 to 5 each set their own drawable; 0 and unknown ids set none, and every
                // branch sets the view to GONE.
                when (homeResponsFields.iServiceId) {
                    0 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                    }
                    1 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).setImageResource(R.drawable.ic_none)
                    }
                    2 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).setImageResource(R.drawable.ic_need_ride)
                    }
                    3 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).setImageResource(R.drawable.ic_carpooling_new)
                    }
                    4 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).setImageResource(R.drawable.ic_share_ride)
                    }
                    5 -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).setImageResource(R.drawable.ic_package_delivery)
                    }
                    else -> {
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgCarService).visibility=View.GONE
                    }
                }


                // Glide RequestOptions crop the profile picture to a circle and show the default
                // user icon while loading and on failure.
                ImageLoader.with(holder.itemView.context).load(homeResponsFields.vProfilePic).apply(
                        RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_profile).error(R.drawable.ic_user_profile)).into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgUserProfile))
                // A null isAds makes the comparison false, so it takes the else branch.
                if (homeResponsFields.isAds?.toInt()==1) {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgIsSaleLive).visibility=View.GONE
                } else {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgIsSaleLive).visibility=View.GONE
                }

                // Pedestrian entries (tiPedastrain 1) show an empty plate. Otherwise the plate is
                // concatenated, so a null plate shows "null".
                if(homeResponsFields.tiPedastrain==1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtVehiClePlateno).text = ""
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtVehiClePlateno).text = "" + homeResponsFields.vVehiclePlateNo
                }
                // A post is treated as followed only when isFollow is exactly 1; null means not
                // followed.
                if (homeResponsFields.isFollow!=null && homeResponsFields.isFollow==1) {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgFollow).visibility=View.VISIBLE
                } else {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgFollow).visibility=View.GONE
                }

                holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtLastMsg).text=(homeResponsFields.lastMsg)
                // Reset on each bind because holders are reused, so a recycled row does not keep a
                // previous post's badge state.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtMessageCount).visibility=View.INVISIBLE
                // For example, a distance of 3.5 shows as "3.5 KM".
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textKM).text=""+homeResponsFields.distance+" KM"
                if(homeResponsFields.tiPedastrain==1){
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVehicle).setImageResource(R.drawable.noun_walk_pedestrain)
                } else {
                    holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVehicle).setImageResource(R.drawable.ic_car)
                }
                // Messages between this post's user and the adapter's userId are read from the
                // local chat database on every bind, with both ids passed as strings.
                val db = AppDatabase.getInstance()
                val messagesList = db.chatDao().getMessagesForPair("" + homeResponsFields.iUserId, "$userId")
                // The count text is capped; for example, 7 messages give "7" and 150 give "99+".
                if (messagesList.size > 0) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtMessageCount).visibility=View.INVISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtMessageCount).text =""+ messagesList.size
                    if (messagesList.size > 99)
                        holder.itemView.findViewById<AppCompatTextView>(ViewIds.txtMessageCount).text = "99+"
                }



                // Listeners are rebuilt on each bind so that they capture this position's entry
                // rather than one from an earlier use of the holder.
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgUserProfile).setOnClickListener(UserProfileClickListener(homeResponsFields, this, position, holder))
                holder.itemView.findViewById<RelativeLayout>(ViewIds.layout).setOnClickListener(ProfileRowClickListener(homeResponsFields, this, position, holder))
                // A long press opens the actions on this user (buddy, follow, chat, call, rate, block).
                holder.itemView.findViewById<RelativeLayout>(ViewIds.layout).setOnLongClickListener { (it.context as? HomeActivity)?.openUserDetail(homeResponsFields); true }
                // ImagesClickListener opens the image viewer with this post's images.
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgHomeImage).setOnClickListener(ImagesClickListener(homeResponsFields, this, position, holder))
                // VideoClickListener opens the video screen with the first video's URL.
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imgVideoImage).setOnClickListener(VideoClickListener(homeResponsFields, this, position, holder))
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * @desc Called when RecyclerView needs a new [RecyclerView.ViewHolder]
     * of the given type to represent an item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        // Any viewType other than liveViewType gets the loading layout and a plain ItemViewHolder.
        if(viewType == liveViewType) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_live_post, parent, false)
            return SwipeViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loading, parent, false)
            return ItemViewHolder(view)
        }
    }

    /**
     * Holder for post rows. Only its type matters to onBindViewHolder, which finds every child
     * view through itemView.
     */
    inner class SwipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val background = itemView.findViewById<ConstraintLayout>(R.id.view_background)
            val foreground = itemView.findViewById<ConstraintLayout>(R.id.view_foreground)
        }
    }

    /** OnClickListener for image view click
     */
    class UserProfileClickListener(val homeResponsFields: HomeResponseFields, homeFeedAdapter: HomeFeedAdapter,
                                   pos: Int, val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        /**
         * Opens the user profile screen with the whole entry under "RESPONSE". For putExtra to
         * accept it, HomeResponseFields must be Parcelable or Serializable.
         */
        override fun onClick(p0: View?) {
            val detail: Intent
            detail = Intent(holder.itemView.context, UserProfileActivityNwq::class.java)
            detail.putExtra("RESPONSE", homeResponsFields)
            holder.itemView.context.startActivity(detail)
        }
    }

    /**
     * Same as UserProfileClickListener, but bound to the whole row layout, so tapping anywhere on
     * the row opens the profile.
     */
    class ProfileRowClickListener(val homeResponsFields: HomeResponseFields, homeFeedAdapter: HomeFeedAdapter,
                                  pos: Int, val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val detail: Intent
            detail = Intent(holder.itemView.context, UserProfileActivityNwq::class.java)
            detail.putExtra("RESPONSE", homeResponsFields)
            holder.itemView.context.startActivity(detail)
        }
    }

    class ImagesClickListener(val homeResponsFields: HomeResponseFields, homeFeedAdapter: HomeFeedAdapter,
                              pos: Int, val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        /**
         * A null image list fails the cast to a non-null ArrayList. The catch only prints that
         * failure, and no activity starts.
         */
        override fun onClick(p0: View?) {
            try {
                val detail: Intent
                detail = Intent(holder.itemView.context, MultipleImageDialog::class.java)
                detail.putParcelableArrayListExtra(
                        "userprofile",
                        (homeResponsFields.arrImages) as java.util.ArrayList<UserImagesFields>
                )
                // The viewer gets an empty name and starts at the first image.
                detail.putExtra("name", "")
                detail.putExtra("list_item_position", 0)
                holder.itemView.context.startActivity(detail)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    class VideoClickListener(val homeResponsFields: HomeResponseFields, homeFeedAdapter: HomeFeedAdapter,
                             pos: Int, val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        /**
         * The !! and get(0) throw when the video list is null or empty. The catch only prints
         * that, but onBindViewHolder hides the icon in that case.
         */
        override fun onClick(p0: View?) {
            try{
                val detail: Intent
                detail = Intent(holder.itemView.context, ViewViewDialogActivity::class.java)
                detail.putExtra(
                        "VIDEO_URL",
                        (homeResponsFields.arrVideos)!!.get(0).vVideo
                )
                holder.itemView.context.startActivity(detail)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }
}
