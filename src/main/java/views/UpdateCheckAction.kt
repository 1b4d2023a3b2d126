/*
 * Wraps the update manager so that a caller runs an update by invoking this object from a
 * coroutine.
 */
package views

import com.jetbrains.toolbox.UpdateManager

class UpdateCheckAction(
    private val updateManager: UpdateManager
) {
    suspend operator fun invoke() {
        updateManager.update(false)
    }
}
