package com.jallavia.utils

/** The text, or "" for null. */
fun String?.normalize(): String = this ?: ""
