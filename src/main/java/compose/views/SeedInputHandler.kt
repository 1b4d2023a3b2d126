/*
 * Text-change callback that writes each input string, unmodified, into the held seed state.
 */
package compose.views

import androidx.compose.runtime.MutableState

class SeedInputHandler(private val seedState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(userInput: String) {
        seedState.value = userInput
    }
}
