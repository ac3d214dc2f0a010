/*
 * Data holder carrying one integer sticker image id, defaulting to zero.
 */
package com.jallavia.chat.model

data class BumpListModel(val stickerImageId : Int = 0)
