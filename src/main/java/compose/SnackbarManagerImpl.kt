package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SnackbarManagerImpl(
  val statisticsManager: StatisticsManager,
) : SnackbarManager {
  private lateinit var connectedState: SnackbarHostState

  private val mutex = Mutex()
  private val messages = mutableListOf<String>()

  fun connect(snackbarHostState: SnackbarHostState) {
    connectedState = snackbarHostState
  }

  override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
    // Skip a message that is already being shown
    mutex.withLock {
      if (messages.contains(info.legacyMessage)) {
        return null
      }
      messages.add(info.legacyMessage)
    }
    val result = try {
      connectedState.showSnackbar(
        message = info.legacyMessage,
        actionLabel = info.legacyActionLabel,
        duration = when (info.duration) {
          InAppNotificationDuration.Long -> SnackbarDuration.Long
          InAppNotificationDuration.Short -> SnackbarDuration.Short
          InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
        },
      )
    } finally {
      withContext(NonCancellable) {
        mutex.withLock {
          messages.remove(info.legacyMessage)
        }
      }
    }

    sendStatisticsIfRequired(result, info, EventGenerator.Mouse)

    return result == SnackbarResult.ActionPerformed
  }

  private fun sendStatisticsIfRequired(
    result: SnackbarResult,
    info: SnackbarInfo,
    eventGenerator: EventGenerator,
  ) {
    val action = when (result) {
      SnackbarResult.Dismissed -> EventAction.Cancel
      SnackbarResult.ActionPerformed -> EventAction.Ok
    }
    info.notificationType?.let {
      statisticsManager.event(
        counters = Counters.UI.Notifications,
        eventGenerator + action + it,
      )
    }
  }
}
