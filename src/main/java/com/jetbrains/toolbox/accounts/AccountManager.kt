/*
 * Manages sign-in providers, each keeping its account in a JSON file under accounts/ in the data
 * folder, named after the URL-encoded provider id. login fetches the account from the configured
 * sign-in address on the IO dispatcher, saves it and sets AUTHORIZED, or returns to IDLE on
 * failure. AccountManager starts with the default provider plus one for a configured organisation
 * server, and registerSpaceProvider adds more.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.EnterpriseConfigManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.gson
import java.io.File
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class AuthState { IDLE, OPENED_BROWSER, AUTHORIZED }

data class Account(val name: String = "", val active: Boolean = false)

// Signs in through the sign-in service that toolbox.account.url names, which answers with the account.
// The account is kept in the data folder; a kept one is inactive until signed in again.
sealed class AccountProvider(private val scope: CoroutineScope, val id: String) {
    private val file = File(StandardPaths.getDataLocation(), "accounts/" + URLEncoder.encode(id, "UTF-8") + ".json")

    private val state = MutableStateFlow(AuthState.IDLE)
    val authState: StateFlow<AuthState> = state

    /**
     * A missing or unreadable file gives null, meaning no account.
     */
    private val account = MutableStateFlow(runCatching { gson.fromJson(file.readText(), Account::class.java) }.getOrNull()?.copy(active = false))
    val primaryAccount: StateFlow<Account?> = account

    fun login() {
        // A second call while a sign-in is still waiting is ignored.
        if (state.value == AuthState.OPENED_BROWSER) return
        state.value = AuthState.OPENED_BROWSER
        scope.launch(Dispatchers.IO) {
            val answer = runCatching {
                // A missing property makes URI throw, and runCatching turns that into a failed
                // sign-in.
                gson.fromJson(URI(System.getProperty("toolbox.account.url")).toURL().readText(), Account::class.java).copy(active = true)
            }.getOrNull()
            if (answer != null) {
                file.parentFile.mkdirs()
                file.writeText(gson.toJson(answer))
                account.value = answer
            }
            // The state is set after the account, so collectors that see AUTHORIZED already find
            // the account.
            state.value = if (answer != null) AuthState.AUTHORIZED else AuthState.IDLE
        }
    }
}

class JetBrainsAccountProvider(scope: CoroutineScope) : AccountProvider(scope, "account")

class ToolboxEnterpriseAccountProvider(scope: CoroutineScope, serverUrl: String) : AccountProvider(scope, serverUrl)

class SpaceAccountProvider(scope: CoroutineScope, domainUrl: String) : AccountProvider(scope, domainUrl)

class AccountManager(enterpriseConfigManager: EnterpriseConfigManager) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The organisation provider is added only when a machine configuration was read at
     * construction; later changes to that configuration are not followed.
     */
    private val list = MutableStateFlow(listOfNotNull(
        JetBrainsAccountProvider(scope),
        enterpriseConfigManager.solidConfig.value?.let { ToolboxEnterpriseAccountProvider(scope, it.tbeServerUrl) },
    ))
    val providers: StateFlow<List<AccountProvider>> = list

    fun login(provider: AccountProvider?) {
        provider?.login()
    }

    fun registerSpaceProvider(domainUrl: String): SpaceAccountProvider =
        SpaceAccountProvider(scope, domainUrl).also { provider -> list.update { it + provider } }
}
