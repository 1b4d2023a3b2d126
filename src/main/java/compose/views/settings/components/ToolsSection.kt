/*
 * Renders the tools settings group as a collapsible section whose rows read and write the shared
 * settings flow and the disk-usage flow. Both flows are collected as Compose state, so every
 * emission recomposes the rows; each toggle or path edit is passed to a manager, and the new value
 * comes back through the settings flow rather than being held locally. Labels are looked up by
 * index in the private strings array through i18n.tr. Two cleanup rows fade in only while the
 * disk-usage snapshot reports something to remove.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.localDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import compose.views.settings.relocateOnInit
import navigation.LocalNavigator

@Composable
fun ToolsSection(expanded: Boolean = false, revealOnInit: Boolean = false, onClick: () -> Unit) {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val diskUsageManager = localDiskUsage.current
    val i18n = LocalI18n.current

    // Reading diskUsage.value and settings.value inside the nested lambdas, rather than copying
    // them here, makes tooltips and fade conditions follow each new emission.
    val diskUsage = diskUsageManager.diskUsage.collectAsState()
    val settings = settingsManager.settings.collectAsState()


    // Only a caller that passes revealOnInit gets the relocateOnInit behaviour; otherwise the
    // section uses the plain Modifier.
    val modifier = if (revealOnInit) {
        Modifier.relocateOnInit()
    } else {
        Modifier
    }

    CollapsibleSection(
        title = i18n.tr(strings[3]),
        expanded = expanded,
        onClick = onClick,
        modifier = modifier
    ) {
        // Read inside the section content because this is where the composable scope needs it;
        // every callback below that touches installation or the file manager uses this instance.
        val applicationManager = LocalApplicationManager.current
        BooleanPreference(title = i18n.tr(strings[13]),
            checked = settings.value.tools.updateAllAutomatically,
            setValue = { newValue ->
                settingsManager.updateAllToolsAutomatically = newValue
            }
        )

        // The same path serves as the placeholder and as the shown value when install_location is
        // null or empty, so the field is never blank.
        val installPathDefaultPlaceholder = StandardPaths.getAppLocalDataLocation()
        PathInput(
            value = settings.value.install_location.takeIf { it.isNullOrEmpty().not() } ?: installPathDefaultPlaceholder,
            setValue = { newValue ->
                applicationManager.setInstallLocation(newValue)
            },
            label = i18n.tr(strings[12]),
            explorerDialogTitle = i18n.tr(strings[6]),
            placeholder = installPathDefaultPlaceholder)

        // The tooltip lambda reads diskUsage.value at the moment it is shown, so its numbers match
        // the latest snapshot rather than the one from the last recomposition of the row.
        BooleanPreference(
            title = i18n.tr(strings[8]),
            tooltip = {
                val currentDiskSpace = diskUsage.value
                DiskStatsTable(applicationDataSizeBytes = currentDiskSpace.applicationData,
                    toolBoxSizeBytes = currentDiskSpace.toolbox,
                    leftoverSizeBytes = currentDiskSpace.leftovers,
                    diskFreeBytes = currentDiskSpace.diskSpace,
                    downloadCacheSizeBytes = currentDiskSpace.downloadCacheBytes,
                    keepOnlyLatestVersion = false,
                    modifier = Modifier.width(200.dp).widthIn(max = 600.dp),
                    toolTip = true,
                    openInExplorer = { applicationManager.openInFileManager(path = it, isDir = true) },
                    tr = i18n::tr)
            },
            checked = settings.value.channelHistory > 1,
            setValue = {
                settingsManager.keepInstalledToolsInArchive(createBackupOnUpdate = it)
            }
        )

        // This row exists only on macOS, so on other systems the section has one row fewer.
        if (OS.isMac()) {
            BooleanPreference(
                title = i18n.tr(strings[7]),
                tooltip = i18n.tr(strings[9]),
                checked = settings.value.tools.restartDockWhenUpdated,
                setValue = settingsManager::setRestartDockWhenToolIsUpdated
            )
        }

        BooleanPreference(title = i18n.tr(strings[2]),
            checked = settings.value.shellScripts.enabled,
            setValue = { enabled ->
                settingsManager.setShellEntriesEnabled(enabled)
            }
        )

        // the collapsible section is told about the size changes of the animated content
        FadeInOut(
            visible = settings.value.shellScripts.enabled,
            onSizeChanged = { onContentSizeChanged(it) }
        ) {
            // Filling the width keeps the shell-location list as wide as the section while
            // FadeInOut animates its height.
            Column(modifier = Modifier.fillMaxWidth()) {
                CustomShellLocationsPreference(
                    values = settings.value.shellScripts.paths,
                    valueDefaultPlaceholder = StandardPaths.getAppShellEntriesLocation(),
                    setValue = { values ->
                        settingsManager.setShellEntries(values)
                    },
                    availableSpacePerShell = null,
                    reopenDialogAfterAdd = false,
                    tr = i18n::tr
                )
            }
        }

        val layoutDirection = LocalLayoutDirection.current

        // Visibility depends only on the leftover directory list, not on the leftover byte count.
        FadeInOut(
            visible = diskUsage.value.leftoverIDEDirectoryInfo.isNotEmpty(),
            content = {
                val diskSize = diskUsage.value
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The first key is chosen whenever the leftover list is non-empty, which is
                    // also the visibility condition; the second key, given the formatted leftover
                    // size, is used only when the list is empty.
                    Text(
                        if (diskSize.leftoverIDEDirectoryInfo.isNotEmpty()) i18n.tr(strings[11]) else i18n.tr(
                            strings[10], diskSize.leftovers.formatSize()
                        )
                    )
                    FilledButton(
                        modifier = Modifier.padding(
                            start = PaddingValues(horizontal = 20.dp).calculateStartPadding(layoutDirection),
                            end = PaddingValues(horizontal = 20.dp).calculateEndPadding(layoutDirection)
                        ),
                        label = i18n.tr(strings[4]),
                        onClick = {
                            diskUsageManager.cleanLeftovers()
                            statisticsManager.statisticsEntry(StatisticsSetting.entry("clean-up-leftovers", ""))
                            navigator.refresh()
                        }
                    )
                }
            })

        // A cache size of 0 bytes hides this row, so the delete button can only be pressed while
        // the snapshot reports cached bytes.
        FadeInOut(
            visible = diskUsage.value.downloadCacheBytes > 0,
            content = {
                val diskSize = diskUsage.value
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(i18n.tr(strings[14], diskSize.downloadCacheBytes.formatSize()))
                    FilledButton(
                        modifier = Modifier.padding(
                            start = PaddingValues(horizontal = 20.dp).calculateStartPadding(layoutDirection),
                            end = PaddingValues(horizontal = 20.dp).calculateEndPadding(layoutDirection)
                        ),
                        label = i18n.tr("settings.tools.delete.download.cache"),
                        onClick = {
                            diskUsageManager.cleanCache()
                        }
                    )
                }
            })

    }
}

/**
 * Fifteen slots are filled at construction; every index used above lies between 2 and 14, and any
 * index of 15 or more would throw at composition time.
 */
private val strings: Array<String> = Array(15) { "" }
