package compose.views.settings

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.relocation.bringIntoViewRequester
import org.junit.Rule
import org.junit.Test

class ScratchRelocate2Test {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun relocates() {
        lateinit var st: androidx.compose.foundation.ScrollState
        rule.setContent {
            st = rememberScrollState()
            Box(Modifier.size(400.dp, 150.dp)) {
                Column(Modifier.fillMaxSize().verticalScroll(st)) {
                    Spacer(Modifier.height(1000.dp))
                    Text("target", Modifier.relocateOnInit())
                }
            }
        }
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(2000)
        rule.waitForIdle()
        println("SCROLL " + st.value + " max " + st.maxValue)
        println("TARGET " + rule.onNodeWithText("target").fetchSemanticsNode().positionInRoot)
    }
}
