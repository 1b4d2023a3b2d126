/*
 * Checks that every braced name, repeats included, is replaced by the value given for it.
 */
package com.jetbrains.toolbox.i18n

import org.junit.Assert.assertEquals
import org.junit.Test

class TraTest {
    @Test
    fun putsEachValueInPlaceOfItsName() {
        assertEquals(
            "Update 2.0 of Tool, 2.0 now",
            i18n.tra("Update {version} of {name}, {version} now", "name" to "Tool", "version" to "2.0"),
        )
    }
}
