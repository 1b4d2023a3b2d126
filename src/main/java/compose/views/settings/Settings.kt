/*
 * Builds the settings screen: an optional what's-new link, the tools section, collapsible
 * shell-script and proxy sections, and the links at the bottom. Every field reads the settings
 * manager's state flow. Every edit goes back through a small handler object built on that manager,
 * so the flow is the one store that the fields show. Only one section is expanded at a time,
 * tracked in local state. The section named by scrollToField starts open and is scrolled into view
 * once it is first placed.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import components.layout.View
import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.views.settings.components.CollapsibleVisibilityHandler
import compose.views.settings.components.ProxySectionField
import compose.views.settings.components.ProxySectionLabelEntry
import compose.views.settings.components.ProxySectionPasswordHandler
import compose.views.settings.components.ProxySectionUsernameHandler
import compose.views.settings.components.ShellLocationPathInput
import compose.views.settings.components.ShellScriptsEnabledHandler
import compose.views.settings.components.ToolsSection
import jewel.Input
import jewel.unit
import kotlinx.coroutines.Dispatchers

// The sections of the settings screen that it can be opened at
enum class Fields { Tools, Proxy, ShellScripts }

// Scrolls the element into view once it is first placed
fun Modifier.relocateOnInit(): Modifier = composed {
    // composed gives each element its own requester and flag, so two sections that use this
    // modifier never share them.
    val requester = remember { BringIntoViewRequester() }
    var placed by remember { mutableStateOf(false) }
    // Keyed on placed, the effect first runs with false and does nothing. It reruns once onPlaced
    // flips the flag. Later placements set the flag to true again, which is no change, so the
    // scroll happens only once.
    LaunchedEffect(placed) {
        if (placed) requester.bringIntoView()
    }
    bringIntoViewRequester(requester).onPlaced { placed = true }
}

@Composable
fun Settings(scrollToField: Fields?) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    // taken from the flow at once (not at the next frame), so a key typed into a field is never undone
    val settings = settingsManager.settings.collectAsState(Dispatchers.Unconfined)
    // Read only to decide whether the what's-new link is shown above the sections.
    val selfUpdates by LocalUpdateManager.current.state.collectAsState()
    // one section is open at a time: the one asked for, else the tools
    var expanded by remember { mutableStateOf<Fields?>(scrollToField ?: Fields.Tools) }
    // Clicking the open section's header closes every section (null). Clicking another header
    // switches to it: with Proxy open, toggle(Fields.Tools) opens Tools and Proxy closes.
    fun toggle(field: Fields): () -> Unit = { expanded = if (expanded == field) null else field }
    // Only the section asked for gets the scrolling modifier; every other section gets the empty
    // Modifier.
    fun relocate(field: Fields) = if (scrollToField == field) Modifier.relocateOnInit() else Modifier

    View {
        if (selfUpdates.updateAvailable) {
            WhatsNewInAppLink(selfUpdates)
        }
        // ToolsSection takes the scroll request as a flag rather than as a modifier.
        ToolsSection(expanded == Fields.Tools, scrollToField == Fields.Tools, toggle(Fields.Tools))

        CollapsibleSection(i18n.tr("Shell scripts"), expanded == Fields.ShellScripts, toggle(Fields.ShellScripts), relocate(Fields.ShellScripts)) {
            val enabled = settings.value.shellScripts.enabled
            // The flag shown is read from settings, so the switch only moves once the handler has
            // stored the new value.
            BooleanPreference(i18n.tr("Generate shell scripts"), enabled, {
                // The new flag goes first to the handler built on the settings manager, then to
                // one built on this section's scope, in that order.
                ShellScriptsEnabledHandler(settingsManager)(it)
                CollapsibleVisibilityHandler(this)(it)
            })
            // The location input is composed only while script generation is on. It gets the
            // settings state itself, not a snapshot, so it sees later edits.
            FadeInOut(enabled) { ShellLocationPathInput(i18n, settings, settingsManager)(this) }
        }

        CollapsibleSection(i18n.tr("Proxy"), expanded == Fields.Proxy, toggle(Fields.Proxy), relocate(Fields.Proxy)) {
            ProxySectionLabelEntry(i18n)()
            // the host and port row always shows; it is written for an animated scope
            FadeInOut(true) { ProxySectionField(i18n, settingsManager, settings)(this) }
            // Taken once from settings when the section is first composed. The password field
            // shows this copy, so a later change to the stored password from elsewhere does not
            // reach the field. The copy is passed to the password handler with the manager.
            val savedPassword = remember { mutableStateOf(settings.value.proxy.auth.password) }
            Field {
                // The username comes straight from settings, so the field shows whatever the
                // handler last stored.
                Input(settings.value.proxy.auth.username, ProxySectionUsernameHandler(settingsManager), Modifier.weight(1f), label = i18n.tr("Username"))
                Spacer(Modifier.weight(0.05f))
                // Shown masked on a single line, with the remembered copy as its value instead of
                // the settings flow.
                OutlinedTextField(
                    savedPassword.value, ProxySectionPasswordHandler(settingsManager, savedPassword), Modifier.weight(1f),
                    label = { Text(i18n.tr("Password")) }, visualTransformation = PasswordVisualTransformation(), singleLine = true,
                )
            }
        }

        Spacer(Modifier.height(2.unit))
        // Clicks in the links are counted under the tools-website counter, as a mouse-made open
        // action.
        SettingsLinks(i18n, statisticsManager, Counters.UI.ToolsOpenWebsite, EventAction.Open + EventGenerator.Mouse)()
    }
}
