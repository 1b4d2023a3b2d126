package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import compose.components.form.ContextHelp
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.Warning
import jewel.unit

import unnamed.WARNING_TEXT_COLOR
import unnamed.jba

@Composable
private fun AuthenticationWarning() {
    val jba = LocalAccountManager.current.jba
    var expandedState by remember { mutableStateOf(false) }
    ContextHelp(
        showPopup = expandedState,
        onHelpRequested = { expandedState = false },
        popupContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(AuthenticationWarningTextStrings.stringTable.get(2))
                Row(
                    modifier = Modifier.padding(top = 0.5.unit),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(AuthenticationWarningTextStrings.stringTable.get(6))
                    Link(
                        text = AuthenticationWarningTextStrings.stringTable.get(1),
                        onClick = {
                            expandedState = false
                            jba.logIn()
                        },
                        inline = true,
                        style = MaterialTheme.typography.body2,
                    )
                    Text(AuthenticationWarningTextStrings.stringTable.get(5))
                }
            }
        },
        anchor = {
            IconButton(
                Icon.Warning,
                2.25.unit,
                3.unit,
                AuthenticationWarningIconStrings.stringTable.get(1),
                { expandedState = true },
                color = WARNING_TEXT_COLOR.current()
            )
        },
    )
}

// String table decoded when the object is first loaded.
@Suppress("UNCHECKED_CAST")
private object AuthenticationWarningIconStrings {
    internal val stringTable: Array<String>

    init {
        val table = arrayOfNulls<String>(2)
        var index = 0
        val blob = ""
        val length = blob.length
        var chunkLength = '%'.code
        var position = -1
        while (true) {
            position++
            table[index++] = decode(27, toChars(blob.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= length) {
                break
            }
            chunkLength = blob[position].code
        }
        stringTable = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x15).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 76
                1 -> 41
                2 -> 76
                3 -> 121
                4 -> 36
                5 -> 119
                else -> 21
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

// String table decoded from two blobs when the object is first loaded.
@Suppress("UNCHECKED_CAST")
private object AuthenticationWarningTextStrings {
    internal val stringTable: Array<String>

    init {
        val table = arrayOfNulls<String>(12)
        var index = 0
        var blob = ""
        var length = blob.length
        var chunkLength = '\u001c'.code
        var position = -1
        var key = 33
        var secondBlob = false
        while (true) {
            position++
            table[index++] = decode(key, toChars(blob.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < length) {
                chunkLength = blob[position].code
                continue
            }
            if (secondBlob) {
                break
            }
            blob = ""
            length = blob.length
            chunkLength = '\u0018'.code
            position = -1
            key = 66
            secondBlob = true
        }
        stringTable = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 68
                1 -> 74
                2 -> 35
                3 -> 110
                4 -> 72
                5 -> 97
                else -> 47
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
