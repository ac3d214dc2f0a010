/*
 * Checks that the video icon in a nearby user's row opens ViewViewDialogActivity. The activity
 * loads the user's stored video into a VideoView, starts it once it is prepared, and on a playback
 * error shows a toast and finishes. The test fires the prepared and error listeners itself through
 * Robolectric's VideoView shadow.
 */
package com.jallavia.home

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ViewViewDialogActivityTest {

    private val lat = Random.nextDouble(-60.0, 60.0)
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun videoIconPlaysTheUsersVideoAndAPlaybackErrorClosesTheDialog() {
        val other = user("Video Driver", lat + 0.01, lng)
        // The URL is the public storage base from the string resource plus a path with the user's
        // id; the player must be handed this exact string.
        val url = RuntimeEnvironment.getApplication().getString(R.string.s3_public_url) + "videos/${other.iUserId}/clip.mp4"
        store.profileData().addVideo(other.iUserId, url, null)
        signIn(user("Video Viewer"))
        val home = nearbyHome(lat, lng)
        home.nearbyRow("Video Driver").findViewById<View>(ViewIds.imgVideoImage).performClick()
        val dialog = Robolectric.buildActivity(ViewViewDialogActivity::class.java, home.nextStarted()).setup().get()

        // The VideoView is the first child of the videoview container.
        val video = (dialog.findViewById<ViewGroup>(ViewIds.videoview)).getChildAt(0) as VideoView
        assertEquals(url, shadowOf(video).videoURIString)
        // the device's media player: the video is ready, then fails
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
        // START shows that the screen called start() from its prepared listener.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        // An unknown error with extra code 0 has to be enough to close the dialog.
        shadowOf(video).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot play"))
        assertTrue(dialog.isFinishing)
    }
}
