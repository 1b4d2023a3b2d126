/*
 * Checks that versions compare number by number, so 1.9 is below 1.10, and that a longer version
 * sorts after its prefix.
 */
package com.jetbrains.toolbox.datamodel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {
    @Test
    fun ordersNumberByNumberAndALongerVersionAfterItsPrefix() {
        assertTrue(Version("1.9") < Version("1.10"))
        assertEquals(0, Version("2.1.3").compareTo(Version("2.1.3")))
        assertTrue(Version("2.1.1") > Version("2.1"))
    }
}
