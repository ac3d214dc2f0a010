package com.network

import android.os.Handler
import android.os.Looper
import com.jallavia.R
import com.jallavia.base.MyBaseApp
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the REST services; the server's base URL is the setting api_base_url.
 */
class ApiClient {

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)

    companion object {
        private val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(MyBaseApp.getInstance()!!.getString(R.string.api_base_url))
                .client(OkHttpClient())
                // Callbacks run on the main thread, where the screens handle them.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
