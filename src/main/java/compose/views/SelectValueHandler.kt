/*
 * Wraps a MutableState as a (String) -> Unit callback that stores each chosen value into it.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SelectValueHandler(private val selectedValueState: MutableState<String>) : (String) -> Unit {

    override operator fun invoke(value: String) {
        selectedValueState.value = value
    }
}
