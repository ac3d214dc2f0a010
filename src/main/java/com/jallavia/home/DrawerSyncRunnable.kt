/*
 * Wraps the toggle's syncState so it can be posted to a view's queue.
 */
package com.jallavia.home

class DrawerSyncRunnable(private val toggle: DrawerToggle) : Runnable{
    override fun run() {
        toggle.syncState()
    }
}
