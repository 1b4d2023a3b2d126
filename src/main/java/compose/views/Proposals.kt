/*
 * Holds screens that ask the user to confirm something: installing a feed build, accepting an
 * enterprise configuration, or accepting the end-user agreement. It also holds a progress screen
 * for a long action. Each screen reads its managers and the navigator from composition locals.
 * Once the user acts, it leaves by going back, except the agreement, which navigates to the main
 * screen.
 */
package compose.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import components.layout.View
import compose.components.Loader
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

// An install link's tool: installs its build (as installed via a link) and goes back
@Composable
fun ProposeInstall(feedItem: RemoteFeedItem) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // installing swaps the button for a loader, so the install cannot be started again while it
    // runs.
    var installing by remember { mutableStateOf(false) }
    View {
        Text(feedItem.presentableFullNameAndVersionAndBuild)
        Spacer(Modifier.height(2.unit))
        if (installing) {
            Loader(i18n.tr("Installing..."))
        } else {
            Button(i18n.tr("Install"), {
                installing = true
                // The finally resets installing even if installApplication throws, so the button
                // returns. On success, navigator.back() runs before the reset.
                applicationManager.launch {
                    try {
                        applicationManager.installApplication(feedItem.applicationType, feedItem.build, viaLink = true)
                        navigator.back()
                    } finally {
                        installing = false
                    }
                }
            }, primary = true)
        }
    }
}

// An organisation's configuration offered to this machine: accepting makes it the machine's
@Composable
fun ProposeEnterpriseConfig(machineConfig: ToolboxEnterpriseMachineConfigSuggestion) {
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val navigator = LocalNavigator.current
    View {
        Text(machineConfig.config.companyName)
        Text(machineConfig.config.tbeServerUrl)
        Spacer(Modifier.height(2.unit))
        Button(LocalI18n.current.tr("Accept"), {
            // The suggested config is written into solidConfig before the screen is left.
            enterpriseConfigManager.solidConfig.value = machineConfig.config
            navigator.back()
        }, primary = true)
    }
}

@Composable
fun EndUserAgreement() {
    val navigator = LocalNavigator.current
    View {
        Button(LocalI18n.current.tr("Accept"), { navigator.navigate(Screen.Main) }, primary = true)
    }
}

// A long action's progress; its empty message ends it
@Composable
fun ModalAction(message: String) {
    val navigator = LocalNavigator.current
    if (message.isEmpty()) {
        // A LaunchedEffect keyed on Unit calls back() once while this branch stays composed, not
        // on every recomposition.
        LaunchedEffect(Unit) { navigator.back() }
    } else {
        View { Loader(message) }
    }
}
