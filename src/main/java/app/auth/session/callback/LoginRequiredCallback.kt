package app.auth.session.callback

/**
 * What the app does when a screen finds that the user must sign in.
 */
abstract class LoginRequiredCallback {
    abstract fun onLoginRequired()
}
