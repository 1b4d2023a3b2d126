/*
 * Holds an application type and build fixed at construction; install() passes both to the
 * application manager to install.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager

internal class GridItemInstallAction(
  private val applicationManager: ApplicationManager,
  private val applicationType: String,
  private val availableBuild: String,
) {

  suspend fun install() {
    applicationManager.installApplication(applicationType, availableBuild)
  }
}
