package views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AuthState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSpaceProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.i18n.tra

import components.ProjectsList
import components.ToolsList
import components.layout.ViewTopSpacer
import compose.components.Link
import compose.components.Loader
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.decorations.FadeInOut
import compose.components.decorations.focusableOnClick
import compose.jewel.HotkeyTooltip
import compose.jewel.TooltipArea
import compose.navigation.changeTabToProjects
import compose.navigation.changeTabToTools
import jewel.body3
import jewel.unit
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.Warning

import navigation.LocalNavigator
import navigation.Screen
import navigation.title

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND
import unnamed.WARNING_TEXT_COLOR
import unnamed.enterprise
import unnamed.jba

@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
  val projectsManager = LocalProjectsManager.current
  val spaceProjectsManager = LocalSpaceProjectsManager.current
  val updateManager = LocalUpdateManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current
  val accountManager = LocalAccountManager.current
  val enterpriseConfig = LocalEnterpriseConfigManager.current.solidConfig.collectAsState()
  val checkForUpdatesState = LocalApplicationManager.current.checkingForUpdates.collectAsState()
  val projects by projectsManager.state.collectAsState()
  val spaceProjects by spaceProjectsManager.state.collectAsState()
  var toolFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }
  var projectFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }
  val toolsListScrollState = rememberScrollState()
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
        Image(
          painter = painterResource(TopBarStrings.table[13]),
          contentDescription = TopBarStrings.table[14],
          modifier = Modifier.size(width = 110.dp, height = Dp.Unspecified)
        )
      }
      Row(
        modifier = Modifier.fillMaxHeight().padding(end = APP_HORIZONTAL_PADDING).weight(1f),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
      ) {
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
            Link(i18n.tr("Update"), onClick = { updateManager.update(selfUpdates) })
          }
        }
        val primaryAccount = accountManager.jba.primaryAccount.collectAsState().value
        if (primaryAccount?.active == false) {
          Spacer(Modifier.width(1.unit))
          AuthenticationWarning()
        }
        val storageManager = LocalStorageManager.current
        val lastShownWhatsNewVersion = storageManager.storage.collectAsState().value.lastShownWhatsNewVersion
        val currentFeedItem = selfUpdates.currentFeedItem
        if (shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownWhatsNewVersion) && currentFeedItem != null) {
          Spacer(Modifier.width(1.unit))
          val whatsNewTooltip = i18n.tra(TopBarStrings.table[6], TopBarStrings.table[0] to currentFeedItem.version)
          TooltipArea(whatsNewTooltip) {
            Link(whatsNewTooltip, onClick = { navigator.navigate(Screen.WhatsNew(currentFeedItem)) })
          }
        }
        Spacer(Modifier.width(1.unit))
        MainMenu()
      }
    }
    val enterpriseAccountProvider = accountManager.enterprise
    val enterpriseAuthState = enterpriseAccountProvider?.authState?.collectAsState()
    enterpriseConfig.value?.let { actualConfig ->
      Row(
        modifier = Modifier
          .background(HEADER_BACKGROUND)
          .fillMaxWidth()
          .padding(APP_HORIZONTAL_PADDING, 0.unit, APP_HORIZONTAL_PADDING, 1.unit),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
      ) {
        CompositionLocalProvider(LocalContentColor provides Color.White) {
          Text(i18n.tr(EnterpriseBannerStrings.table[4]), style = MaterialTheme.typography.body3)
          Text(" ")
          Link(actualConfig.companyName, url = actualConfig.tbeServerUrl, style = MaterialTheme.typography.body3)
          if (enterpriseAuthState?.value == AuthState.OPENED_BROWSER) {
            Spacer(Modifier.width(1.unit))
            Loader(textStyle = MaterialTheme.typography.body3) {
              Text(i18n.tr("Waiting for login in the browser"))
            }
            return@CompositionLocalProvider
          }
          // Only an idle or missing auth state offers a new login
          if (enterpriseAuthState?.value?.equals(AuthState.IDLE) == false) return@CompositionLocalProvider
          Spacer(Modifier.width(1.unit))
          Icon(
            JewelIcon.Warning,
            contentDescription = EnterpriseBannerStrings.table[2],
            modifier = Modifier.size(2.25.unit),
            tint = WARNING_TEXT_COLOR.current
          )
          Spacer(Modifier.width(1.unit))
          Link(
            i18n.tr(EnterpriseBannerStrings.table[1]),
            onClick = { accountManager.login(enterpriseAccountProvider) },
            underline = true,
            style = MaterialTheme.typography.body2
          )
        }
      }
    }
    val updatesCount by derivedStateOf {
      model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null }
    }
    DisposableShortcutSubscription(Unit) {
      addShortcut(changeTabToTools) {
        navigator.changeTab(Tab.Tools)
      }
      addShortcut(changeTabToProjects) {
        navigator.changeTab(Tab.Projects)
      }
    }
    val position = if (navigator.mainPageTab == Tab.Tools) POSITIONS.LEFT else POSITIONS.RIGHT
    val toolsTitle = Tab.Tools.title
    val toolsBadge = if (updatesCount > 0) updatesCount.toString() else null
    val toolsContentPadding = PaddingValues(0.unit)
    TabSwitch(
      TabSwitchItem(
        title = toolsTitle,
        badge = toolsBadge,
        tooltip = { HotkeyTooltip(i18n.tr(ToolsTabStrings.value), changeTabToTools) },
        disabled = false,
        contentPadding = toolsContentPadding
      ) {
        ToolsList(model, toolFilter.text, toolsListScrollState) { toolFilter = TextFieldValue() }
      },
      TabSwitchItem(
        title = Tab.Projects.title,
        tooltip = { HotkeyTooltip(i18n.tr(ProjectsTabStrings.value), changeTabToProjects) },
        disabled = false,
        contentPadding = PaddingValues()
      ) {
        ProjectsList(projects, spaceProjects, projectFilter.text, projectsListState) { projectFilter = TextFieldValue() }
      },
      { newPosition, generator ->
        navigator.changeTab(if (newPosition == POSITIONS.LEFT) Tab.Tools else Tab.Projects)
        statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch.plus(generator))
      },
      position = position
    ) {
      val filterValue = if (navigator.mainPageTab == Tab.Tools) toolFilter else projectFilter
      SearchInput(filterValue, i18n.tr(SearchStrings.table[0])) {
        if (navigator.mainPageTab == Tab.Tools) toolFilter = it else projectFilter = it
      }
    }
  }
}

private fun shouldShowWhatsNewIcon(selfUpdates: UpdateInfo, currentFeedItem: RemoteFeedItem?, lastShownVersion: String?): Boolean {
  if (currentFeedItem?.whatsNew != null) {
    val alreadyShown = lastShownVersion?.let { !(Version(it) < Version(Build.version)) } ?: false
    if (!alreadyShown && !selfUpdates.updateAvailable) {
      return true
    }
  }
  return false
}

private object TopBarStrings {
  val table: Array<String> = decodeTable(
    15,
    intArrayOf(35, 119, 20, 60, 12, 26, 24),
    PackedSegment("", 7, 80),
    PackedSegment("", 12, 99)
  )
}

private object EnterpriseBannerStrings {
  val table: Array<String> = decodeTable(
    5,
    intArrayOf(88, 23, 67, 42, 29, 37, 72),
    PackedSegment("", 21, 16),
    PackedSegment("", 17, 85)
  )
}

private object ToolsTabStrings {
  val value: String = decodeChunk("", 42, intArrayOf(43, 110, 110, 122, 52, 89, 117))
}

private object ProjectsTabStrings {
  val value: String = decodeChunk("", 37, intArrayOf(73, 126, 1, 77, 65, 19, 21))
}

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
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor key[6]).toChar()
  }
  for (index in chars.indices) {
    chars[index] = (chars[index].code xor (seed xor key[index % 7])).toChar()
  }
  return String(chars).intern()
}

@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, key: IntArray, vararg segments: PackedSegment): Array<String> {
  val table = arrayOfNulls<String>(size)
  var count = 0
  for (segment in segments) {
    var length = segment.firstLength
    var position = 0
    while (true) {
      table[count++] = decodeChunk(segment.data.substring(position, position + length), segment.seed, key)
      position += length
      if (position >= segment.data.length) break
      length = segment.data[position].code
      position++
    }
  }
  return table as Array<String>
}
