/*
 * Lets the user choose one of two languages, stored as 1 (English) and 2 (the Russia box), saved
 * under the "language" preference and applied through BaseActivity helpers. On open, the box that
 * matches getLanguage() is ticked. Ticking either box unticks the other, saves and applies that
 * language, and restarts this activity without animation. Continue saves the ticked choice again,
 * applies it and opens LoginActivity.
 */
package com.jallavia.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.PrefsHelper

/**
 * SelectLanguageActivity
 *
 * This screen allows the user to choose the app language before login.
 *
 * Features:
 * - Lets the user select the preferred language
 * - Stores the selected language in the preferences and applies it
 * - Navigates to LoginActivity once a language is confirmed
 *
 * No additional arguments are required to open this screen.
 */
class SelectLanguageActivity : BaseActivity() {

    //region region setup listeners
    private fun setupListeners() {
        var lang = getLanguage()
        // Any value other than 1 ticks the Russia box. These ticks happen before the change
        // listeners are attached below, so they do not trigger a save and restart.
        if(lang == 1){
            findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).isChecked = true
        }else{
            findViewById<AppCompatCheckBox>(ViewIds.cbRussia).isChecked = true
        }
        findViewById<AppCompatButton>(ViewIds.btnContinue).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).isChecked){
                    PrefsHelper.putValue(getPreferences(), "language", 1)
                    setLanguage(1)
                }else if(findViewById<AppCompatCheckBox>(ViewIds.cbRussia).isChecked){
                    PrefsHelper.putValue(getPreferences(), "language", 2)
                    setLanguage(2)
                }
                // If neither box is ticked, nothing is saved and the current language is applied
                // unchanged.
                applyLanguage(getLanguage())
                val i = Intent(this@SelectLanguageActivity, LoginActivity :: class.java)
                startActivity(i)
                // Finishing removes this screen, so Back from LoginActivity does not return here.
                finish()
            }
        })


        findViewById<AppCompatCheckBox>(ViewIds.cbRussia).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked){
                        // Unticking English calls its listener with false, which does nothing, so
                        // the two listeners do not loop.
                        findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).isChecked = false
                        setLanguage(2)

                        PrefsHelper.putValue(getPreferences(), "language", 2)
                        applyLanguage(getLanguage())
                        // finish() followed by startActivity(intent) relaunches this screen with
                        // the same intent. The zero transitions make the restart look like an
                        // in-place refresh in the new language.
                        finish()
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                }
            })


        findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked){
                    // Mirrors the Russia handler with code 1: it unticks the other box, saves,
                    // applies and restarts the same way.
                    findViewById<AppCompatCheckBox>(ViewIds.cbRussia).isChecked = false
                    setLanguage(1)

                    PrefsHelper.putValue(getPreferences(), "language", 1)
                    applyLanguage(getLanguage())
                    finish()
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                }
            }
        })
    }

    //endregion region

    //region region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)
        setupListeners()
    }
    //endregion
}
