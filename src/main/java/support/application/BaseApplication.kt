package support.application

import android.app.Application

/**
 * The application base class the app's own application extends.
 */
open class BaseApplication : Application()
