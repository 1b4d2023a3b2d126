package com.jetbrains.toolbox.datamodel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {
    @Test
    fun comparesNumberByNumber() {
        assertTrue(Version("1.9") < Version("1.10"))
        assertTrue(Version("2.0") > Version("1.99.99"))
    }

    @Test
    fun sameVersionsAreEqual() {
        assertEquals(0, Version("2.1.3").compareTo(Version("2.1.3")))
    }

    @Test
    fun longerVersionComesAfterItsPrefix() {
        assertTrue(Version("2.1") < Version("2.1.0"))
        assertTrue(Version("2.1.1") > Version("2.1"))
    }
}
