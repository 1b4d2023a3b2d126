/*
 * Text-change callback that writes each input string, unmodified, into the held Compose state.
 */
package compose.views

import androidx.compose.runtime.MutableState

class NameInputHandler(private val nameState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(userInput: String) {
        nameState.value = userInput
    }
}
