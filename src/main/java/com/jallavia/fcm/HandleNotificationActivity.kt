/*
 * Turns a push notification payload into a launch of another screen, then closes itself. Both
 * onCreate and onNewIntent hand their intent to handleNotification. It copies the recognised
 * payload keys into a Bundle under the names the target screens read, and sends logged-out users
 * to SplashActivity. Otherwise it picks the target from the payload's type and whether
 * HomeActivity reports the app as running, and launchAndFinish starts it.
 */
package com.jallavia.fcm

import android.content.Intent
import android.os.Bundle
import com.jallavia.ads.AdDetailActivity
import com.jallavia.authentication.AccountVerificationActivity
import com.jallavia.base.BaseActivity
import com.jallavia.base.SplashActivity
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.group.GroupFeedActivity
import com.jallavia.home.HomeActivity
import com.jallavia.notification.NotificationActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.stringOrDefault
import com.google.firebase.messaging.RemoteMessage

class HandleNotificationActivity : BaseActivity() {

    private fun handleNotification(intent: Intent) {
        // Check if activity started from history (i.e. previously launched and re-launched)
        if (getIntent().flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            // Redirect into your application's main screen
            launchAndFinish(Intent(this, HomeActivity::class.java))
            return
        }

        // Splash is the default target. It stays chosen when the user is logged out, when the app
        // is not running, or when type is missing or matches no branch.
        var pendingIntent = Intent(this, SplashActivity::class.java)

        // This throws if the NotificationPayload extra is absent, so the activity must be started
        // with that extra.
        val data = intent.getParcelableExtra<RemoteMessage>("NotificationPayload")!!

        val bundle = Bundle()
        // Only the listed keys are copied, and some are renamed, such as iAdId to ad_id. The type,
        // title and other keys are read straight from the payload later.
        for (key in data.data.keys) {
            when (key) {
                "iPostId" -> {
                    // A non-numeric value makes toLong throw NumberFormatException, which aborts
                    // the whole handling.
                    bundle.putLong("iPostId", data.data[key]!!.toLong())
                }
                "iAdId" -> {
                    bundle.putLong("ad_id", data.data[key]!!.toLong())
                }
                "vMediaFile" -> {
                    bundle.putString("G_IMAGE", data.data[key]!!)
                }
                "vGroupName" -> {
                    bundle.putString("G_NAME", data.data[key]!!)
                }
                "tiMemberType" -> {
                    bundle.putInt("IS_ADMIN", data.data[key]!!.toInt())
                }
                "iGroupId" -> {
                    // A group id also fills iPostId. If both iPostId and iGroupId arrive,
                    // whichever comes later in the map's key order wins.
                    bundle.putLong("iPostId", data.data[key]!!.toLong())
                    bundle.putLong("G_ID", data.data[key]!!.toLong())
                }
                "iUserId" -> {
                    bundle.putString("USER_ID", data.data[key]!!)
                }
                "body" -> {
                    bundle.putString("body", data.data[key]!!)
                }
            }
        }

        // A missing login flag counts as logged out. The Splash intent then gets the copied keys
        // but none of the type-specific flags set below.
        if (!PrefsHelper.get(getPreferences(), "IS_LOGGED", false)!!) {
            pendingIntent.putExtras(bundle)
            launchAndFinish(pendingIntent)
            return
        }

        when (data.data["type"]) {
            "emergency" -> {
                bundle.putBoolean("emergency", true)
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, HomeActivity::class.java) else pendingIntent
            }

            "likeFeed",
            "commentFeed",
            "replyComment" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, FeedDetailActivity::class.java) else pendingIntent
                bundle.putBoolean("newFeed", true)
            }

            "approveLicence" -> {
                PrefsHelper.putValue(getPreferences(), "IS_EMERG", true)
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, HomeActivity::class.java) else pendingIntent
                bundle.putBoolean("approveLicence", true)
            }

            "disapproveLicence" -> {
                // When the app is running, the user goes to AccountVerificationActivity with
                // from_settings. Only the not-running path carries the disapproveLicence flag.
                PrefsHelper.putValue(getPreferences(), "is_licence_addded", false)
                if(HomeActivity.isAppRunning()) {
                    pendingIntent = Intent(this, AccountVerificationActivity::class.java).also {
                        it.putExtra("from_settings", true)
                    }
                } else {
                    bundle.putBoolean("disapproveLicence", true)
                }
            }

            "makeOffer" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, AdDetailActivity::class.java) else pendingIntent
                bundle.putBoolean("makeOffer", true)
            }

            "adsExpire" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, AdDetailActivity::class.java) else pendingIntent
                // Expired ads reuse the makeOffer flag and add is_extend on top of it.
                bundle.putBoolean("makeOffer", true)
                bundle.putBoolean("is_extend", true)
            }

            "announcement" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, NotificationActivity::class.java) else pendingIntent
                bundle.putBoolean("announcement", true)
            }

            "joinMember" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, NotificationActivity::class.java) else pendingIntent
            }

            "followUser" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, UserProfileActivityNwq::class.java) else pendingIntent
                bundle.putBoolean("followUser", true)
                // Replaces the USER_ID string copied from iUserId with a Long under the same key,
                // so "42" becomes 42L.
                bundle.putLong("USER_ID", bundle.getString("USER_ID").stringOrDefault().toLong())
            }

            "addMemberGroup",
            "newGroupFeed",
            "updateRequestStatus" -> {
                pendingIntent = if(HomeActivity.isAppRunning()) Intent(this, GroupFeedActivity::class.java) else pendingIntent
                bundle.putBoolean("newGroupFeed", true)
                // Overwrites the G_NAME taken from vGroupName with the payload title. A missing
                // title or txDescription is stored as null.
                bundle.putString("G_NAME", data.data["title"])
                bundle.putString("G_DESC", data.data["txDescription"])
                // These three fields are required here: a missing value throws on the !! before
                // anything is launched.
                bundle.putInt("memberStatus", data.data["memberStatus"]!!.toInt())
                bundle.putInt("G_CATEGORY", data.data["tiGroupCategory"]!!.toInt())
                bundle.putInt("IS_ADMIN", data.data["tiMemberType"]!!.toInt())
            }
        }

        pendingIntent.putExtras(bundle)
        launchAndFinish(pendingIntent)
    }

    /**
     * Finishing keeps this relay screen off the back stack once the target has been started.
     */
    private fun launchAndFinish(intent: Intent) {
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleNotification(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored. A notification arriving while this activity is still alive is
        // otherwise handled like the one that launched it.
        intent?.let { handleNotification(it) }
    }

}
