/*
 * Checks that the tools and scripts folders come from the data folder property, and that the Mac
 * check follows os.name as set at the moment of the call.
 */
package com.jetbrains.toolbox

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StandardPathsTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The test changes both properties, so they are put back afterwards, and one that was missing
     * is cleared.
     */
    private val saved = listOf("toolbox.data.dir", "os.name").associateWith { System.getProperty(it) }

    @After
    fun restore() = saved.forEach { (key, value) ->
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    @Test
    fun foldersLieUnderTheDataFolderThatThePropertyNamesAndMacIsToldByTheOsName() {
        System.setProperty("toolbox.data.dir", folder.root.path)
        assertEquals(File(folder.root, "tools").path, StandardPaths.getAppLocalDataLocation())
        assertEquals(File(folder.root, "scripts").path, OSShellLaunchersPathResolver().resolveShellLinksTargetFolder())
        // Changing os.name takes effect on the next call, so the answer is not cached.
        System.setProperty("os.name", "Mac OS X")
        assertTrue(OS.isMac())
        System.setProperty("os.name", "Linux")
        assertFalse(OS.isMac())
    }
}
