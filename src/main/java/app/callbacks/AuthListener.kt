/*
 * Declares one abstract callback that receives a SignUpData, so implementers must override it.
 */
package app.callbacks

import com.jallavia.authentication.SignUpData

interface AuthListener {
    fun onAuthenticated(signUpData: SignUpData)
}
