package app.storage.files.setup

import android.content.Context
import java.io.File

/**
 * Sets up the app's storage folder under its files directory.
 */
class StorageSetup private constructor(private val context: Context) {

    /** Creates the folder of that name if it does not exist yet. */
    fun setName(name: String): File = File(context.filesDir, name).apply { mkdirs() }

    companion object {
        fun with(context: Context) = StorageSetup(context)
    }
}
