/*
 * Rx error consumer that prints the stack trace of each throwable it receives.
 */
package com.jallavia.emergency

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        e!!.printStackTrace()
    }
}
