package compose.views

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function1

class NameInputHandler(private val nameState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(userInput: String) {
        nameState.value = userInput
    }
}
