/*
 * Callback that writes each newly selected position into the held Compose state, replacing the
 * previous one.
 */
package compose.views

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.analytics.EventGenerator

import compose.components.POSITIONS

class PositionChangeHandler(private val position: MutableState<POSITIONS>) :
    Function2<POSITIONS, EventGenerator, Unit> {
    override fun invoke(newPosition: POSITIONS, generator: EventGenerator) {
        position.value = newPosition
    }
}
