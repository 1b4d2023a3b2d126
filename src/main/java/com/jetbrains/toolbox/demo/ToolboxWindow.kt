/*
 * Builds the window's managers once, gives them to every screen through composition locals, and
 * shows the window together with its tray icon. main constructs it and may navigate first, then
 * calls Show inside application. Show creates the window, routes its keys through
 * applicationWindow, and composes App, which renders navigator.currentScreen under a back link.
 * settingsManager is shared by ApplicationManager, ThemeManagerImpl and Show's window mode.
 * snackbarHostState is shared by snackbarManager, which fills it, and by the host that App draws.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.isTraySupported
import androidx.compose.ui.window.rememberWindowState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.DiskUsageManager
import com.jetbrains.toolbox.EnterpriseConfigManager
import com.jetbrains.toolbox.EnterpriseInviteManager
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.ProjectsManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StorageManager
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.SnackbarManagerImpl
import compose.components.Link
import compose.navigation.Hotkey
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import navigation.getBackLabel
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableSignalSubscription

// The program's window: the managers it works with, its navigation and its content.
// The start arguments may hold install links and enterprise configuration files to propose.
class ToolboxWindow(args: List<String>) {
    /**
     * One instance feeds the application manager, the theme and the window mode, so all of them
     * read the same settings.
     */
    val settingsManager = SettingsManager()
    /**
     * This manager and the next get the full argument list that main passes in.
     */
    val feedjetManager = FeedjetManager(args)
    val enterpriseInviteManager = EnterpriseInviteManager(args)
    private val applicationManager = ApplicationManager(settingsManager)
    private val updateManager = UpdateManager()
    private val statisticsManager = StatisticsManager()
    private val enterpriseConfigManager = EnterpriseConfigManager()
    private val themeManager = ThemeManagerImpl(settingsManager)
    private val snackbarHostState = SnackbarHostState()
    /**
     * Connected at construction to the host state that App renders at the bottom, so the messages
     * it shows appear there.
     */
    private val snackbarManager = SnackbarManagerImpl(statisticsManager).apply { connect(snackbarHostState) }
    /**
     * Public so that main can navigate before the window is composed.
     */
    val navigator = NavigatorImpl()
    /**
     * Provided as LocalApplicationWindow and wrapped by the Window's key handlers, so the
     * shortcuts and default actions registered on it are the ones the window consults.
     */
    val applicationWindow = ComposeApplicationWindow()

    /**
     * Built once with the window, so every composition of App gets the same instances. The two
     * ProjectsManagers differ only in their file name, and AccountManager, OSIntegrationManager
     * and DiskUsageManager get managers from above.
     */
    private val locals = arrayOf(
        LocalI18n provides i18n,
        LocalSettingsManager provides settingsManager,
        LocalApplicationManager provides applicationManager,
        LocalUpdateManager provides updateManager,
        LocalStatisticsManager provides statisticsManager,
        LocalAccountManager provides AccountManager(enterpriseConfigManager),
        LocalProjectsManager provides ProjectsManager("projects.json"),
        LocalSpaceProjectsManager provides ProjectsManager("space-projects.json"),
        LocalEnterpriseConfigManager provides enterpriseConfigManager,
        LocalStorageManager provides StorageManager(),
        LocalOsIntegration provides OSIntegrationManager(updateManager),
        LocalExternalResourceLoader provides ExternalResourceLoaderImpl(),
        LocalApplicationWindow provides applicationWindow,
        localDiskUsage provides DiskUsageManager(applicationManager),
        LocalNavigator provides navigator,
    )

    /**
     * Keeps the window handle, one default action per key event type, and an ordered list of
     * shortcuts that onPreviewKeyEvent searches.
     */
    class ComposeApplicationWindow : ApplicationWindow {
        override var window: ComposeWindow? = null
        override val defaultKeyAction = mutableMapOf<KeyEventType, (java.awt.event.KeyEvent) -> Unit>()
        private val shortcuts = mutableListOf<Pair<Hotkey, () -> Unit>>()

        // The returned pair is the handle: a caller keeps it and passes it back to removeShortcut.
        override fun addShortcut(hotkey: Hotkey, action: () -> Unit): Any = (hotkey to action).also { shortcuts += it }

        override fun removeShortcut(shortcut: Any) {
            // Removes the first element equal to the handle; an unknown handle changes nothing.
            shortcuts.remove(shortcut)
        }

        // Hotkeys act before the focused element sees the key; the newest subscription wins
        fun onPreviewKeyEvent(event: KeyEvent): Boolean {
            // The character a Ctrl or Cmd combination types is no text for the focused field
            if (event.type == KeyEventType.Unknown && (event.isCtrlPressed || event.isMetaPressed) && !event.isAltPressed) return true
            // lastOrNull scans from the end. With two subscriptions to one hotkey the later one
            // runs, and once it is removed the earlier one matches again.
            val shortcut = shortcuts.lastOrNull { it.first.matches(event) } ?: return false
            shortcut.second()
            // Returning true consumes the key, so neither the focused element nor onKeyEvent sees
            // it; false passes it on.
            return true
        }

        // Keys typed with Ctrl or Cmd held belong to hotkeys, not to the default actions
        fun onKeyEvent(event: KeyEvent): Boolean {
            if (event.isCtrlPressed || event.isMetaPressed) return false
            // The map holds one action per event type, the last one assigned.
            val action = defaultKeyAction[event.type] ?: return false
            // The cast relies on the native event of a desktop key event being an AWT KeyEvent.
            action(event.nativeKeyEvent as java.awt.event.KeyEvent)
            return true
        }
    }

    // The root content: every manager provided, the proposals subscribed, the current screen under its back link
    @Composable
    fun App() {
        // The array is spread so that each pair is provided to everything composed below.
        CompositionLocalProvider(*locals) {
            // The three subscribers get this window and the navigator and are composed inside the
            // provider.
            DisposableSignalSubscription(InstallProposalSubscriber(this, navigator))
            DisposableSignalSubscription(EnterpriseConfigSubscriber(this, navigator))
            DisposableSignalSubscription(ModalActionSubscriber(this, navigator))
            MaterialTheme(if (themeManager.isDarkTheme) darkColors() else lightColors()) {
                Surface {
                    Box(Modifier.fillMaxSize()) {
                        Column {
                            val screen = navigator.currentScreen
                            // The back row shows only away from the main screen, and only when the
                            // screen allows going back.
                            if (screen != Screen.Main && screen.canGoBack) {
                                // The scope belongs to this branch, so a back action still running
                                // is cancelled when the row leaves the composition.
                                val scope = rememberCoroutineScope()
                                Row(Modifier.padding(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)) {
                                    Link("\u2039 " + navigator.getBackLabel(), onClick = { scope.launch { BackActionHandler(navigator)(Unit) } })
                                    Spacer(Modifier.width(2.unit))
                                    Text(screen.title, style = MaterialTheme.typography.h6)
                                }
                            }
                            // Keyed on the navigator's generation: when it changes, the old
                            // screen's composition and remembered state are dropped and the screen
                            // is composed afresh, even when the new screen is of the same kind.
                            key(navigator.generation) { ScreenContent(screen) }
                        }
                        // Placed inside the outer Box, so the snackbars overlay the bottom of the
                        // screen rather than push it up.
                        Box(Modifier.align(Alignment.BottomCenter)) {
                            ToolboxSnackbars.host(snackbarHostState)
                        }
                    }
                }
            }
        }
    }

    // In window mode the window stays; otherwise it hides when it loses focus and comes back from the tray icon
    @Composable
    fun ApplicationScope.Show() {
        // A change of windowMode recomposes Show and restarts the focus listener effect below.
        val windowMode = settingsManager.settings.collectAsState().value.ui.windowMode
        var visible by remember { mutableStateOf(true) }
        // Outside the window's content, which does not run while the window is hidden
        LaunchedEffect(visible) {
            // Runs only when visible turns false; when visible turns true again, the effect's
            // coroutine is cancelled.
            if (!visible) WindowGcDelay(this)
        }
        // Closing the window exits the application; the window opens at 480 by 720 dp.
        Window(
            ::exitApplication,
            rememberWindowState(size = DpSize(480.dp, 720.dp)),
            visible,
            onPreviewKeyEvent = PreviewKeyEventFunction(applicationWindow)::invoke,
            onKeyEvent = KeyEventFunction(applicationWindow)::invoke,
        ) {
            applicationWindow.window = window
            // Keyed on windowMode: a change removes the old listener in onDispose and adds a new
            // one built with the new mode.
            DisposableEffect(windowMode) {
                val listener = ToolboxWindowFocusListener(windowMode, { visible = true }, { visible = false })
                // Without a tray there is no icon to bring a hidden window back, so the listener
                // is disabled where no tray is supported.
                listener.enabled = isTraySupported
                window.addWindowFocusListener(listener)
                onDispose { window.removeWindowFocusListener(listener) }
            }
            App()
        }
        // The tray icon exists only outside window mode, and its action shows the window again.
        if (!windowMode && isTraySupported) Tray(painterResource("placeholder.png"), onAction = { visible = true })
    }
}
