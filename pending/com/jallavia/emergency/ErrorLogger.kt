package com.jallavia.emergency

import f.a.p.d_2

/**
 * The Throwable is declared nullable, but a null value fails the !!.
 */
object ErrorLogger : d_2<Throwable?> {
    override fun a(e: Throwable?) {
        e!!.printStackTrace()
    }
}
