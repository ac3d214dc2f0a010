package com.jallavia.utils

/**
 * A yes/no flag as the server's form fields take it (e.g. isMute): 1 for yes, 0 for no.
 */
enum class YesNo(val value: Int) {
    YES(1),
    NO(0)
}
