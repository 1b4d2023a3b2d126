/*
 * A callback that takes a feed item and its event generator and does nothing; it is
 * ToolVersionsGrid's default when no one listens for installs.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal object IgnoreToolVersionInstall : (RemoteFeedItem, EventGenerator) -> Unit {

  override fun invoke(item: RemoteFeedItem, eventGenerator: EventGenerator) {
  }
}
