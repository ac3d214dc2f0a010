/*
 * One abstract callback that receives only an Int position.
 */
package app.callbacks

interface SelectionListener {
    fun onTabSelected(position: Int)
}
