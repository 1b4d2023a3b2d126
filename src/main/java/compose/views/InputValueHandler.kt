/*
 * Input change callback that writes each new text into the given MutableState, so any composable
 * reading that state recomposes with the edited value. It is declared as a Lambda of arity 1 that
 * also implements Function1, so it can be passed wherever a (String) -> Unit is expected.
 */
package compose.views

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class InputValueHandler(private val inputState: MutableState<String>) : Lambda<Unit>(1), Function1<String, Unit> {
    companion object {
        /**
         * Computed once, when the companion is first used: toXorChars flips a single-char argument
         * with 53, then decodeString XORs every char with 14 combined with a mask chosen by
         * position.
         */
        private val paramName = decodeString(14, toXorChars(""))

        private fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 53).toChar()
            }
            return chars
        }

        private fun decodeString(i: Int, cs: CharArray): String {
            val size2 = cs.size
            var i2 = 0
            while (size2 > i2) {
                // `0 or (i2 % 7)` is just i2 % 7, so the mask cycles every seven chars and index 7
                // reuses the mask of index 0.
                cs[i2] = (cs[i2].code xor (i xor when (0 or (i2 % 7)) {
                    0 -> 5
                    1 -> 46
                    2 -> 9
                    3 -> 86
                    4 -> 111
                    5 -> 36
                    else -> 53
                })).toChar()
                i2++
            }
            return String(cs).intern()
        }
    }

    override fun invoke(it: String) {
        inputState.value = it
    }
}
