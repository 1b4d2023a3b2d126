/*
 * Helpers shared by the views: a text table, a relative-age formatter, two composables that tie a
 * subscription or a set of window shortcuts to a composition's lifetime, account-provider lookups
 * and a soft-hyphen inserter. Both composables rely on DisposableEffect, whose setup runs when the
 * composable enters composition or its key changes, and whose onDispose undoes that setup. The
 * text table is filled once, when the file is initialised, through decodeChars and then
 * decodeString, and other code reads it by index.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

// Encoded string table: two packed parts, each a run of length-prefixed chunks,
// the first decoded with key 15 and the second with key 23.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // Has a fixed capacity of 35 slots, and each decoded chunk takes the next one, so the indices
    // used below depend on chunk order across both parts.
    val ads = Array<String?>(35) { "" }
    var count = 0
    var data = ""
    var length = data.length
    // Length of the first chunk of the first part; every later length is read from the char just
    // before its chunk.
    var chunkLength = 9
    var key = 15
    var position = -1
    var lastPart = false

    while (true) {
        // Because position starts at -1, this increment makes the first chunk start at 0; on later
        // passes it steps over the length char.
        position++
        if (data.isEmpty()) break
        val chunk = data.substring(position, position + chunkLength)
        ads[count++] = decodeString(key, decodeChars(chunk))
        position += chunkLength
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        // This point is reached only when the current part is used up. After the second part the
        // loop ends; otherwise it switches to the second part, with its own first length and key.
        if (lastPart) break
        data = ""
        length = data.length
        chunkLength = 28
        key = 23
        position = -1
        lastPart = true
    }
    ads as Array<String>
}

@Composable
fun humanizedRelativeTime(timestamp: Long): String {
    val i18n = LocalI18n.current
    val now = System.currentTimeMillis()
    val diff = (now - timestamp) / 1000

    // diff is in whole seconds, and the first threshold that exceeds it picks the unit. For
    // example, a timestamp 90 minutes old gives diff 5400, which falls under 86400, so the count
    // passed on is 5400 / 3600 = 1.
    return when {
        diff < 60 -> i18n.tr(strings[32])
        // trn chooses between the two forms by its third argument; the same whole number is also
        // passed as the value shown in the text.
        diff < 3600 -> i18n.trn(strings[27], strings[31], diff / 60, diff / 60)
        diff < 86400 -> i18n.trn(strings[21], strings[2], diff / 3600, diff / 3600)
        diff < 604800 -> i18n.trn(strings[0], strings[6], diff / 86400, diff / 86400)
        diff < 2592000 -> i18n.trn(strings[29], strings[1], diff / 604800, diff / 604800)
        diff < 31536000 -> i18n.trn(strings[13], strings[16], diff / 2592000, diff / 2592000)
        else -> i18n.trn(strings[9], strings[34], diff / 31536000, diff / 31536000)
    }
}

@Composable
fun <T> DisposableSignalSubscription(
    block: DisposableEffectScope.() -> Subscription<T>
) {
    // Keyed on Unit, so block runs once each time the composable enters composition and not on
    // recomposition; the subscription is closed when it leaves.
    DisposableEffect(Unit) {
        val subscription = block()
        onDispose {
            subscription.close()
        }
    }
}

@Composable
fun DisposableShortcutSubscription(
    input: Any,
    block: ShortcutSubscriptionScope.() -> Unit
) {
    // Read here because CompositionLocals can only be read in composable code, not inside the
    // effect lambda.
    val window = LocalApplicationWindow.current
    // Keyed on input: when input changes, onDispose removes the old shortcuts before block runs
    // again.
    DisposableEffect(input) {
        // A fresh list for each effect run, so each onDispose removes exactly the shortcuts its
        // own run added.
        val shortcuts = mutableListOf<Any>()
        ShortcutSubscriptionScope(shortcuts, window).block()
        onDispose {
            shortcuts.forEach { window.removeShortcut(it) }
        }
    }
}

/**
 * single() throws unless exactly one JetBrainsAccountProvider is registered; providers.value is
 * read on every access.
 */
val AccountManager.jba: JetBrainsAccountProvider
    get() = providers.value.mapNotNull { it as? JetBrainsAccountProvider }.single()

/**
 * Null when no enterprise provider is registered; when there are several, the first in list order
 * is returned.
 */
val AccountManager.enterprise: ToolboxEnterpriseAccountProvider?
    get() = providers.value.mapNotNull { it as? ToolboxEnterpriseAccountProvider }.firstOrNull()

/**
 * Returns the first registered Space account provider for the given domain, or registers and returns a new one.
 */
fun AccountManager.space(domainUrl: String) = providers.value.mapNotNull { it as? SpaceAccountProvider }.firstOrNull {
    // The match is by id, built as table entry 20 followed by domainUrl; registerSpaceProvider is
    // called only when no provider matches.
    it.id == strings[20] + domainUrl
} ?: registerSpaceProvider(domainUrl);

/**
 * Puts a soft hyphen after every char, so text may break at any position. For example, "ab"
 * becomes a, SHY, b, SHY, which is twice the length.
 */
fun String.breakable(): String = buildString {
    for (char in this@breakable) {
        append(char)
        append('\u00AD') // soft hyphen
    }
}

/**
 * Only a one-char chunk gets this extra xor with 98; decodeString then xors every char again.
 */
private fun decodeChars(s: String): CharArray {
    val c = s.toCharArray()
    if (c.size == 1) c[0] = (c[0].code xor 98).toChar()
    return c
}

private fun decodeString(i: Int, b: CharArray): String {
    for (in2 in b.indices) {
        val int = 0x62
        // The mask is i xored with one of seven constants chosen by position mod 7, so the pattern
        // repeats every seven chars.
        val mask = i xor when (in2 % 7) {
            0 -> 0x34
            1 -> 0x68
            2 -> 0x49
            3 -> 0x29
            4 -> 0x23
            5 -> 0x47
            else -> int
        }
        b[in2] = (b[in2].code xor mask).toChar()
    }
    // The array is changed in place; interning makes equal entries share one String instance.
    return String(b).intern()
}
