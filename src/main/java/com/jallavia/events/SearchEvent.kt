package com.jallavia.events

/**
 * Posted when the search text of the main screen (or of a screen with its own search box) is
 * submitted or cleared. A null or empty keyword means "no search".
 */
data class SearchEvent(val keyword: String?)
