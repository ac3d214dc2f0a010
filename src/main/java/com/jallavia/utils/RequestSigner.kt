package com.jallavia.utils

import java.security.MessageDigest
import java.util.UUID

/**
 * Makes the nonce, timestamp and token headers that every API call sends. Callers read the three
 * in that order: each nonce is new, the timestamp is the current second, and the token signs the
 * last nonce and timestamp read on the calling thread together with the app key.
 */
object RequestSigner {
    private const val APP_KEY = "jallavia-android-app"

    private var lastNonce = ""
    private var lastTimestamp = ""
    private val threadNonce = ThreadLocal<String>()
    private val threadTimestamp = ThreadLocal<String>()

    val instance: RequestSigner
        get() = this

    @Synchronized
    fun getNonce(): String {
        lastNonce = UUID.randomUUID().toString()
        threadNonce.set(lastNonce)
        return lastNonce
    }

    @Synchronized
    fun getTimestamp(): String {
        lastTimestamp = (System.currentTimeMillis() / 1000).toString()
        threadTimestamp.set(lastTimestamp)
        return lastTimestamp
    }

    /** SHA-256 of "nonce:timestamp:key", in lower-case hex. */
    @Synchronized
    fun getSignature(): String = MessageDigest.getInstance("SHA-256")
        .digest("${threadNonce.get() ?: lastNonce}:${threadTimestamp.get() ?: lastTimestamp}:$APP_KEY".toByteArray())
        .joinToString("") { "%02x".format(it) }
}
