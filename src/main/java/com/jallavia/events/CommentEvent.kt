package com.jallavia.events

/**
 * Posted when a post's comment list closes: count is how many comments were added (negative when
 * more were deleted), so the feed adds it to the post's totalComment.
 */
data class CommentEvent(var count: Int)
