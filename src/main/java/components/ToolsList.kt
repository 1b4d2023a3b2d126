/*
 * Renders the Tools tab. ToolsList filters the model's installed and online tools by name, turns
 * each installed tool into a ToolItem that launches it, and drives a keyboard selection. The
 * arrows move selectedIndex in the preview handler, while Enter reaches ToolsListEnterSelected
 * through keyboardActions under a shared mutex. Installed rows ask for the uninstall dialog by
 * setting uninstallInfo. The online section's folding comes from storage unless a filter forces it
 * open, and the install and update buttons run their actions through ToolActionButton.
 */
package components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import compose.components.GridItemInstallAction
import compose.components.LinkButton
import compose.components.ToolUninstallInfo
import compose.components.UninstallToolDialog
import compose.components.WhatsNewInToolLink
import compose.components.decorations.keyboardActions
import compose.components.decorations.mouseClickable
import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem
import jewel.icons.Icon as Icons
import jewel.icons.icon.Expand
import jewel.unit
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import navigation.LocalNavigator
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

// A row of the installed tools: what Enter does when it is selected
fun interface ToolItem {
    /**
     * A fun interface, so ToolsList builds each item from a lambda.
     */
    fun onEnter()
}

// The title row of a section that can be folded: its title, how many entries it holds, and an arrow
@Composable
fun ColumnHeader(count: Int, collapsed: Boolean, title: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrow points sideways while collapsed and turns 90 degrees when the section is open.
        Icon(Icons.Expand, null, Modifier.size(2.unit).rotate(if (collapsed) 0f else 90f))
        Spacer(Modifier.width(0.5.unit))
        title()
        Spacer(Modifier.width(1.unit))
        // The count is dimmed to medium alpha so it stands apart from the title.
        Text(count.toString(), color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium))
    }
}

// The Tools tab: installed tools (Up/Down select, Enter or a click starts one), then the feed's tools to install
@Composable
fun ToolsList(model: ModelJson, filter: String, scrollState: ScrollState, onClearFilter: () -> Unit) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val storage = storageManager.storage.collectAsState()
    val scope = rememberCoroutineScope()
    // While a filter is typed the online tools show even when folded
    val enforcedOnlineToolsVisibility = remember(filter) { mutableStateOf(if (filter.isEmpty()) null else true) }
    // A non-null value goes to UninstallToolDialog, and both of its outcomes reset it.
    var uninstallInfo by remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // -1 means no row is selected; a first Down gives 0, and a first Up also lands on 0 after
    // coerceIn.
    val selectedIndex = remember { mutableStateOf(-1) }
    // Remembered so that every Enter across recompositions shares one mutex.
    val selectionMutex = remember { Mutex() }
    val listFocus = remember { FocusRequester() }
    // The match ignores case, so an empty filter keeps every tool.
    val installed = model.installed.filter { it.feedItem.name.contains(filter, true) }
    val online = model.online.filter { it.feedItem.name.contains(filter, true) }
    // Built in the same order as installed, so an index names the same tool in both lists.
    val tools = installed.map { ToolItem { applicationManager.launchApplication(it.feedItem.applicationType, it.channelId) } }
    // Rebuilt on each composition with the current tools and selection state.
    val enterSelected = ToolsListEnterSelected(selectionMutex, tools, selectedIndex)
    Column(
        Modifier.fillMaxWidth().verticalScroll(scrollState)
            .onPreviewKeyEvent { event ->
                val step = when (event.key) {
                    Key.DirectionDown -> 1
                    Key.DirectionUp -> -1
                    // Enter's release is the list's too, so that a focused row does not take it for a click
                    Key.Enter -> return@onPreviewKeyEvent event.type == KeyEventType.KeyUp
                    else -> return@onPreviewKeyEvent false
                }
                // Only key down moves the selection; with three tools, Down from index 2 stays at
                // 2.
                if (event.type == KeyEventType.KeyDown && tools.isNotEmpty()) {
                    selectedIndex.value = (selectedIndex.value + step).coerceIn(0, tools.lastIndex)
                }
                // The arrows are consumed on both down and up, so the focused element does not
                // also act on them.
                true
            }
            // A click anywhere in the list gives it the keys back (from the search field, a row or a button)
            .pointerInput(Unit) { awaitEachGesture { awaitFirstDown(false); waitForUpOrCancellation(); listFocus.requestFocus() } }
            .focusRequester(listFocus)
            .keyboardActions(onEnter = { scope.launch { enterSelected() } })
    ) {
        // The clear link appears only when the filter hides every tool.
        if (installed.isEmpty() && online.isEmpty() && filter.isNotEmpty()) {
            Box(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)) {
                LinkButton(i18n.tr("Clear filter"), onClearFilter)
            }
        }
        installed.forEachIndexed { index, tool ->
            InstalledToolRow(tool, index == selectedIndex.value, tool in model.auto, { uninstallInfo = it }) {
                // A click first moves the selection to this row, then launches the tool.
                selectedIndex.value = index
                tools[index].onEnter()
            }
        }
        if (online.isNotEmpty()) {
            val showOnline = enforcedOnlineToolsVisibility.value ?: storage.value.displayOnlineTools
            Box(Modifier.mouseClickable {
                // The click drops the override and stores the opposite of what is shown. With a
                // filter typed and the stored value false, the section shows; one click hides it
                // and stores false.
                enforcedOnlineToolsVisibility.value = null
                storageManager.storage.update { it.copy(displayOnlineTools = !showOnline) }
            }) {
                // OnlineToolsColumnHeader returns a composable, which is invoked here.
                OnlineToolsColumnHeader(model, enforcedOnlineToolsVisibility, storage, i18n)()
            }
            if (showOnline) online.forEach { OnlineToolRow(it) }
        }
    }
    // Always composed; confirming and cancelling both clear uninstallInfo.
    UninstallToolDialog(uninstallInfo, onConfirm = { uninstallInfo = null }, onCancel = { uninstallInfo = null })
}

// An installed tool: name, version, its update on offer (installed by its button), and a menu to uninstall it
// or pick another version;
// a tool installed via a link (auto) is removed rather than uninstalled
@Composable
private fun InstalledToolRow(
    tool: ApplicationManagerModelLocalEntryModel,
    selected: Boolean,
    viaLink: Boolean,
    onUninstalling: (ToolUninstallInfo) -> Unit,
    onClick: () -> Unit
) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val feedItem = tool.feedItem
    // A selected row is tinted with the primary colour at 12% alpha.
    Row(
        Modifier.fillMaxWidth()
            .background(if (selected) MaterialTheme.colors.primary.copy(alpha = 0.12f) else Color.Transparent)
            .mouseClickable(onClick)
            .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // An empty custom name falls back to the feed name.
            Text(tool.settings?.customName?.takeIf { it.isNotEmpty() } ?: feedItem.name)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(feedItem.version, style = MaterialTheme.typography.body2)
                // The new indicator and the What's New link show only when an update is offered.
                if (tool.defaultUpdate != null) {
                    Spacer(Modifier.width(1.unit))
                    toolNewIndicator()
                    Spacer(Modifier.width(0.5.unit))
                    WhatsNewInToolLink(tool, EventSource.Tools)
                }
            }
        }
        // The whole entry goes to updateApplication, not only its id.
        if (tool.defaultUpdate != null) ToolActionButton(i18n.tr("Update")) { applicationManager.updateApplication(tool) }
        // Its key, versions, is what both menus compare the selection with.
        val otherVersions = DropdownItem("versions") { Text(i18n.tr("Other versions")) }
        if (viaLink) {
            val onRemove = OnlineToolUninstallHandler(LocalStatisticsManager.current, onUninstalling, tool)
            Dropdown(listOf(DropdownItem("") { OnlineToolRowContent(i18n) }, otherVersions), {
                // Any key other than versions, including the empty key of the remove item, goes to
                // onRemove.
                if (it == otherVersions.key) navigator.navigate(Screen.ToolVersions(feedItem.applicationType, feedItem.name)) else onRemove(it)
            }) { toolAlternateMoreIcon() }
        } else {
            // Selecting versions opens the tool's version list; any other key opens the uninstall
            // dialog with the tool's name, application type and channel.
            Dropdown(listOf(DropdownItem("uninstall") { Text(i18n.tr("Uninstall")) }, otherVersions), {
                if (it == otherVersions.key) navigator.navigate(Screen.ToolVersions(feedItem.applicationType, feedItem.name))
                else onUninstalling(ToolUninstallInfo(feedItem.name, feedItem.applicationType, tool.channelId))
            }) { toolMoreIcon() }
        }
    }
}

// A tool of the feed that is not installed: its newest build can be installed, or another one picked
@Composable
private fun OnlineToolRow(tool: ApplicationManagerModelRemoteEntryModel) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val feedItem = tool.feedItem
    Row(
        Modifier.fillMaxWidth().padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(feedItem.name)
            Text(feedItem.version, style = MaterialTheme.typography.body2)
        }
        // Installs this entry's own build, the newest one the feed offers.
        ToolActionButton(i18n.tr("Install")) { GridItemInstallAction(applicationManager, feedItem.applicationType, feedItem.build).install() }
        // The only item has an empty key, so any selection opens the version list.
        Dropdown(listOf(DropdownItem("") { Text(i18n.tr("Other versions")) }), {
            navigator.navigate(Screen.ToolVersions(feedItem.applicationType, feedItem.name))
        }) { toolExtraMoreIcon() }
    }
}

// A row's compact button that runs its action on the tools, disabled while the action runs
@Composable
private fun ToolActionButton(label: String, action: suspend () -> Unit) {
    val applicationManager = LocalApplicationManager.current
    // Each row's button tracks its own action.
    var running by remember { mutableStateOf(false) }
    Button(label, {
        running = true
        // Launched through applicationManager rather than through this composition's scope.
        applicationManager.launch {
            try {
                action()
            } finally {
                running = false
            }
        }
    }, enabled = !running, compact = true)
}
