/*
 * Lets the user choose between English and Russian with two checkboxes that behave as a pair where
 * only one can be checked. Checking either box saves the choice, applies it and restarts this
 * screen without animation, forwarding the result request to the restarted screen. Continue
 * confirms the choice with an OK result, while the back button jumps straight to HomeActivity.
 */
package com.jallavia.settings

import android.content.Intent
import android.os.Bundle
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.PrefsHelper
import kotlinx.android.synthetic.main.activity_interface_language.*

class InterfaceLanguageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interface_language)
        setToolbarTitle(getString(R.string.interface_language), true, true)
        setupListeners()
    }

    private fun setupListeners() {

        // The initial state is set before the checkbox listeners are attached below, so restoring
        // the saved language does not trigger a restart.
        if (getLanguage() == 1) {
            cbEnglish.isChecked = true
        } else {
            cbRussia.isChecked = true
        }

        // Back opens a new HomeActivity and finishes, rather than returning a result to the
        // caller.
        imgBack.setOnClickListener {
            var intent = Intent(this@InterfaceLanguageActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Stores 1 (English) or 2 (Russian) both in prefs under "language" and through setLanguage
        // before applying it. The settings screen that started this one reopens home on the OK result.
        btnContinue.setOnClickListener {
            if (cbEnglish.isChecked) {
                PrefsHelper.putValue(prefs, "language", 1)
                setLanguage(1)
            } else {
                PrefsHelper.putValue(prefs, "language", 2)
                setLanguage(2)
            }
            applyLanguage(getLanguage())
            var intent = Intent(this@InterfaceLanguageActivity, HomeActivity::class.java)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Unchecking cbEnglish here re-enters its listener with isChecked false, which does
        // nothing, so only one restart happens.
        cbRussia.setOnCheckedChangeListener { _, isChecked ->
            if ( isChecked ){
                cbEnglish.isChecked = false
                setLanguage(2)
                PrefsHelper.putValue(prefs, "language", 2)
                applyLanguage(getLanguage())
                finish()
                overridePendingTransition(0, 0)
                // FLAG_ACTIVITY_FORWARD_RESULT hands the caller's result request to the new
                // instance, so the result set by Continue still reaches the screen that started
                // the first one. The zero transitions hide the restart.
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
                overridePendingTransition(0, 0)
            }
        }

        cbEnglish.setOnCheckedChangeListener { _, isChecked ->
            if ( isChecked ){
                cbRussia.isChecked = false
                setLanguage(1)
                PrefsHelper.putValue(prefs, "language", 1)
                applyLanguage(getLanguage())
                finish()
                overridePendingTransition(0, 0)
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
                overridePendingTransition(0, 0)
            }
        }
    }
}
