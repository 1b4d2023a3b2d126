/*
 * Wraps one remote feed item; install() asks the application manager to install that item's
 * application type and build together.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal class GridMenuInstallAction(
  private val applicationManager: ApplicationManager,
  private val availableVersion: RemoteFeedItem,
) {

  suspend fun install() {
    applicationManager.installApplication(
      availableVersion.applicationType,
      availableVersion.build
    )
  }
}
