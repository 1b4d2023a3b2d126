/*
 * Binds ComposeApplicationWindow.onKeyEvent as a one-argument function reference whose name and
 * signature are entries 2 and 1 of a string table built once in the companion; invoke casts the
 * bound receiver and returns the handler's Boolean result.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.input.key.KeyEvent

import kotlin.jvm.internal.FunctionReferenceImpl

internal class KeyEventFunction(obj: Any?) :
    FunctionReferenceImpl(1, obj, ToolboxWindow.ComposeApplicationWindow::class.java, strings[2], strings[1], 0) {

    /**
     * Throws ClassCastException when the constructor's object is not a ComposeApplicationWindow.
     */
    fun invoke(keyEvent: KeyEvent): Boolean {
        return (receiver as ToolboxWindow.ComposeApplicationWindow).onKeyEvent(keyEvent)
    }

    companion object {
        /**
         * Companion initialization fills this before any constructor reads it in the superclass
         * call.
         */
        private val strings: Array<String?>

        // Decodes the obfuscated string table, chunk by chunk; each chunk's length precedes it.
        init {
            val result = Array<String?>(3) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = '\u0002'.code
            var position = -1
            while (true) {
                // Starting from -1, this step lands on a chunk's first character or skips past its
                // length character.
                position++
                if (encoded.isEmpty()) break
                result[index++] = unscrambleString(65, scrambleChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = encoded[position].code
            }
            strings = result
        }

        private fun scrambleChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x31).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key xor a mask chosen by its index modulo 7, so index 9
         * uses the index-2 mask.
         */
        private fun unscrambleString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 16
                    1 -> 110
                    2 -> 60
                    3 -> 46
                    4 -> 49
                    5 -> 84
                    else -> 49
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
