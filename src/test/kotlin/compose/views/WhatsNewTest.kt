/*
 * Covers the What's New features: the link from an installed tool to its update's notes, the
 * program's own What's New opened from the top bar of a full ToolboxWindow, image elements
 * composed while their bytes are still loading, the loader's per-session caching, and the frame
 * timing of GifAnimation. The test that needs the whole program points its data folder and update
 * feed into a TemporaryFolder through system properties, and restores those properties in finally.
 * Timing tests turn off the main clock's auto advance and step it by hand.
 */
package compose.views

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.WhatsNewInToolLink
import compose.jewel.Elements
import compose.jewel.GifAnimation
import java.io.File
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jsoup.nodes.Element
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class WhatsNewTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * For example, build("1.1", "1.1.20") gives a demo-editor item whose whatsNew is
     * "file:/whatsnew-1.1.20.html".
     */
    private fun build(version: String, build: String) =
        RemoteFeedItem("demo-editor", "Demo Editor", version, build, "file:/whatsnew-$build.html")

    @Test
    fun toolLinkOpensTheWhatsNewOfItsUpdate() {
        val navigator = NavigatorImpl()
        val update = ApplicationManagerModelRemoteEntryModel(build("1.1", "1.1.20"))
        // The tool is installed at 1.0.10 on "release" with 1.1.20 as its default update, and the
        // link must target the update rather than the installed build.
        val tool = ApplicationManagerModelLocalEntryModel(build("1.0", "1.0.10"), "release", defaultUpdate = update)
        rule.setContent {
            CompositionLocalProvider(
                LocalNavigator provides navigator,
                LocalStatisticsManager provides StatisticsManager(),
                LocalOsIntegration provides OSIntegrationManager(UpdateManager()),
            ) {
                // The link reads the navigator, statistics and OS integration from composition
                // locals, so all three are provided.
                WhatsNewInToolLink(tool, EventSource.ToolboxSettings)
            }
        }
        // Its label is a hidden (blank) string, so the link has no width to click: its click action is run
        rule.onNode(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The cast throws if the click navigated to any other screen.
        val screen = navigator.currentScreen as Screen.WhatsNewInInstalledTool
        assertEquals("1.1.20", screen.toolVersion.build)
        assertEquals("file:/whatsnew-1.1.20.html", screen.toolVersion.whatsNew)
        // The id comes from the feed item and the channel from the local entry.
        assertEquals(ApplicationIdAndChannel("demo-editor", "release"), screen.applicationIdAndChannel)
    }

    @Test
    fun openingTheProgramsWhatsNewStoresItsVersionAndHidesTheTopBarLink() {
        // Only the running build is on offer, so the top bar offers its What's New. Its page is left out:
        // SimpleHtmlView's blank tag literal throws on any page it is given.
        val updates = folder.newFile("update.json")
        // The feed lists only the running Build.version, so that version is the one the top bar
        // offers.
        updates.writeText("""{"items":[{"name":"Launcher","version":"${Build.version}","whatsNew":"missing.html"}]}""")
        val data = folder.newFolder("data")
        // Each value is kept, and null means unset, so finally can clear or restore each property
        // exactly as it was.
        val saved = listOf("toolbox.data.dir", "toolbox.update.url").associateWith { System.getProperty(it) }
        System.setProperty("toolbox.data.dir", data.path)
        System.setProperty("toolbox.update.url", updates.toURI().toString())
        try {
            // The properties are set before the window is made and composed, so its data and feed
            // come from the temporary folder.
            val window = ToolboxWindow(emptyList())
            rule.setContent { window.App() }
            // The header's clickables, left to right: the What's New link, then the main menu
            fun header() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().withIndex()
                .filter { it.value.boundsInRoot.bottom <= with(rule.density) { 56.dp.toPx() } }
                .sortedBy { it.value.boundsInRoot.left }.map { it.index }
            // The header gains its second clickable only once the feed has loaded, so this waits
            // up to 10 seconds.
            rule.waitUntil(10_000) { header().size == 2 }
            rule.onAllNodes(hasClickAction())[header().first()].performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForIdle()
            // waitForIdle lets navigation and the storage write finish before they are checked.
            assertTrue(window.navigator.currentScreen is Screen.WhatsNewInCurrentApp)
            // storage.json in the data folder must now record the running version as the last
            // What's New shown.
            assertTrue(File(data, "storage.json").readText().contains("\"lastShownWhatsNewVersion\":\"${Build.version}\""))
            // The back control is found by the single-angle mark in its text.
            rule.onAllNodesWithText("\u2039", substring = true)[0].performClick()
            rule.waitForIdle()
            assertEquals(Screen.Main, window.navigator.currentScreen)
            // Only the main menu is left, because the version is now stored as shown.
            assertEquals(1, header().size)
        } finally {
            saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        }
    }

    @Test
    fun imageIsComposedBeforeItsBytesHaveLoaded() {
        // load never returns until it is cancelled, and the session calls do nothing, so the image
        // stays in its loading state.
        val loading = object : ExternalResourceLoader {
            override fun startSession() {}
            override fun endSession() {}
            override suspend fun load(uri: String): ByteArray? = awaitCancellation()
        }
        rule.setContent {
            CompositionLocalProvider(LocalExternalResourceLoader provides loading) { Elements.Img(Element("img")) }
        }
        // The test passes if composition reaches idle without throwing while the load is still
        // pending.
        rule.waitForIdle()
    }

    @Test
    fun loaderReadsAFileOncePerSession() = runBlocking {
        val file = folder.newFile("page.html").apply { writeText("one") }
        val uri = file.toURI().toString()
        val loader = ExternalResourceLoaderImpl()
        // Inside the session, the second read still returns "one" although the file now holds
        // "two".
        loader.startSession()
        assertArrayEquals("one".toByteArray(), loader.load(uri))
        file.writeText("two")
        assertArrayEquals("one".toByteArray(), loader.load(uri))
        loader.endSession()
        assertArrayEquals("two".toByteArray(), loader.load(uri))
        // A file that does not exist yields null rather than an exception.
        assertNull(loader.load(File(folder.root, "missing.png").toURI().toString()))
    }

    @Test
    fun gifAnimationShowsEachFrameForItsDuration() {
        // The resource's two frames are red and then blue, as the checks below expect.
        val gif = javaClass.getResource("/two-frames.gif")!!.readBytes()
        val codec = Codec.makeFromData(Data.makeFromBytes(gif))
        // The clock is stopped before setContent, so the animation's time starts at zero and moves
        // only when stepped.
        rule.mainClock.autoAdvance = false
        // The state is held outside the composition so finally can remove the animation.
        var shown by mutableStateOf(true)
        rule.setContent {
            Box(Modifier.testTag("gif")) { if (shown) GifAnimation(codec, 20f, 20f) }
        }
        // Samples the pixel at the centre of the tagged box.
        fun centre() = rule.onNodeWithTag("gif").captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] }
        try {
            // At 0 ms and 50 ms the frame is red, at 150 ms it is blue, and at 250 ms it is red
            // again, so the animation loops.
            assertEquals(Color.Red, centre())
            rule.mainClock.advanceTimeBy(50)
            assertEquals(Color.Red, centre())
            rule.mainClock.advanceTimeBy(100)
            assertEquals(Color.Blue, centre())
            rule.mainClock.advanceTimeBy(100)
            assertEquals(Color.Red, centre())
        } finally {
            // The animation runs for as long as it is shown, and the rule waits for it to end
            shown = false
            // One more frame lets the composition drop GifAnimation after shown is cleared.
            rule.mainClock.advanceTimeByFrame()
        }
    }
}
