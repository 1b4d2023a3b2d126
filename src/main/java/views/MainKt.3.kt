package views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.jewel.TooltipArea
import compose.navigation.Navigator
import compose.navigation.checkForUpdates
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import jewel.Dropdown
import jewel.DropdownItem
import jewel.icons.icon.externalLink
import jewel.unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

private lateinit var strings: Array<String>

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
    decodeStrings(0x13, intArrayOf(1, 11, 19, 62, 10, 73, 19), Triple("", 13, 34), Triple("", 2, 6))
}

private val tooltipStrings: Array<String> by lazy {
    decodeStrings(0x62, intArrayOf(51, 88, 118, 18, 87, 45, 98), Triple("", 11, 24))
}

// Each segment is (packed text, length of the first entry, key); every later entry is preceded by its length.
private fun decodeStrings(mask: Int, table: IntArray, vararg segments: Triple<String, Int, Int>): Array<String> {
    val result = ArrayList<String>()
    for ((packed, firstLength, key) in segments) {
        var length = firstLength
        var index = -1
        while (true) {
            index++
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
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun MainMenu() {
    val scope = rememberCoroutineScope()

    val navigator: Navigator = navigation.localNavigator.current
    val applicationManager: ApplicationManager = com.jetbrains.toolbox.demo.localApplicationManager.current
    val statisticsManager: StatisticsManager = com.jetbrains.toolbox.demo.localStatisticsManager.current
    val osIntegration: OSIntegrationManager = com.jetbrains.toolbox.demo.localOsIntegration.current
    val window: ApplicationWindow = com.jetbrains.toolbox.demo.localApplicationWindow.current
    val i18n: I18n = com.jetbrains.toolbox.demo.localI18n.current

    fun onMenuSelect(item: String) {
        val openUrl: String
        when (item) {
            menuSelectStrings[2] -> {
                applicationManager.launch {
                    applicationAction(applicationManager)
                }
                return
            }
            menuSelectStrings[1] -> {
                scope.launch(Dispatchers.IO) { statisticsAction(statisticsManager, navigator) }
                return
            }
            menuSelectStrings[6] -> {
                openUrl = menuSelectStrings[0]

                statisticsManager.event(
                    Counters.UI.ToolsOpenWebsite,
                    EventAction.Open + EventGenerator.Mouse + EventData.Tool(menuSelectStrings[3]) + EventData.Link(openUrl)
                )

                scope.launch(Dispatchers.IO) {
                    uriAction(osIntegration)
                }
                return
            }
            menuSelectStrings[4] -> {
                // Hides the window below.
            }
            else -> return
        }
        window.window?.isVisible = false
        scope.launch {
            windowAction(statisticsManager)
        }
    }

    val dropdownItems = listOf(
        DropdownItem(strings[21]) {
            MenuItemWithHotkey(this, i18n.tr(settingsItemStrings[1]), navigateToSettings)
        },
        DropdownItem(strings[19]) {
            MenuItemWithHotkey(this, i18n.tr(updatesItemStrings[1]), checkForUpdates)
        },
        DropdownItem.delimiter,
        DropdownItem(strings[7]) {
            Text(i18n.tr(externalLinkItemStrings[3]))
            Spacer(modifier = Modifier.width(0.25.unit))
            Icon(jewel.icons.Icon.externalLink, externalLinkItemStrings[2], Modifier.size(2.unit))
        },
        DropdownItem(strings[10]) {
            MenuItemWithHotkey(this, i18n.tr(quitItemStrings[2]), quitApp)
        })

    Dropdown(
        items = dropdownItems,
        onSelect = ::onMenuSelect,
        rippleEffect = rememberRipple(false, 3.unit / 2)
    ) {
        TooltipArea(
            i18n.tra(tooltipStrings[2], tooltipStrings[1] to tooltipStrings[0])
        ) {
            mainMenuTooltipContent(i18n = i18n)
        }
    }
}
