/*
 * Gives a tab's title as the translation of its enum name, both as a function and as a composable
 * property. Two masked strings are decoded at load the same way as the navigator's, with a fixed
 * one-character mask. They are only passed to the translator in an unused function.
 */
package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

private val tabPattern = intArrayOf(87, 126, 80, 5, 27, 48, 101)

private val strings: Array<String> = MutableList(2) { "" }.also {
    readTabChunks("", 5, 87, it)
    readTabChunks("", 28, 16, it)
}.toTypedArray()

@Composable
fun Tab.getTitle() : String {
    return LocalI18n.current.tr(name)
}

val Tab.title: String
    /**
     * The JVM name title keeps this getter from clashing with the getTitle() function above, which
     * already has the JVM name getTitle.
     */
    @JvmName("title") @Composable get() = getTitle()

// Makes the translatable strings visible to gettext extraction
@Suppress("unused")
private fun __for_gettext() {
    i18n.tr(strings[1])
    i18n.tr(strings[0])
}

// Each chunk after the first is prefixed by one char holding its length
private fun readTabChunks(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var index = 0
    var length = firstLength
    while (true) {
        if (data.isEmpty()) return
        into += unmaskTabString(data.substring(index, index + length), key)
        index += length
        if (index >= data.length) return
        length = data[index].code
        index++
    }
}

/**
 * Same scheme as the navigator's unmasking, with 0x65 as the one-character mask and tabPattern as
 * the cycle.
 */
private fun unmaskTabString(text: String, key: Int): String {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x65).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor tabPattern[index % 7])).toChar()
    }
    return String(chars).intern()
}
