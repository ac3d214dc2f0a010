/*
 * Base fragment that reads the user id, guest flag and language from the host activity's
 * preferences when created, applies that language to the app's resources, and manages one blocking
 * progress dialog at a time. Preferences and location come from the host on each access, so the
 * host must be a BaseActivity. The dialog is dismissed in onDestroy and the view cache is cleared
 * in onDestroyView.
 */
package com.jallavia.base

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jallavia.R
import com.jallavia.utils.booleanOrDefault
import com.jallavia.utils.intOrDefault
import com.google.android.gms.maps.model.LatLng
import java.util.HashMap
import java.util.Locale

open class BaseFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null
    private var cachedViews: HashMap<Any, Any>? = null
    var language = 1
        private set

    var userId: Long = 0
        private set
    /**
     * Read from the host on every access, so it fails if the fragment is detached or the host is
     * not a BaseActivity.
     */
    val location: LatLng
        get() = (activity as BaseActivity).getSavedLatLng()
    val preferences: SharedPreferences
        get() = (activity as BaseActivity).getPreferences()
    var isGuest: Boolean = false
        private set

    // 1 selects English, any other value Russian
    fun setLanguage(selectedLocale: Int) {
        val locale = if (selectedLocale == 1) "en" else "ru"

        // Changes the process-wide default locale, not just this fragment's, before copying it
        // into the resources configuration.
        Locale.setDefault(Locale(locale))
        val conf = resources.configuration
        val config = Configuration(conf)
        config.locale = Locale.getDefault()
        config.setLayoutDirection(Locale(locale))
        resources.updateConfiguration(config, resources.displayMetrics)

    }

    fun dismissProgressDialog() {


        if (progressDialog != null) {

            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null

            }

        }


    }

    /**
     * Any dialog already showing is dismissed first, so at most one is open. The default message
     * needs an attached fragment to resolve.
     */
    fun showProgressDialog(mContext: Context, title: String = "", message: String = getString(R.string.default_loading_message)) {
        dismissProgressDialog()

        progressDialog = ProgressDialog(mContext)

        progressDialog!!.isIndeterminate = true
        progressDialog!!.setInverseBackgroundForced(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)

        // An empty title leaves the dialog without one.
        if (title.length > 0)
            progressDialog!!.setTitle(title)

        progressDialog!!.setMessage(message)

        progressDialog!!.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any exception here, such as a failed host cast, keeps the defaults: userId 0, isGuest
        // false, language 1.
        try {
            userId = preferences.getLong("USER_ID", 0L)
            preferences.getLong("iBusinessDetailId", 0L)

            isGuest = preferences.getBoolean("IS_GUEST", false).booleanOrDefault(false)
            language = preferences.getInt("language", 1).intOrDefault(1)
            setLanguage(preferences.getInt("language", 1).intOrDefault(1))
        }
        //empty catch block
        catch (ignore: Exception) {
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
    }

    /**
     * Open so subclasses can clear their own cached views as well.
     */
    open fun clearCachedViews() {
        if (cachedViews != null)
            cachedViews!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
