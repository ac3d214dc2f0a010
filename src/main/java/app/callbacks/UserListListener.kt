package app.callbacks

import com.network.model.UserListResponseFields

/**
 * onUserAdded has an empty default, so implementers must override only onUserCountChanged.
 */
interface UserListListener {
    fun onUserAdded(item: UserListResponseFields, index: Int) {}
    fun onUserCountChanged(newCount: Long, index: Int)
}
