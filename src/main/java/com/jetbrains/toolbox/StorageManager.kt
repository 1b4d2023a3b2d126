/*
 * Keeps Storage in storage.json, read at start and rewritten on every change.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow

class StorageManager {
    val storage: MutableStateFlow<Storage> = storedFlow("storage.json", Storage())
}
