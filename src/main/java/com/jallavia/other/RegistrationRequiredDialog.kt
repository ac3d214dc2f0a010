/*
 * Shows an untitled, frameless prompt: No only closes it, while Yes closes it, opens LoginActivity
 * and finishes the host activity's task.
 */
package com.jallavia.other

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.authentication.LoginActivity

class RegistrationRequiredDialog(val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_registration_required)

        findViewById<AppCompatTextView>(ViewIds.txtNo).setOnClickListener {
            dismiss()
        }

        findViewById<AppCompatTextView>(ViewIds.txtYes).setOnClickListener {
            dismiss()
            activity.startActivity(
                Intent(
                    activity,
                    LoginActivity::class.java
                )
            )
            // finishAffinity also finishes the activities below this one in the task, so Back from
            // login does not return to them.
            activity.finishAffinity()
        }

    }
}
