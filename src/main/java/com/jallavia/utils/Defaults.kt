package com.jallavia.utils

/** The value, or the given default when it is null. */
fun Int?.intOrDefault(default: Int = 0): Int = this ?: default

fun Boolean?.booleanOrDefault(default: Boolean = false): Boolean = this ?: default

fun Long?.longOrDefault(default: Long = 0L): Long = this ?: default

fun String?.stringOrDefault(default: String = ""): String = this ?: default
