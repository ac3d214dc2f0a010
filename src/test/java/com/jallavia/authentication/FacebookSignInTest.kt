/*
 * Robolectric tests of Facebook sign-in on LoginActivity. Facebook's servers are replaced by an
 * Executor that setUp hands to the SDK. facebookSignIn clicks the Facebook button and answers the
 * started Facebook screen with a fresh access token. facebookServers then completes the Graph
 * requests the SDK queued, using the given profile. answer only completes requests that are
 * already held, so it runs after the token result is delivered. A profile whose e-mail the backend
 * knows must reach HomeActivity as a social session, and an unknown e-mail must open
 * SignUpActivity filled from the profile.
 */
package com.jallavia.authentication

import android.app.Activity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import app.ids.ViewIds
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphRequestBatch
import com.facebook.GraphResponse
import com.facebook.login.FbTestResults
import com.jallavia.TestServers
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class FacebookSignInTest {

    private val store get() = TestServers.backend.store()

    /** Holds what the SDK would send to Facebook's servers, which cannot be reached here. */
    private val facebookServers = object : Executor {
        // Each task the SDK submits is kept here unrun, so nothing happens until answer.
        val held = mutableListOf<Runnable>()
        override fun execute(command: Runnable) { held += command }

        /** Answers the held Graph requests with this profile, as the Graph API would. */
        fun answer(profile: JSONObject) = held.mapNotNull { runnable ->
            runCatching { runnable.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(runnable) as GraphRequestAsyncTask }.getOrNull()
        }.forEach { task ->
            val batch = GraphRequestAsyncTask::class.java.getDeclaredMethod("getRequests").apply { isAccessible = true }.invoke(task) as GraphRequestBatch
            // The private getRequests accessor gives the task's batch. Each request's callback
            // then gets a GraphResponse with no error that carries the profile both as raw text
            // and as JSON.
            batch.forEach { it.callback.onCompleted(GraphResponse(it, null, profile.toString(), profile)) }
        }
    }

    @Before
    fun setUp() {
        TestServers.start()
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
        // This must run before any screen exists, so every task the SDK submits lands in
        // facebookServers.
        FacebookSdk.setExecutor(facebookServers)
    }

    /** The user taps the Facebook entry and Facebook's login screen answers with a token; the Graph API with the profile. */
    private fun facebookSignIn(profile: JSONObject): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AppCompatButton>(ViewIds.btnFbLogin).performClick()
        val facebookScreen = login.nextStarted()
        // The token string differs on each call, and the token's user id is the profile's id, so
        // the token and the Graph profile agree.
        val token = AccessToken("fb-token-${System.nanoTime()}", FacebookSdk.getApplicationId(), profile.getString("id"),
            listOf("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, Date(), null)
        // FbTestResults builds the success result for that login screen with the token, and it is
        // delivered as the activity result.
        shadowOf(login).receiveResult(facebookScreen, Activity.RESULT_OK, FbTestResults.successFor(facebookScreen, token))
        facebookServers.answer(profile)
        return login
    }

    @Test
    fun knownFacebookUserIsSignedInAndOpensHome() {
        val user = store.createUser("Jo Wheel", uniqueEmail("jo"), "secret123")
        val login = facebookSignIn(JSONObject().put("id", "42").put("first_name", "Jo").put("last_name", "Wheel").put("email", user.vEmailId))

        assertEquals(HomeActivity::class.java.name, login.nextStarted().component!!.className)
        val prefs = PrefsHelper.getPrefs(login)
        assertEquals(user.iUserId, prefs.getLong("USER_ID", 0))
        assertTrue(prefs.getBoolean("IS_SOCIAL", false))
        // The backend record is marked social too, not only the preference.
        assertTrue(user.social)
    }

    @Test
    fun newFacebookUserGoesToSignUpWithTheProfileFilledIn() {
        val email = uniqueEmail("kim")
        val login = facebookSignIn(JSONObject().put("id", "43").put("first_name", "Kim").put("last_name", "Lane").put("email", email).put("gender", "female"))

        val intent = login.nextStarted()
        assertEquals(SignUpActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("FROM_SOCIAL", false))
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, intent).setup().get()
        assertEquals("Kim Lane", signUp.findViewById<AppCompatEditText>(ViewIds.editName).text.toString())
        assertEquals(email, signUp.findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString())
        val form = JSONObject(PrefsHelper.getPrefs(signUp).getString("USER_PREF", "")!!)
        // The form saved in USER_PREF must hold a Graph picture URL built from profile id 43.
        assertEquals("https://graph.facebook.com/43/picture?type=large", form.getString("vProfilePic"))
        // The backend already holds a user for this e-mail, but not yet as registered.
        assertEquals(false, store.userByEmail(email).registered)
    }
}
