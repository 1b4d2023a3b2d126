/*
 * Decodes every frame of an animated image up front, then cycles through the frames with a timer
 * coroutine.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec

// Plays the codec's frames in a loop, each for its own duration, scaled from the image's pixel size.
@Composable
fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float) {
    // All frames are decoded into bitmaps once per codec, so memory grows with the frame count
    // times the image size.
    val frames = remember(codec) {
        List(codec.frameCount) { i ->
            Bitmap().apply { allocPixels(codec.imageInfo); codec.readPixels(this, i) }.asComposeImageBitmap()
        }
    }
    var frame by remember(codec) { mutableStateOf(0) }
    LaunchedEffect(codec) {
        // An image with a single frame never starts the timer.
        while (frames.size > 1) {
            // Frame durations under 20 ms are raised to 20, so a 0 ms frame still waits 20 ms.
            delay(codec.getFrameInfo(frame).duration.coerceAtLeast(20).toLong())
            frame = (frame + 1) % frames.size
        }
    }
    Image(frames[frame], null, Modifier.size((codec.width * scaleX).dp, (codec.height * scaleY).dp))
}
