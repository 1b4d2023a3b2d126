package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal object GridItemEventLambda : (EventGenerator) -> Unit {

  override fun invoke(eventGenerator: EventGenerator) {
  }
}
