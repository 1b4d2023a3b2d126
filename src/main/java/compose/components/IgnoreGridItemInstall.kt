/*
 * An install callback for a grid item that does nothing, used as GridItem's default.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal object IgnoreGridItemInstall : (EventGenerator) -> Unit {

  override fun invoke(eventGenerator: EventGenerator) {
  }
}
