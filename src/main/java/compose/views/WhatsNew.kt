/*
 * Shows the What's New HTML for the screen's tool or app version. The URL is picked by screen type
 * and read on the IO dispatcher, and the page is drawn once the HTML has loaded. The view stays
 * empty while loading, when the read fails, or when the screen type gives no URL.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.readWhatsNewHtml
import components.layout.View
import compose.jewel.SimpleHtmlView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import navigation.Screen

// The What's New page of a tool's build or of the program, shown once it has been read.
@Composable
fun WhatsNewView(screen: Screen) {
    val url = when (screen) {
        is Screen.WhatsNewInInstalledTool -> screen.toolVersion.whatsNew
        is Screen.WhatsNewInAvailableTool -> screen.toolVersion.whatsNew
        is Screen.WhatsNewInApp -> screen.updateInfo.availableFeedItem?.whatsNew
        is Screen.WhatsNewInCurrentApp -> screen.currentFeedItem.whatsNew
        else -> null
    }
    if (screen is Screen.WhatsNewInCurrentApp) {
        // Once seen, the top bar stops offering this version's page
        val storageManager = LocalStorageManager.current
        LaunchedEffect(screen) {
            storageManager.storage.update { it.copy(lastShownWhatsNewVersion = screen.currentFeedItem.version) }
        }
    }
    // produceState restarts whenever url changes. runCatching turns any read failure into null, so
    // nothing is shown instead of the failure propagating.
    val html by produceState<String?>(null, url) {
        value = url?.let { withContext(Dispatchers.IO) { runCatching { readWhatsNewHtml(it) }.getOrNull() } }
    }
    View {
        html?.let { SimpleHtmlView(it) }
    }
}
