/*
 * Callbacks EmojiEditText sends its listeners on gaining focus and on back release.
 */
package br.com.evdalor.emojilibrary.view.listener

interface EmojiEditListener {
    fun onFocusGained()
    fun onBackPressed()
}
