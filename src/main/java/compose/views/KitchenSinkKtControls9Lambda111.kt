package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkKtControls9Lambda111(private val selectedValueState: MutableState<String>) : (String) -> Unit {

    override operator fun invoke(value: String) {
        selectedValueState.value = value
    }
}
