/*
 * Keeps the settings in settings.json and applies their proxy to the whole JVM whenever it
 * changes. storedFlow backs a state flow with a JSON file, and subscribe turns a flow into a
 * closeable listener. Setters go through update, and each new value is written to disk and reaches
 * collectors such as ApplicationManager.
 */
package com.jetbrains.toolbox

import com.google.gson.Gson
import com.jetbrains.toolbox.datamodel.SelfSettings
import java.io.File
import java.lang.reflect.Type
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.ProxySelector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal val gson = Gson()

// A value kept in a JSON file of the data folder: read at start, written on every change
internal fun <T : Any> storedFlow(name: String, default: T, type: Type = default.javaClass): MutableStateFlow<T> {
    val file = File(StandardPaths.getDataLocation(), name)
    // A missing or unparseable file, or JSON null, gives the default.
    val flow = MutableStateFlow(runCatching { gson.fromJson<T>(file.readText(), type) }.getOrNull() ?: default)
    // Collection starts before storedFlow returns, so no change is missed, and drop(1) skips the
    // value just read so startup writes nothing. StateFlow conflates values, so quick successive
    // changes may be written only as the latest.
    CoroutineScope(Dispatchers.Unconfined).launch(start = CoroutineStart.UNDISPATCHED) {
        flow.drop(1).collect {
            file.parentFile.mkdirs()
            file.writeText(gson.toJson(it))
        }
    }
    return flow
}

// Subscribes a listener to a flow until the subscription is closed
internal fun <T> CoroutineScope.subscribe(flow: kotlinx.coroutines.flow.Flow<T>, listener: (T) -> Unit): Subscription<T> {
    // UNDISPATCHED starts collecting within this call, so values emitted right after subscribe
    // reach the listener.
    val job = launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { listener(it) } }
    return Subscription { job.cancel() }
}

// The JVM's own proxy selector and authenticator, used while no proxy host is set
private val directProxySelector = ProxySelector.getDefault()
private val directAuthenticator = Authenticator.getDefault()

// Every address the program opens goes through the settings' proxy while its host is set,
// with its username and password when set; with no host, straight
private fun useProxy(proxy: SelfSettings.Proxy) {
    val auth = proxy.auth
    // createUnresolved leaves the lookup of the proxy host to the connection, and ProxySelector.of
    // sends every URI through that one proxy.
    ProxySelector.setDefault(if (proxy.host.isBlank()) directProxySelector else ProxySelector.of(InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
    Authenticator.setDefault(if (proxy.host.isBlank() || auth.username.isEmpty()) directAuthenticator else object : Authenticator() {
        override fun getPasswordAuthentication(): PasswordAuthentication? =
            if (requestorType == RequestorType.PROXY) PasswordAuthentication(auth.username, auth.password.toCharArray()) else null
    })
}

class SettingsManager : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    val settings: MutableStateFlow<SelfSettings> = storedFlow("settings.json", SelfSettings())

    init {
        // StateFlow gives the current proxy first, so the JVM proxy is set during construction;
        // distinctUntilChanged skips changes that leave the proxy alone.
        CoroutineScope(Dispatchers.Unconfined).subscribe(settings.map { it.proxy }.distinctUntilChanged(), ::useProxy)
    }

    /**
     * With no replay, messages sent while nobody listens are lost; the buffer of 64 absorbs bursts
     * for slow listeners.
     */
    private val modalActionProgress = MutableSharedFlow<String>(extraBufferCapacity = 64)

    var updateAllToolsAutomatically: Boolean
        get() = settings.value.tools.updateAllAutomatically
        set(value) = settings.update { it.copy(tools = it.tools.copy(updateAllAutomatically = value)) }

    /**
     * channelHistory 2 makes updateApplication keep the replaced build in the archive, while 1
     * deletes it.
     */
    fun keepInstalledToolsInArchive(createBackupOnUpdate: Boolean) =
        settings.update { it.copy(channelHistory = if (createBackupOnUpdate) 2 else 1) }

    fun setRestartDockWhenToolIsUpdated(value: Boolean) =
        settings.update { it.copy(tools = it.tools.copy(restartDockWhenUpdated = value)) }

    fun setShellEntriesEnabled(enabled: Boolean) =
        settings.update { it.copy(shellScripts = it.shellScripts.copy(enabled = enabled)) }

    fun setShellEntries(values: List<String>) =
        settings.update { it.copy(shellScripts = it.shellScripts.copy(paths = values)) }

    // Progress messages of a long action that blocks the window (moving the install location)
    fun reportModalActionProgress(message: String) {
        // tryEmit never suspends, so the move loop is not held up by listeners.
        modalActionProgress.tryEmit(message)
    }

    fun onModalActionProgress(listener: (String) -> Unit): Subscription<String> = subscribe(modalActionProgress, listener)
}
