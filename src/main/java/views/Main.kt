/*
 * Builds the main window: a header bar with the logo, update status, account warning, what's-new
 * link and menu; an optional enterprise banner; and a two-tab switch between the tool list and the
 * project list, with one search field. Main reads every manager from composition locals, turns
 * their flows into state and keeps one filter per tab, and SearchInput edits whichever filter
 * belongs to the current tab. Shortcuts go through DisposableShortcutSubscription, so they are
 * dropped when a composable leaves. Labels come from private text tables, each decoded once by a
 * chunked xor routine and read by index.
 */
package views

import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AuthState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSpaceProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import components.ProjectsList
import components.ToolsList
import components.layout.ViewTopSpacer
import compose.ApplicationWindow
import compose.components.Link
import compose.components.Loader
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.decorations.focusableOnClick
import compose.components.form.ContextHelp
import compose.jewel.HotkeyTooltip
import compose.jewel.TooltipArea
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.changeTabToProjects
import compose.navigation.changeTabToTools
import compose.navigation.checkForUpdates
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import compose.navigation.search
import java.awt.event.KeyEvent
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Icon
import jewel.IconButton
import jewel.body3
import jewel.icons.Icon
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.Close
import jewel.icons.icon.Search
import jewel.icons.icon.Warning
import jewel.icons.icon.externalLink
import jewel.icons.icon.settings
import jewel.unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess
import navigation.LocalNavigator
import navigation.Screen
import navigation.title
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND
import unnamed.WARNING_TEXT_COLOR
import unnamed.enterprise
import unnamed.jba

private var state: Int = 0

// Builds the string table by decoding the embedded chunks, one key per source.
private val strings: Array<String> = run {
    // Has 31 slots filled in decoding order. The code below reads entries 0, 7, 10, 19 and 21, so
    // reordering chunks changes which text appears where.
    val decoded = Array<String?>(31) { "" }
    var count = 0
    var source = ""
    var length = ""
        .length
    // A side effect of building this table: modeValue becomes 83, so fallbackMode returns 0 after
    // this point.
    mode(83)
    // Length of the first chunk of the first source; each later length is the code of the char
    // just before its chunk.
    var step = '\u0006'.code
    var index = -1
    // The outer loop reads the first source with key 124. When that source runs out, the inner
    // loop goes on through the second source with key 61 until the second source's last chunk ends
    // the whole table.
    outer@ while (true) {
        var key = 124
        index++
        if (source.isEmpty()) break@outer
        var chunk = source.substring(index, index + step)
        // -1 while the first source is being read and 0 for the second; it decides what follows
        // each stored chunk.
        var phase = -1
        while (true) {
            val text = decode(key, toChars(chunk))
            when (phase) {
                0 -> {
                    decoded[count++] = text
                    index += step
                    if (index < length) {
                        step = source[index].code
                    } else {
                        // The last chunk of the second source ends the table.
                        break@outer
                    }
                }
                else -> {
                    decoded[count++] = text
                    index += step
                    if (index < length) {
                        step = source[index].code
                        // Goes back to the outer loop, which resets key to 124 and increments
                        // index past the length char.
                        continue@outer
                    }
                    // The first source is used up: the loop switches to the second, whose
                    // first-chunk length is the code of '2', and restarts index at -1.
                    source = ""
                    length = ""
                        .length
                    step = '2'.code
                    index = -1
                }
            }
            // Reached after the switch and after each second-source chunk that has a follower; the
            // increment skips the length char, or moves from -1 to 0 right after the switch.
            key = 61
            index++
            chunk = source.substring(index, index + step)
            phase = 0
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

/**
 * model supplies the local and manual tool lists counted for the Tools badge; selfUpdates drives
 * the update status area and the what's-new link.
 */
@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
  val projectsManager = LocalProjectsManager.current
  val spaceProjectsManager = LocalSpaceProjectsManager.current
  val updateManager = LocalUpdateManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current
  val accountManager = LocalAccountManager.current
  // Both flows are collected as state, so the banner and the status area recompose when they emit.
  val enterpriseConfig = LocalEnterpriseConfigManager.current.solidConfig.collectAsState()
  val checkForUpdatesState = LocalApplicationManager.current.checkingForUpdates.collectAsState()
  val projects by projectsManager.state.collectAsState()
  val spaceProjects by spaceProjectsManager.state.collectAsState()
  // rememberSaveable keeps each filter, selection included, across recreation. The two filters are
  // separate, so switching tabs keeps what was typed in each.
  var toolFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }
  var projectFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }
  val toolsListScrollState = rememberScrollState()
  // The list state is created anew, and scrolling starts at the top, whenever the project filter
  // text or the project count changes, because both are keys of rememberSaveable.
  val projectsListState = rememberSaveable(projectFilter.text, projects.size, saver = LazyListState.Saver) { LazyListState() }
  Column(modifier = Modifier.focusableOnClick()) {
    ViewTopSpacer(LocalSettingsManager.current.settings.value.ui.windowMode)
    TopAppBar(
      modifier = Modifier.height(6.unit),
      backgroundColor = HEADER_BACKGROUND,
      contentColor = Color.White,
      elevation = 0.unit,
      contentPadding = PaddingValues(bottom = APP_VERTICAL_PADDING)
    ) {
      Row(
        modifier = Modifier.padding(start = APP_HORIZONTAL_PADDING),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The image path and its description are TopBarStrings entries 13 and 14; the width is
        // fixed at 110 dp and the height is not fixed.
        Image(
          painter = painterResource(TopBarStrings.table[13]),
          contentDescription = TopBarStrings.table[14],
          modifier = Modifier.size(width = 110.dp, height = Dp.Unspecified)
        )
      }
      // weight(1f) makes this row take the rest of the bar, so its End arrangement pushes status,
      // warning, link and menu to the right edge.
      Row(
        modifier = Modifier.fillMaxHeight().padding(end = APP_HORIZONTAL_PADDING).weight(1f),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The three FadeInOut conditions exclude one another and share one Box, so at most one
        // shows, always in the same place. A running check wins over a running self-update, which
        // wins over an available update.
        Box(contentAlignment = Alignment.CenterEnd) {
          FadeInOut(checkForUpdatesState.value) {
            Loader(textStyle = MaterialTheme.typography.body3) {
              Text(i18n.tr("Checking for updates..."))
            }
          }
          FadeInOut(!checkForUpdatesState.value && selfUpdates.updateRunning) {
            Loader(textStyle = MaterialTheme.typography.body3) {
              Text(i18n.tr("Updating..."))
            }
          }
          FadeInOut(!checkForUpdatesState.value && !selfUpdates.updateRunning && selfUpdates.updateAvailable) {
            // HotkeyBoxContent returns a composable lambda, which is invoked at once; its click
            // action passes this same UpdateInfo to updateManager.update.
            HotkeyBoxContent(i18n, { updateManager.update(selfUpdates) }, selfUpdates).invoke()
          }
        }
        // The warning shows only for an existing, inactive primary account; a null account makes
        // the comparison with false fail.
        val primaryAccount = accountManager.jba.primaryAccount.collectAsState().value
        if (primaryAccount?.active == false) {
          Spacer(Modifier.width(1.unit))
          AuthenticationWarning()
        }
        val storageManager = LocalStorageManager.current
        val lastShownWhatsNewVersion = storageManager.storage.collectAsState().value.lastShownWhatsNewVersion
        val currentFeedItem = selfUpdates.currentFeedItem
        // The null check lets currentFeedItem be smart-cast to non-null inside the tooltip and
        // click lambdas below.
        if (shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownWhatsNewVersion) && currentFeedItem != null) {
          Spacer(Modifier.width(1.unit))
          // TopBarStrings entry 6 is the text, and entry 0 is paired with the feed item's version
          // as tra's argument.
          val whatsNewTooltip = i18n.tra(TopBarStrings.table[6], TopBarStrings.table[0] to currentFeedItem.version)
          TooltipArea(whatsNewTooltip) {
            // The same text serves as both tooltip and link label; clicking navigates to the
            // what's-new screen for this exact feed item.
            Link(whatsNewTooltip, onClick = { navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem)) })
          }
        }
        Spacer(Modifier.width(1.unit))
        MainMenu()
      }
    }
    // Looked up on every recomposition; when there is no provider, no auth state is collected and
    // enterpriseAuthState is null.
    val enterpriseAccountProvider = accountManager.enterprise
    val enterpriseAuthState = enterpriseAccountProvider?.authState?.collectAsState()
    // The banner exists only while the enterprise config flow holds a value; while it is null, the
    // whole row is left out.
    enterpriseConfig.value?.let { actualConfig ->
      Row(
        modifier = Modifier
          .background(HEADER_BACKGROUND)
          .fillMaxWidth()
          .padding(APP_HORIZONTAL_PADDING, 0.unit, APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // White content colour, so the banner text matches the white header text above on the same
        // background.
        CompositionLocalProvider(LocalContentColor provides Color.White) {
          Text(i18n.tr(EnterpriseBannerStrings.table[4]), style = MaterialTheme.typography.body3)
          Text(" ")
          Link(actualConfig.companyName, url = actualConfig.tbeServerUrl, style = MaterialTheme.typography.body3)
          // While the browser login is pending, the banner shows a spinner and stops, so the
          // warning and login link stay hidden.
          if (enterpriseAuthState?.value == AuthState.OPENED_BROWSER) {
            Spacer(Modifier.width(1.unit))
            Loader(textStyle = MaterialTheme.typography.body3) {
              Text(i18n.tr("Waiting for login in the browser"))
            }
            // This returns only from the provider lambda, not from Main, so the tabs below still
            // render.
            return@CompositionLocalProvider
          }
          // Only an idle or missing auth state offers a new login
          if (enterpriseAuthState?.value?.equals(AuthState.IDLE) == false) return@CompositionLocalProvider
          Spacer(Modifier.width(1.unit))
          // The icon uses the shared warning colour, so it matches the header's account warning.
          Icon(
            JewelIcon.Warning,
            contentDescription = EnterpriseBannerStrings.table[2],
            modifier = Modifier.size(2.25.unit),
            tint = WARNING_TEXT_COLOR.current
          )
          Spacer(Modifier.width(1.unit))
          // The login link passes this banner's enterprise provider to the account manager.
          Link(
            i18n.tr(EnterpriseBannerStrings.table[1]),
            onClick = { accountManager.login(enterpriseAccountProvider) },
            underline = true,
            style = MaterialTheme.typography.body2
          )
        }
      }
    }
    // Counts tools with a default update across both lists. For example, two local and one manual
    // give 3, which becomes the Tools badge.
    val updatesCount by derivedStateOf {
      model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null }
    }
    // Keyed on Unit, so both tab shortcuts are registered once for Main's lifetime and removed
    // when it leaves.
    DisposableShortcutSubscription(Unit) {
      addShortcut(changeTabToTools) {
        navigator.changeTab(Tab.Tools)
      }
      addShortcut(changeTabToProjects) {
        navigator.changeTab(Tab.Projects)
      }
    }
    // The switch position follows the navigator's tab, so a shortcut and a click both move it.
    val position = if (navigator.mainPageTab == Tab.Tools) POSITIONS.LEFT else POSITIONS.RIGHT
    val toolsTitle = Tab.Tools.title
    // Null hides the badge when no tool has an update.
    val toolsBadge = if (updatesCount > 0) updatesCount.toString() else null
    val toolsContentPadding = PaddingValues(0.unit)
    TabSwitch(
      TabSwitchItem(
        title = toolsTitle,
        badge = toolsBadge,
        tooltip = { HotkeyTooltip(i18n.tr(ToolsTabStrings.value), changeTabToTools) },
        enabled = true,
        contentPadding = toolsContentPadding
      ) {
        // The callback passed to ToolsList resets the tools filter to an empty value.
        ToolsList(model, toolFilter.text, toolsListScrollState) { toolFilter = TextFieldValue() }
      },
      TabSwitchItem(
        title = Tab.Projects.title,
        tooltip = { HotkeyTooltip(i18n.tr(ProjectsTabStrings.value), changeTabToProjects) },
        enabled = true,
        contentPadding = PaddingValues()
      ) {
        // Same pattern as Tools, using the saved list state and a callback that clears the project
        // filter.
        ProjectsList(projects, spaceProjects, projectFilter.text, projectsListState) { projectFilter = TextFieldValue() }
      },
      { newPosition, generator ->
        navigator.changeTab(if (newPosition == POSITIONS.LEFT) Tab.Tools else Tab.Projects)
        statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch.plus(generator))
      },
      position = position
    ) {
      // The trailing content of TabSwitch is the search field, bound to the filter of whichever
      // tab is current.
      val tab = navigator.mainPageTab
      val filterValue = if (tab == Tab.Tools) toolFilter else projectFilter
      // One field per tab: a change that arrives after the tab changed stays with the tab it was typed for
      key(tab) {
        // The tab captured here decides which filter receives each change.
        SearchInput(filterValue, i18n.tr(SearchStrings.table[0])) {
          if (tab == Tab.Tools) toolFilter = it else projectFilter = it
        }
      }
    }
  }
}

/**
 * True only when the feed item has what's-new content, no self-update is available, and the stored
 * version is missing or older than Build.version. A stored version equal to or newer than the
 * build counts as already shown.
 */
private fun shouldShowWhatsNewIcon(selfUpdates: UpdateInfo, currentFeedItem: RemoteFeedItem?, lastShownVersion: String?): Boolean {
  if (currentFeedItem?.whatsNew != null) {
    val alreadyShown = lastShownVersion?.let { !(Version(it) < Version(Build.version)) } ?: false
    if (!alreadyShown && !selfUpdates.updateAvailable) {
      return true
    }
  }
  return false
}

/**
 * Decoded when the object is first touched. The two segments fill 15 slots in order, and Main
 * reads entries 0, 6, 13 and 14.
 */
private object TopBarStrings {
  val table: Array<String> = decodeTable(
    15,
    intArrayOf(35, 119, 20, 60, 12, 26, 24),
    PackedSegment("", 7, 80),
    PackedSegment("", 12, 99)
  )
}

/**
 * Five slots from two segments with seeds 16 and 85; Main reads entries 1, 2 and 4.
 */
private object EnterpriseBannerStrings {
  val table: Array<String> = decodeTable(
    5,
    intArrayOf(88, 23, 67, 42, 29, 37, 72),
    PackedSegment("", 21, 16),
    PackedSegment("", 17, 85)
  )
}

/**
 * A single chunk decoded on first access with seed 42; Main uses it as the text of the Tools tab
 * tooltip.
 */
private object ToolsTabStrings {
  val value: String = decodeChunk("", 42, intArrayOf(43, 110, 110, 122, 52, 89, 117))
}

/**
 * Like ToolsTabStrings, but with seed 37 and its own key; used for the Projects tab tooltip.
 */
private object ProjectsTabStrings {
  val value: String = decodeChunk("", 37, intArrayOf(73, 126, 1, 77, 65, 19, 21))
}

/**
 * Two slots from one segment; entry 0 is the search field's placeholder.
 */
private object SearchStrings {
  val table: Array<String> = decodeTable(
    2,
    intArrayOf(89, 95, 108, 43, 70, 114, 60),
    PackedSegment("", 6, 24)
  )
}

// Encoded text plus the length of its first chunk; every later chunk is prefixed by its length char
private class PackedSegment(val data: String, val firstLength: Int, val seed: Int)

// XOR-decodes one chunk with the seed and a seven-entry rolling key
private fun decodeChunk(chunk: String, seed: Int, key: IntArray): String {
  val chars = chunk.toCharArray()
  /**
   * A one-char chunk is xored twice: first with key[6], then in the loop with seed xor key[0].
   */
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor key[6]).toChar()
  }
  for (index in chars.indices) {
    // The key cycles every seven chars, so index 7 reuses key[0] and index 8 reuses key[1].
    chars[index] = (chars[index].code xor (seed xor key[index % 7])).toChar()
  }
  return String(chars).intern()
}

@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, key: IntArray, vararg segments: PackedSegment): Array<String> {
  val table = Array<String?>(size) { "" }
  var count = 0
  for (segment in segments) {
    var length = segment.firstLength
    var position = 0
    while (true) {
      if (segment.data.isEmpty()) break
      table[count++] = decodeChunk(segment.data.substring(position, position + length), segment.seed, key)
      position += length
      if (position >= segment.data.length) break
      // The char's code is the next chunk's length, so a length char of 7 with 15 chars of data
      // covers 8 to 14 and ends the segment.
      length = segment.data[position].code
      position++
    }
  }
  return table as Array<String>
}

/**
 * Built on first read; the default lazy mode is synchronized, so simultaneous first reads decode
 * only once.
 */
private val settingsItemStrings: Array<String> by lazy {
    decodeStrings(0x45, intArrayOf(57, 29, 49, 5, 84, 27, 69), Triple("", 19, 1))
}

private val updatesItemStrings: Array<String> by lazy {
    decodeStrings(0x27, intArrayOf(21, 69, 42, 78, 47, 2, 39), Triple("", 15, 64))
}

private val externalLinkItemStrings: Array<String> by lazy {
    decodeStrings(0x3c, intArrayOf(97, 26, 37, 8, 36, 38, 60), Triple("", 14, 65), Triple("", 16, 47))
}

private val quitItemStrings: Array<String> by lazy {
    decodeStrings(0x29, intArrayOf(55, 25, 36, 94, 39, 62, 41), Triple("", 15, 80))
}

private val menuSelectStrings: Array<String> by lazy {
    // Entries 1, 2, 4 and 6 are compared with the selected item in onMenuSelect; entry 0 is the
    // website address that is opened and logged.
    decodeStrings(0x13, intArrayOf(1, 11, 19, 62, 10, 73, 19), Triple("", 13, 34), Triple("", 2, 6))
}

private val tooltipStrings: Array<String> by lazy {
    decodeStrings(0x62, intArrayOf(51, 88, 118, 18, 87, 45, 98), Triple("", 11, 24))
}

// Each segment is (packed text, length of the first entry, key); every later entry is preceded by its length.
private fun decodeStrings(mask: Int, table: IntArray, vararg segments: Triple<String, Int, Int>): Array<String> {
    val result = MutableList(7) { "" }
    for ((packed, firstLength, key) in segments) {
        var length = firstLength
        // index starts at -1, so the first increment lands on 0. After each entry it points at the
        // next length char, which the next increment steps past.
        var index = -1
        while (true) {
            index++
            if (packed.isEmpty()) break
            // Entries are appended after the list's initial contents, in segment order.
            result += decodeEntry(packed.substring(index, index + length), key, mask, table)
            index += length
            if (index >= packed.length) {
                break
            }
            length = packed[index].code
        }
    }
    return result.toTypedArray()
}

private fun decodeEntry(entry: String, key: Int, mask: Int, table: IntArray): String {
    val chars = entry.toCharArray()
    // As in decodeChunk, a one-char entry takes mask first and then key xor table[0] in the loop.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}

/**
 * The header's dropdown menu for settings, the update check, the website and quitting. Menu
 * selection and hotkeys call the same helpers below, so both paths log and act alike.
 */
@Composable
fun MainMenu() {
    // Coroutines started on this scope are cancelled when MainMenu leaves composition.
    val scope = rememberCoroutineScope()

    val navigator: Navigator = navigation.LocalNavigator.current
    val applicationManager: ApplicationManager = com.jetbrains.toolbox.demo.LocalApplicationManager.current
    val updateManager = LocalUpdateManager.current
    val statisticsManager: StatisticsManager = com.jetbrains.toolbox.demo.LocalStatisticsManager.current
    val osIntegration: OSIntegrationManager = com.jetbrains.toolbox.demo.LocalOsIntegration.current
    val window: ApplicationWindow = com.jetbrains.toolbox.demo.LocalApplicationWindow.current
    val i18n: I18n = com.jetbrains.toolbox.demo.LocalI18n.current

    // Each branch except quit returns on its own, and an unknown item returns without doing
    // anything. Only the quit branch falls through to hide the window and launch quit.
    fun onMenuSelect(item: String) {
        val openUrl: String
        when (item) {
            menuSelectStrings[2] -> {
                // Started through applicationManager.launch rather than scope; runUpdateCheck then
                // does the two checks in order.
                applicationManager.launch {
                    runUpdateCheck(applicationManager, updateManager)
                }
                return
            }
            menuSelectStrings[1] -> {
                // Dispatched to the IO dispatcher, so the event and the navigation run in a
                // background coroutine.
                scope.launch(Dispatchers.IO) { openSettings(statisticsManager, navigator) }
                return
            }
            menuSelectStrings[6] -> {
                // openUrl is used only in the analytics event; openWebsite reads the same entry 0
                // itself.
                openUrl = menuSelectStrings[0]

                statisticsManager.event(
                    Counters.UI.ToolsOpenWebsite,
                    EventAction.Open + EventGenerator.Mouse + EventData.Tool(menuSelectStrings[3]) + EventData.Link(openUrl)
                )

                scope.launch(Dispatchers.IO) {
                    openWebsite(osIntegration)
                }
                return
            }
            menuSelectStrings[4] -> {
                // Hides the window below.
            }
            else -> return
        }
        // Hiding the window first makes it disappear at once, before the logged event and
        // exitProcess run in the coroutine.
        window.window?.isVisible = false
        scope.launch {
            quit(statisticsManager)
        }
    }

    // The items' hotkeys, from anywhere in the window
    DisposableShortcutSubscription(Unit) {
        // The same actions as the matching menu items; the website item has no hotkey.
        addShortcut(navigateToSettings) { scope.launch(Dispatchers.IO) { openSettings(statisticsManager, navigator) } }
        addShortcut(checkForUpdates) { applicationManager.launch { runUpdateCheck(applicationManager, updateManager) } }
        addShortcut(quitApp) {
            window.window?.isVisible = false
            scope.launch { quit(statisticsManager) }
        }
    }

    // Each DropdownItem takes its first argument from the file's table. The delimiter separates
    // settings and updates from the website and quit items.
    val dropdownItems = listOf(
        DropdownItem(strings[21]) {
            MenuItemWithHotkey(i18n.tr(settingsItemStrings[1]), navigateToSettings)
        },
        DropdownItem(strings[19]) {
            MenuItemWithHotkey(i18n.tr(updatesItemStrings[1]), checkForUpdates)
        },
        DropdownItem.delimiter,
        DropdownItem(strings[7]) {
            Text(i18n.tr(externalLinkItemStrings[3]))
            Spacer(modifier = Modifier.width(0.25.unit))
            // The external-link icon follows the label, with its description from
            // externalLinkItemStrings entry 2.
            Icon(jewel.icons.Icon.externalLink, externalLinkItemStrings[2], Modifier.size(2.unit))
        },
        DropdownItem(strings[10]) {
            MenuItemWithHotkey(i18n.tr(quitItemStrings[2]), quitApp)
        })

    // onSelect passes the chosen item to onMenuSelect. The ripple is unbounded, with a radius of
    // 1.5 units.
    Dropdown(
        items = dropdownItems,
        onSelect = ::onMenuSelect,
        rippleEffect = rememberRipple(false, 3.unit / 2)
    ) {
        // Entries 1 and 0 form tra's argument pair for the text in entry 2, which
        // mainMenuTooltipContent also uses as the icon description.
        TooltipArea(
            i18n.tra(tooltipStrings[2], tooltipStrings[1] to tooltipStrings[0])
        ) {
            mainMenuTooltipContent(i18n = i18n)
        }
    }
}

// The check: the tool feed, then the update server
private suspend fun runUpdateCheck(applicationManager: ApplicationManager, updateManager: com.jetbrains.toolbox.UpdateManager) {
    // Runs first; UpdateCheckAction is built and invoked only after this call returns.
    applicationManager.checkForUpdates()
    UpdateCheckAction(updateManager)()
}

private fun openSettings(statisticsManager: StatisticsManager, navigator: Navigator) {
    // The event is logged before navigating, on whatever thread the caller uses.
    statisticsManager.event(Counters.UI.SelfTabs, EventAction.Open + EventSource.ToolboxSettings)
    navigator.navigate(Screen.Settings())
}

/**
 * Opens the same address that onMenuSelect logs.
 */
private fun openWebsite(osIntegration: OSIntegrationManager) = osIntegration.openInBrowser(menuSelectStrings[0])

// Quits; the window is hidden already
private fun quit(statisticsManager: StatisticsManager) {
    // exitProcess does not return, so the event has to be logged before it.
    statisticsManager.event(Counters.UI.SelfTabs, EventAction.Cancel)
    exitProcess(0)
}

@Composable
private fun mainMenuTooltipContent(i18n: I18n) = Icon(JewelIcon.settings, i18n.tr(tooltipStrings[2]), 2.unit, 3.unit)

private var flowState: Int = 0

/**
 * Search field used by both tabs. The caller owns the value and receives every change through
 * onValueChange. Besides typing, the field activates on the search hotkey, on window focus and on
 * any printable key typed while it is unfocused; Escape or the clear button empties it.
 */
@Composable
private fun SearchInput(
  value: TextFieldValue,
  placeholder: String,
  onValueChange: (TextFieldValue) -> Unit
) {
  val i18n = LocalI18n.current
  val focusManager = LocalFocusManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  // The listener and shortcut lambdas outlive a single composition; this lets them read the latest
  // value instead of the one from when they were created.
  val currentValue by rememberUpdatedState(value)
  // Set on the first non-empty edit and never reset, so one search event is logged per instance;
  // key(tab) in Main creates a new instance on each tab change.
  val searchInitiated = remember { mutableStateOf(false) }
  val focusRequester = remember { FocusRequester() }
  var isFocused by remember { mutableStateOf(false) }
  // Moves focus to the previous focusable element; if there is none, it moves focus out of the
  // field.
  val blur: () -> Unit = {
    if (!focusManager.moveFocus(FocusDirection.Previous)) {
      focusManager.moveFocus(FocusDirection.Out)
    }
  }
  // Selects the whole text, and focuses the field if there is text or the caller forces it
  val activate: (Boolean) -> Unit = { force ->
    if (currentValue.text.isNotEmpty() && currentValue.selection.length != currentValue.text.length) {
      // This runs only when there is text and it is not already fully selected. For example, "abc"
      // with the caret at 3 becomes selection 0 to 3.
      onValueChange(
          currentValue.copy(
              selection = TextRange(
                  0, currentValue.text.length
              )
          )
      )
    }
    if (!isFocused) {
      // With empty text only force focuses the field, so regaining window focus never pulls focus
      // into an empty field.
      if (currentValue.text.isNotEmpty() || force) {
        focusRequester.requestFocus()
      }
    }
  }
  // Remembered, so the same listener instance is added and later removed; both of its callbacks
  // select the text without forcing focus.
  val windowListener by remember {
    mutableStateOf(ToolboxWindowListener(windowGainedFocus = {
      activate(false)
    }, windowActivated = {
      activate(false)
    }))
  }
  DisposableShortcutSubscription(Unit) {
    // Logs a keyboard search for the current tab, then focuses the field even when it is empty.
    addShortcut(search) {
      statisticsManager.event(
          if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
          EventAction.Search + EventGenerator.Keyboard
      )
      activate(true)
    }
  }
  val window = LocalApplicationWindow.current
  // Installs the window-wide key action and the focus listener once per instance; onDispose
  // removes both.
  DisposableEffect(Unit) {
    // Typing anywhere in the window while the field is unfocused starts a new search
    window.defaultKeyAction[KeyEventType.Unknown] = { event: KeyEvent ->
      if (!isFocused && event.keyChar != KeyEvent.CHAR_UNDEFINED && !event.keyChar.isISOControl()) {
        // The typed char replaces any existing text, with the caret placed after it.
        onValueChange(TextFieldValue(event.keyChar.toString(), TextRange(1)))
        focusRequester.requestFocus()
      }
    }
    window.window?.addWindowListener(windowListener)
    onDispose {
      window.defaultKeyAction.remove(KeyEventType.Unknown)
      window.window?.removeWindowListener(windowListener)
    }
  }
  val colors = TextFieldDefaults.textFieldColors()
  val textColor = colors.textColor(true)
  val placeholderColor = colors.placeholderColor(true)
  // One fixed grey for the underline and both icons.
  val indicatorColor = Color(0xFFBDC1C4)
  val textStyle = MaterialTheme.typography.body2
  Row(
      modifier = Modifier
          .width(128.dp)
          .drawBehind {
            // Underline drawn below the row
            val strokeWidth = 1.dp.value * density
            // strokeWidth is 1 dp in pixels, and the line sits three strokes below the row's
            // bottom. At density 2 the stroke is 2 px and the line is 6 px below the row.
            val y = size.height + strokeWidth * 3
            drawLine(indicatorColor, Offset(0.0f, y), Offset(size.width, y), strokeWidth)
          },
      verticalAlignment = Alignment.CenterVertically
  ) {
    Spacer(modifier = Modifier.width(0.25.unit))
    // The search icon's description is entry 0 of the file's table.
    Icon(Icon.Search, strings[0], 1.5.unit, tint = indicatorColor)
    Spacer(modifier = Modifier.width(0.5.unit))
    // weight takes the width left between the icons, and End keeps the text field at the right of
    // that space.
    Row(
        modifier = Modifier.weight(1.0f),
        horizontalArrangement = Arrangement.End
    ) {
      BasicTextField(
          value = value,
          onValueChange = {
            if (value.text.isEmpty()) {
              // Logs only a change from empty to non-empty text, and only the first one per
              // instance.
              if (it.text.isNotEmpty() && !searchInitiated.value) {
                statisticsManager.event(
                    if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                    EventAction.Search + EventGenerator.Keyboard
                )
                searchInitiated.value = true
              }
            }
            if (value != it) {
              // Forwarded only when it differs from the current value, so identical callbacks from
              // the text field do not reach the owner.
              onValueChange(it)
            }
          },
          modifier = Modifier
              .pointerHoverIcon(PointerIconDefaults.Text)
              .onFocusChanged { isFocused = it.isFocused }
              .fillMaxWidth()
              .focusRequester(focusRequester)
              .onPreviewKeyEvent {
                // Escape is consumed on both press and release, so it never reaches other
                // handlers; only the press blurs the field and clears it.
                if (it.key == Key.Escape) {
                  if ((it.nativeKeyEvent as KeyEvent).id == KeyEvent.KEY_PRESSED) {
                    blur()
                    // Blur runs first, so focus has already left when the owner receives the empty
                    // value.
                    onValueChange(TextFieldValue(""))
                  }
                  true
                } else false
              },
          textStyle = textStyle.copy(color = textColor.value),
          singleLine = true,
          cursorBrush = SolidColor(textColor.value),
          decorationBox = { innerTextField ->
            if (value.text.isEmpty()) {
              // The placeholder shows only while the text is empty and is drawn before the field,
              // so the caret appears over it.
              Text(
                  placeholder,
                  color = placeholderColor.value,
                  softWrap = false,
                  style = textStyle
              )
            }
            innerTextField()
          }
      )
    }
    Spacer(modifier = Modifier.width(0.5.unit))
    Box(
        modifier = Modifier.size(2.unit),
        contentAlignment = Alignment.Center
    ) {
      // The clear button exists only while there is text; clicking it empties the value without
      // moving focus.
      FadeInOut(value.text.isNotEmpty()) {
        BoxWithTooltip(
            tooltip = {
              Text(i18n.tr("Clear"))
            }
        ) {
          Box(modifier = Modifier.clickable { onValueChange(TextFieldValue("")) }) {
            Icon(Icon.Close, null, 1.5.unit, tint = indicatorColor)
          }
        }
      }
    }
  }
}

/**
 * Menu row that shows [text] and, aligned on the same baseline, the [hotkey] that triggers it.
 */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    // The weight lets the label fill the spare width, pushing the hotkey to the row's end.
    Text(text, Modifier.alignByBaseline().weight(1f))
    // A fixed gap, so even a long label never touches the hotkey.
    Spacer(Modifier.width(2.unit))
    // Baseline alignment here must match the label's, or the two text styles sit unevenly.
    SecondaryText(hotkey.toString(), Modifier.alignByBaseline())
}

/**
 * A warning button that opens a popup with a login link for the JetBrains account. expandedState
 * controls the popup: the button sets it, and it is cleared on a help request or when the link is
 * clicked.
 */
@Composable
private fun AuthenticationWarning() {
    val jba = LocalAccountManager.current.jba
    var expandedState by remember { mutableStateOf(false) }
    ContextHelp(
        showPopup = expandedState,
        onHelpRequested = { expandedState = false },
        popupContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The popup body uses table entries 2, 6, 1 and 5; the row lays out text, an
                // inline link and more text on one line.
                Text(AuthenticationWarningTextStrings.stringTable.get(2))
                Row(
                    modifier = Modifier.padding(top = 0.5.unit),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(AuthenticationWarningTextStrings.stringTable.get(6))
                    Link(
                        text = AuthenticationWarningTextStrings.stringTable.get(1),
                        onClick = {
                            expandedState = false
                            jba.login()
                        },
                        inline = true,
                        style = MaterialTheme.typography.body2,
                    )
                    Text(AuthenticationWarningTextStrings.stringTable.get(5))
                }
            }
        },
        anchor = {
            IconButton(
                Icon.Warning,
                2.25.unit,
                3.unit,
                AuthenticationWarningIconStrings.stringTable.get(1),
                { expandedState = true },
                color = WARNING_TEXT_COLOR.current
            )
        },
    )
}

// String table decoded when the object is first loaded.
@Suppress("UNCHECKED_CAST")
private object AuthenticationWarningIconStrings {
    /**
     * Assigned exactly once in init, which must run fully before anything reads the table.
     */
    internal val stringTable: Array<String>

    init {
        // Two slots, filled in chunk order with key 27.
        val table = Array<String?>(2) { "" }
        var index = 0
        val blob = ""
        val length = blob.length
        // The first chunk's length is the code of '%'; later lengths come from the char before
        // each chunk.
        var chunkLength = '%'.code
        var position = -1
        while (true) {
            // position starts at -1, so the first chunk starts at 0; later increments skip the
            // length char.
            position++
            if (blob.isEmpty()) break
            table[index++] = decode(27, toChars(blob.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= length) {
                break
            }
            chunkLength = blob[position].code
        }
        stringTable = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            // For a one-char chunk, 0x15 is applied first; decode then xors the char again.
            chars[0] = (chars[0].code xor 0x15).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 76
                1 -> 41
                2 -> 76
                3 -> 121
                4 -> 36
                5 -> 119
                else -> 21
            }
            // key is xored with a seven-step mask, so positions 0 and 7 use the same value.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

// String table decoded from two blobs when the object is first loaded.
@Suppress("UNCHECKED_CAST")
private object AuthenticationWarningTextStrings {
    internal val stringTable: Array<String>

    init {
        // Twelve slots: the first blob's chunks use key 33 and the second blob's use key 66.
        val table = Array<String?>(12) { "" }
        var index = 0
        var blob = ""
        var length = blob.length
        var chunkLength = '\u001c'.code
        var position = -1
        var key = 33
        var secondBlob = false
        while (true) {
            position++
            if (blob.isEmpty()) break
            table[index++] = decode(key, toChars(blob.substring(position, position + chunkLength)))
            position += chunkLength
            // While the current blob has data left, the length char is read and the loop
            // continues; otherwise it falls through to the switch below.
            if (position < length) {
                chunkLength = blob[position].code
                continue
            }
            // After the second blob the table is complete; reaching here with the first blob
            // switches to the second.
            if (secondBlob) {
                break
            }
            blob = ""
            length = blob.length
            chunkLength = '\u0018'.code
            position = -1
            key = 66
            secondBlob = true
        }
        stringTable = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            // As in the icon object, a one-char chunk is xored here and then again in decode.
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 68
                1 -> 74
                2 -> 35
                3 -> 110
                4 -> 72
                5 -> 97
                else -> 47
            }
            // The same scheme as the other decode functions, with this object's own seven mask
            // values.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

/**
 * Shared by the two mode overloads; the file-level table initialiser sets it to 83.
 */
private var modeValue = 0

fun mode(value: Int) {
    modeValue = value
}

fun mode(): Int = modeValue

fun fallbackMode(): Int {
    // Returns 5 only while mode is 0, otherwise 0.
    if (mode() == 0) {
        return 5
    }
    return 0
}

// Turns an encoded string into its chars; a single-char string is pre-xored with 6.
private fun toChars(s: String): CharArray {
    // Used by the file-level strings initialiser; the two objects above have their own private
    // toChars and decode, which take precedence inside them.
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 6).toChar()
    }
    return chars
}

// Xors every char with the key and a 7-step rolling mask, then interns the result.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 32
            1 -> 95
            2 -> 92
            3 -> 56
            4 -> 55
            5 -> 117
            else -> 6
        }
        // The mask cycles every seven chars, so index 7 reuses 32.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // The array is changed in place; interning makes equal decoded entries share one instance.
    return String(chars).intern()
}
