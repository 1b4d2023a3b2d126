/*
 * Keeps one file-level nullable string array that callers can replace and read back.
 */
package androidx.compose.ui.graphics.vector

private var stringTable: Array<String?>? = arrayOfNulls(2)

fun stringTable(table: Array<String?>?) {
    stringTable = table
}

fun stringTable(): Array<String?>? = stringTable
