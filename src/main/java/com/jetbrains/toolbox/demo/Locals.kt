/*
 * Declares the composition locals through which screens reach translation, the managers and the
 * window handle; ToolboxWindow.App provides every one of them.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.DiskUsageManager
import com.jetbrains.toolbox.EnterpriseConfigManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.ProjectsManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StorageManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import org.xnap.commons.i18n.I18n

/**
 * Only this local has a usable default, the shared i18n, so text still translates outside App.
 */
val LocalI18n: ProvidableCompositionLocal<I18n> = staticCompositionLocalOf { i18n }
/**
 * Each of the other defaults fails through error and names the missing manager, so a read outside
 * App's provider throws at once.
 */
val LocalSettingsManager = staticCompositionLocalOf<SettingsManager> { error("no SettingsManager") }
val LocalApplicationManager = staticCompositionLocalOf<ApplicationManager> { error("no ApplicationManager") }
val LocalUpdateManager = staticCompositionLocalOf<UpdateManager> { error("no UpdateManager") }
val LocalStatisticsManager = staticCompositionLocalOf<StatisticsManager> { error("no StatisticsManager") }
val LocalAccountManager = staticCompositionLocalOf<AccountManager> { error("no AccountManager") }
val LocalProjectsManager = staticCompositionLocalOf<ProjectsManager> { error("no ProjectsManager") }
/**
 * This local has the same type as LocalProjectsManager; App gives it a separate manager with its
 * own file, and a screen picks the list by the local it reads.
 */
val LocalSpaceProjectsManager = staticCompositionLocalOf<ProjectsManager> { error("no space ProjectsManager") }
val LocalEnterpriseConfigManager = staticCompositionLocalOf<EnterpriseConfigManager> { error("no EnterpriseConfigManager") }
val LocalStorageManager = staticCompositionLocalOf<StorageManager> { error("no StorageManager") }
val LocalOsIntegration = staticCompositionLocalOf<OSIntegrationManager> { error("no OSIntegrationManager") }
val LocalExternalResourceLoader = staticCompositionLocalOf<ExternalResourceLoader> { error("no ExternalResourceLoader") }
val LocalApplicationWindow = staticCompositionLocalOf<ApplicationWindow> { error("no ApplicationWindow") }
/**
 * App provides a DiskUsageManager built on the application manager.
 */
val localDiskUsage = staticCompositionLocalOf<DiskUsageManager> { error("no DiskUsageManager") }
