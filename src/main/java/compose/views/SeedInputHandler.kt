package compose.views

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function1

class SeedInputHandler(private val seedState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(userInput: String) {
        seedState.value = userInput
    }
}
