/*
 * One enum constant holds a lazily made PublishSubject shared across the process;
 * SocketResponseHandler pushes EmergencyResponse values into it, and subscribers see only values
 * emitted after they subscribe.
 */
package app.socket

import com.jallavia.emergency.EmergencyResponse
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

enum class EmergencyEventType {

    EMERGENCYLOCATIONEVENT {
        private val emergencyLocationProvider by lazy { PublishSubject.create<EmergencyResponse>() }
        override fun provideLocationProvider(): Subject<EmergencyResponse> = emergencyLocationProvider
    };

    abstract fun provideLocationProvider(): Subject<EmergencyResponse>
}
