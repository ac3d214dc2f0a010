/*
 * Immutable record of a mentioned user's id, text span and change offset; toString labels it
 * MentionUserBean.
 */
package com.jallavia.other

data class MentionUserRange(val userId: Long,val startIndex: Int,
                            val endIndex: Int, val changeOffset: Int) {

  override fun toString(): String {
    return "MentionUserBean(userId=$userId, startIndex=$startIndex, endIndex=$endIndex, changeOffset=$changeOffset)"
  }
}
