/*
 * Starts the program: it builds one ToolboxWindow from all the start arguments, may replace the
 * first screen, and then runs the Compose application that shows the window. ScreenContent maps
 * each navigator screen to its view. It runs on every composition of the window's body and reads
 * the managers through the composition locals that App provides.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.window.application
import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.ModalAction
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.WhatsNewView
import compose.views.settings.Settings
import compose.views.settings.TestWhatsNew
import compose.views.tools.installed.OtherVersions
import java.io.InputStream
import navigation.Screen
import views.Main

// The start: arguments are install links ("install:<tool>"), enterprise configuration files to propose,
// or the class name of a screen to open first (KitchenSink, TestWhatsNew)
fun main(args: Array<String>) {
    // Every argument goes to the window's managers, including a screen name given first.
    val toolboxWindow = ToolboxWindow(args.toList())
    // The argument is compared with the class's simple name, so KitchenSink opens that screen; any
    // other first argument keeps the usual starting screen.
    when (args.firstOrNull()) {
        // Navigating before application starts sets the first screen the window composes.
        Screen.KitchenSink::class.simpleName -> toolboxWindow.navigator.navigate(Screen.KitchenSink)
        Screen.TestWhatsNew::class.simpleName -> toolboxWindow.navigator.navigate(Screen.TestWhatsNew())
    }
    application {
        // Show is an extension on ApplicationScope, so it is called inside with.
        with(toolboxWindow) { Show() }
    }
}

internal fun stringTable(): Array<String?>? = emptyArray()

// Art whose path is hidden in this build (blank) is the plain placeholder image of the resources:
// painterResource reads through the context class loader of the thread that composes the screen
internal object PlaceholderArt : ClassLoader(PlaceholderArt::class.java.classLoader) {
    // Only an empty name is replaced; any other name loads just as the parent loader would load
    // it.
    override fun getResourceAsStream(name: String): InputStream? = super.getResourceAsStream(name.ifEmpty { "placeholder.png" })
}

// The view each screen renders
@Composable
internal fun ScreenContent(screen: Screen) {
    // Set on every composition, so painterResource calls made while this screen composes load
    // through PlaceholderArt.
    Thread.currentThread().contextClassLoader = PlaceholderArt
    val model = LocalApplicationManager.current.state.collectAsState().value
    when (screen) {
        Screen.Main -> Main(model, LocalUpdateManager.current.state.collectAsState().value)
        is Screen.Settings -> Settings(screen.scrollToField)
        Screen.KitchenSink -> KitchenSink()
        is Screen.TestWhatsNew -> TestWhatsNew()
        is Screen.WhatsNewInInstalledTool, is Screen.WhatsNewInAvailableTool, is Screen.WhatsNewInApp, is Screen.WhatsNewInCurrentApp -> WhatsNewView(screen)
        is Screen.ToolVersions -> LocalApplicationManager.current.versions(screen.applicationId)?.let { OtherVersions(it) }
        is Screen.ProposeInstall -> ProposeInstall(screen.feedItem)
        is Screen.ProposeEnterpriseConfig -> ProposeEnterpriseConfig(screen.machineConfig)
        Screen.EndUserAgreement -> EndUserAgreement()
        is Screen.ModalAction -> ModalAction(screen.message)
        // No code of the program navigates to the others
        else -> {}
    }
}
