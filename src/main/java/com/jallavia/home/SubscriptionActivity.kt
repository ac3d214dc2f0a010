/*
 * Shows a two-tab screen that swaps a subscribers list and a subscriptions list inside one
 * container, and broadcasts search queries typed into a shared field. onCreate reads the user id,
 * profile flag and both counts from the launching Intent, and builds both fragments once. On a
 * fresh start it adds the subscribers fragment; after recreation it re-syncs the tab highlight
 * with whatever fragment the manager restored. Tab clicks go through onClick to switchTab, which
 * replaces the container's fragment, and back presses go through finishWithResult, which checks
 * the current fragment before closing.
 */
package com.jallavia.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.SearchEvent
import com.jallavia.utils.AppUtils
import org.greenrobot.eventbus.EventBus

class SubscriptionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both fragments are built once in onCreate with the same profile flag and user id, and the
     * same objects are handed to every later tab switch.
     */
    private lateinit var subscribersFragment: SubscribersFragment
    private lateinit var subscriptionFragment: SubscriptionsFragment
    private var userId: Long = 0L
    /**
     * Last submitted query; null when the submitted text was blank after trimming.
     */
    private var searchText: String? = null
    private var totalSubscribers: String = "0"
    private var totalSubscriptions: String = "0"


    @SuppressLint("WrongConstant")
    private fun addInitialFragment() {
        // Marks the subscribers tab selected to match the fragment being added; called only on a
        // fresh start, since after recreation the fragment manager restores the container itself.
        findViewById<AppCompatTextView>(ViewIds.textSubscribers).isSelected = true
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            add(R.id.subscriptionContainer, subscribersFragment)
            commit()
        }
    }

    @SuppressLint("WrongConstant")
    private fun switchTab(tab: String) {
        try {


            // Any tab name other than "subscription" falls into the subscribers branch. If the
            // wanted fragment type already fills the container, the method returns before touching
            // the selection or starting a transaction, so a repeat tap on the active tab does
            // nothing.
            val fragment: Fragment = if (tab == "subscription") {
                if (supportFragmentManager.findFragmentById(R.id.subscriptionContainer) is SubscriptionsFragment) return
                findViewById<AppCompatTextView>(ViewIds.textSubscription).isSelected = true
                findViewById<AppCompatTextView>(ViewIds.textSubscribers).isSelected = false
                subscriptionFragment
            } else {
                if (supportFragmentManager.findFragmentById(R.id.subscriptionContainer) is SubscribersFragment) return
                findViewById<AppCompatTextView>(ViewIds.textSubscribers).isSelected = true
                findViewById<AppCompatTextView>(ViewIds.textSubscription).isSelected = false
                subscribersFragment
            }

            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                // replace rather than add keeps one fragment in the container, so findFragmentById
                // keeps reporting the visible one.
                replace(R.id.subscriptionContainer, fragment)
                commit()
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by equality with the views looked up by id; clicks from any
        // other view fall through unhandled.
        when (v) {
            findViewById<AppCompatTextView>(ViewIds.textSubscribers) -> try {
                switchTab("subscribers")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<AppCompatTextView>(ViewIds.textSubscription) -> try {
                switchTab("subscription")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        userId = intent.getLongExtra("USER_ID", 0L)

        subscribersFragment = SubscribersFragment.newInstance(
            intent.getBooleanExtra("is_profile", false),
            userId
        )

        subscriptionFragment = SubscriptionsFragment.newInstance(
            intent.getBooleanExtra("is_profile", false),
            userId
        )

        // Every caller passes both counts; a missing extra is null and throws here.
        totalSubscribers = intent.getStringExtra("total_subscribers").toString()
        totalSubscriptions = intent.getStringExtra("total_subscriptions").toString()
        // After recreation the two fragment fields are fresh instances, not the restored one,
        // which is why switchTab compares by fragment type rather than by reference.
        if (savedInstanceState == null) {
            addInitialFragment()
        } else {
            val restored = supportFragmentManager.findFragmentById(R.id.subscriptionContainer)
            // Any restored content other than SubscriptionsFragment, including an empty container,
            // highlights the subscribers tab.
            findViewById<AppCompatTextView>(ViewIds.textSubscription).isSelected = restored is SubscriptionsFragment
            findViewById<AppCompatTextView>(ViewIds.textSubscribers).isSelected = restored !is SubscriptionsFragment
        }

        // The count is appended with no space, e.g. the subscribers label followed by "(12)" when
        // the extra is "12".
        findViewById<AppCompatTextView>(ViewIds.textSubscribers).text =
            getString(R.string.lbl_subscribers) + "(" + totalSubscribers + ")"
        findViewById<AppCompatTextView>(ViewIds.textSubscription).text =
            getString(R.string.lbl_subscriptions) + "(" + totalSubscriptions + ")"

        findViewById<AppCompatTextView>(ViewIds.textSubscribers).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.textSubscription).setOnClickListener(this)

        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener { onBackPressed() }

        findViewById<AppCompatEditText>(ViewIds.etSearch).addTextChangedListener(
            SearchTextWatcher()
        )

        // Only the IME search action is handled. For "  shoes " the posted SearchEvent carries
        // "shoes"; for "   " it carries null. Returning false for other actions leaves them to
        // default handling.
        findViewById<AppCompatEditText>(ViewIds.etSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = findViewById<AppCompatEditText>(ViewIds.etSearch).text.toString().trim()
                if (TextUtils.isEmpty(searchText)) {
                    searchText = null
                }
                EventBus.getDefault().post(SearchEvent(searchText))
                AppUtils.hideKeyboard(this, findViewById(ViewIds.etSearch))
                return@setOnEditorActionListener true

            }
            return@setOnEditorActionListener false
        }
        findViewById<AppCompatEditText>(ViewIds.etSearch).clearFocus()
    }


    class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
            val isClearVisible = charSequence.isNotEmpty()

        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * Both known fragment types finish with RESULT_OK and an empty Intent. If the container holds
     * neither fragment, nothing happens and the activity stays open, since onBackPressed does not
     * call super.
     */
    fun finishWithResult() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.subscriptionContainer)
        when (currentFragment) {
            is SubscribersFragment -> {
                setResult(RESULT_OK, Intent())
                finish()
            }
            is SubscriptionsFragment -> {
                setResult(RESULT_OK, Intent())
                finish()
            }
        }
    }

}
