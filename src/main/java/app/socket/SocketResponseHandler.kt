/*
 * Logs each parsed socket message and, only when it has a responseData key, maps the whole object
 * to EmergencyResponse with Gson and publishes it on the emergency subject.
 */
package app.socket

import com.jallavia.emergency.EmergencyResponse
import com.jallavia.chat.jid.LogUtils
import com.google.gson.Gson
import org.json.JSONObject

class SocketResponseHandler {
    fun handleResponse(socketResponse: JSONObject) {
        LogUtils.logDebug("socket_response", socketResponse.toString())
        if (socketResponse.has("responseData")) {
            EmergencyEventType.EMERGENCYLOCATIONEVENT
                .provideLocationProvider()
                .onNext(
                    Gson().fromJson(socketResponse.toString(), EmergencyResponse::class.java)
                )
        }
    }
}
