/*
 * Describes one tool to uninstall by name, application type and channel, with a remove flag
 * defaulting to false and an event generator defaulting to Mouse.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

data class ToolUninstallInfo(
  val name: String,
  val applicationType: String,
  val channelId: String,
  val remove: Boolean = false,
  val eventGenerator: EventGenerator = EventGenerator.Mouse,
) {

  /**
   * Folds all five fields in with the multiply-by-31 scheme, so instances that equals() treats as
   * equal always get the same hash.
   */
  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + applicationType.hashCode()
    result = 31 * result + channelId.hashCode()
    // The flag contributes 1 or 0
    result = 31 * result + (if (remove) 1 else 0)
    result = 31 * result + eventGenerator.hashCode()
    return result
  }

  /**
   * Equal only to another instance whose five fields all match.
   */
  override fun equals(o: Any?): Boolean {
    if (this === o) return true

    if (o !is ToolUninstallInfo) return false

    if (name != o.name) return false

    if (applicationType != o.applicationType) return false

    if (channelId != o.channelId) return false

    if (remove != o.remove) return false

    if (eventGenerator != o.eventGenerator) return false

    return true
  }

}
