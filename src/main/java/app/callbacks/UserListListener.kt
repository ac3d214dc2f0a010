/*
 * onUserAdded defaults to a no-op, while onUserCountChanged has no default and must be
 * implemented.
 */
package app.callbacks

import com.network.model.UserListResponseFields

interface UserListListener {
    fun onUserAdded(user: UserListResponseFields, position: Int) {}
    fun onUserCountChanged(userId: Long, position: Int)
}
