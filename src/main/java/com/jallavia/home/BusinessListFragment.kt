/*
 * Shows a paged, two-column grid of businesses fetched from the signed business-listing API, and
 * opens an offer screen when one is tapped. setupRecyclerView builds the adapter and an
 * EndlessScroller over one shared items list, and wires the scroller's load request to
 * loadBusinessList. Each successful page is appended to that list. Pull-to-refresh, a SearchEvent
 * or a filter result each follow the same order: clear items, notify the adapter, reset the
 * scroller and ask it to load again. searchKeyword carries the current search into every request
 * until the fragment becomes visible again.
 */
package com.jallavia.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.SelectionListener
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.ads.AdsAdapter
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.business.MyOfferActivity
import com.jallavia.business.ShopFilterActivity
import com.jallavia.events.SearchEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.longOrDefault
import com.network.ApiClient
import com.network.api.BusinessListingApi
import com.network.model.AdsResponseFields
import com.network.model.BusinessListFields
import com.network.model.BusinessListResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BusinessListFragment:BaseFragment(),AdsAdapter.AdClickListener {
    /**
     * Mirrors the last value given to setUserVisibleHint. onSearch reads it, so only the visible
     * page reacts to a search.
     */
    private var userVisibleHint: Boolean = false
    private lateinit var userListAdapter: AdsAdapter
    /**
     * Tags the ShopFilterActivity launch so that onActivityResult handles only that screen's
     * result.
     */
    private val requestCode=9002
    /**
     * The adapter and the EndlessScroller both hold this same instance, so it is cleared and
     * appended in place and never reassigned.
     */
    private  var items: ArrayList<Any?> = ArrayList()
    private lateinit var loadMoreHelper: EndlessScroller
    /**
     * Sent as the last argument of every listing request. onSearch sets it, and setUserVisibleHint
     * resets it to null when the page is shown.
     */
    private var searchKeyword:String? = null
    private var filterIds= ArrayList<String?>()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SelectionListener) {
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_live_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }
    /**
     * Called only through the scroller's onLoadMoreRequested. Each call fetches one page at the
     * scroller's current offset and appends it to items, or reports a failed load to the scroller.
     */
    private fun loadBusinessList(){

        // Without a connection the scroller is told the load failed, so it is not left waiting,
        // and no request is sent.
        if (!AppUtils.checkNetworkConnected(context!!, true)) {
            loadMoreHelper.onLoadFailed()
            return
        }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing=true

        val apiService=ApiClient().createService(BusinessListingApi::class.java)

        // Nonce, timestamp and signature are taken fresh for each request and passed together in
        // the first three arguments.
        val nonce = RequestSigner.instance.getNonce()

        val timestamp = RequestSigner.instance.getTimestamp()

        val signature = RequestSigner.instance.getSignature()

        // If no token is stored under AUTHORIZATION, the getString default is used after the
        // "Bearer " prefix.
        val authToken="Bearer "+preferences.getString("AUTHORIZATION","")!!

        // The offset comes from loadMoreHelper.getOffset() and 100 is the page size.
        // Longitude is passed before latitude, and the order must match businessDetailGet.
        apiService.businessDetailGet(nonce, timestamp,signature, loadMoreHelper.getOffset(),location.longitude.toString(),location.latitude.toString(),authToken,(activity as BaseActivity).getLanguage(),100,searchKeyword).
        enqueue(object : Callback<BusinessListResponse> {
            override fun onResponse(
                call: Call<BusinessListResponse>?,
                response: Response<BusinessListResponse>?
            ) {

                // The response can arrive after the view is destroyed. The spinner is touched only
                // while a view still exists.
                if (view?.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh)!=null)
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing=false

                val responseData = response?.body()
                // Success is judged by the responseCode field in the body, not the HTTP status. A
                // null body goes to the else branch with a null message, so no empty state is
                // shown.
                if (responseData?.responseCode==200) {

                    try{
                        requireView().findViewById<TextView>(ViewIds.tvNoDataFound).visibility=View.GONE
                        // A missing limit, totalCount or businessList throws on !!. The catch
                        // below then skips the append and reports a failed load to the
                        // scroller.
                        loadMoreHelper.configure(response?.body()?.responseData?.limit!!,response?.body()?.responseData?.totalCount!!)

                    items.addAll(response?.body()?.responseData?.businessList!!)
                    // The whole list is redrawn at once, and again from a posted runnable that
                    // runs after the current main-thread work.
                    requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).recycledViewPool.clear()
                    requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).post(
                        Runnable {  requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter!!.notifyDataSetChanged() }
                    )
                    requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter!!.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter!!.notifyItemRangeInserted(0,response?.body()?.responseData?.businessList!!.size)

                    loadMoreHelper.onLoadFinished()
                        // This is checked after the append, so it is true only when the list was
                        // empty and the page brought no businesses. The empty state then shows
                        // with a blank message.
                        if (items.isEmpty()) showEmptyState(true)
                    }catch (e:Exception){
                        e.printStackTrace()
                        loadMoreHelper.onLoadFailed()
                    }

                }else{
                    val errorMessage=response?.body()?.responseMessage
                    loadMoreHelper.onLoadFailed()
                    // This is the Fragment's own getUserVisibleHint(). A server message is shown
                    // only on the page the user is looking at.
                    if (errorMessage!=null && getUserVisibleHint()){
                        try{
                            showEmptyState(true,response?.body()?.responseMessage.toString())
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Exceptions are swallowed here, for example requireView() throwing once the view is
            // gone.
            override fun onFailure(call: Call<BusinessListResponse>, t: Throwable) {
                try {
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh)
                        .isRefreshing = false
                    loadMoreHelper.onLoadFailed()
                } catch (e: Exception) {
                }
            }
        })

    }
    /**
     * Must run in onViewCreated before any load, refresh, search or filter result, because each of
     * these uses the lateinit loadMoreHelper.
     */
    @SuppressLint("MissingPermission")
    private fun setupRecyclerView(){
        requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).recycledViewPool.clear()
        userListAdapter= AdsAdapter(items,this,true)
        // Two vertical columns. GAP_HANDLING_NONE keeps the layout from moving items between spans
        // to fill gaps.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).layoutManager=layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter=userListAdapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).itemAnimator = null

        loadMoreHelper = EndlessScroller(requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList), items)
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // The offset passed in is ignored, because loadBusinessList reads
            // loadMoreHelper.getOffset() itself.
            override fun onLoadMore() {}

            override fun onLoadMoreRequested(offset: Int) {
                loadBusinessList()
            }
        })
        // Any scroll dismisses the host's search. The cast requires the host to be HomeActivity.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                (activity as HomeActivity).dismissSearch()
            }
        })
        // The reset order, clear then notify then reset then loadMore, keeps the adapter from
        // pointing at removed rows before the scroller starts again from its reset state.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                items.clear()
                userListAdapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.loadMore()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing=false
            }
        })



        // Requests the first page as soon as the list is set up.
        loadMoreHelper.loadMore()

        // The filter button is hidden. Its click starts ShopFilterActivity for a result with
        // requestCode, which onActivityResult picks up.
        requireView().findViewById<AppCompatImageView>(ViewIds.imgFilterHome).visibility=View.GONE
        requireView().findViewById<AppCompatImageView>(ViewIds.imgFilterHome).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                startActivityForResult(Intent(activity!!,ShopFilterActivity::class.java),requestCode)
            }

        })

    }

    /**
     * With isShow true, shows the no-data text with responseMessage, which defaults to blank. With
     * false, hides the text and its container. tvRefresh is hidden in both cases.
     */
    fun showEmptyState(isShow:Boolean,responseMessage:String=""){
        if (isShow){
            requireView().findViewById<TextView>(ViewIds.tvNoDataFound).visibility=View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvNoDataFound).text=responseMessage
            requireView().findViewById<TextView>(ViewIds.tvRefresh).visibility=View.GONE
            requireView().findViewById<View>(ViewIds.emptyDataContainer).visibility=View.VISIBLE
        }else
        {
            requireView().findViewById<TextView>(ViewIds.tvNoDataFound).visibility=View.GONE
            requireView().findViewById<TextView>(ViewIds.tvRefresh).visibility=View.GONE
            requireView().findViewById<View>(ViewIds.emptyDataContainer).visibility=View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
    override fun onAdClick(item: AdsResponseFields, position: Int) {
        super.onAdClick(item, position)
    }

    /**
     * Opens MyOfferActivity for the tapped business with swiping turned off. The id is passed as a
     * Long through longOrDefault.
     */
    override fun onBusinessClick(item: BusinessListFields, position: Int) {
        val intent = Intent(getContext(), MyOfferActivity::class.java)
        intent.putExtra("isSwipable", false)
        intent.putExtra("iBusinessDetailId", item.iBusinessDetailId.longOrDefault())
        startActivity(intent)
    }

    /**
     * When the page becomes visible and its view already exists, the host's search is cleared and
     * searchKeyword is dropped. This does not reload, so the items already shown stay.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisibleHint =isVisibleToUser
        if (view?.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh)!= null && isVisibleToUser) {
            try {
                println("==>> setUserVisibleHint :ShopListFragment")
                (activity as HomeActivity).clearSearch()
                searchKeyword=null
            }catch (e:Throwable){
                e.printStackTrace()
            }
        }
    }

    /**
     * The isRegistered check stops a second register call when onStart runs again. Unregistering
     * happens only in onDestroy, so events still arrive while the fragment is stopped.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, because it touches the adapter. Hidden pages ignore it, so
     * only the visible list reloads with event.keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        if (userVisibleHint) {
            searchKeyword=event.keyword
            items.clear()
            userListAdapter.notifyDataSetChanged()
            loadMoreHelper.reset()
            loadMoreHelper.loadMore()
        }
    }

    /**
     * Handles only the filter screen's result with RESULT_OK. data must be non-null and hold an
     * ArrayList under "filterId".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode==this.requestCode && resultCode==Activity.RESULT_OK){

            filterIds= data!!.getSerializableExtra("filterId") as ArrayList<String?>
            // Joins the list without brackets or spaces. For example, [3, 7] becomes "3,7".
            var strFilterIds=filterIds.toString().replace("[","").replace("]","").replace(" ","")

            items.clear()
            userListAdapter.notifyDataSetChanged()
            loadMoreHelper.reset()
            loadMoreHelper.loadMore()
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing=false
        }
    }
}
