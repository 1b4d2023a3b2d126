/*
 * Renders a small HTML fragment as Compose UI. SimpleHtmlView parses the fragment with Jsoup,
 * gives each matching element a hover color and a running id, and passes the body's child nodes to
 * Container. Container splits the nodes into runs of block and inline nodes, maps block elements
 * to headers, paragraphs, list items, nested containers or images, and sends inline runs to
 * Content. Content flattens them with processNodes into one annotated string that carries link
 * annotations and inline placeholders. It keeps the hovered link id and the inline-content map in
 * state, so hovering recolors links and loaded images appear on recomposition.
 */
package compose.jewel

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration

import java.awt.Cursor

import jewel.ExternalLinkIcon
import jewel.unit

import kotlinx.coroutines.launch

import org.jetbrains.skia.Image
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

import unnamed.LINK_HOVER_COLOR

/**
 * Builds the string table from two encoded blocks, writing each decoded chunk to the next slot,
 * starting at index 0 and following decoding order.
 */
private val decodedStrings: Array<String> = run {
    val ss = Array<String?>(66) { "" }
    var i = 0
    // Two encoded blocks: the first is decoded with key 93, the second with key 113.
    for ((s, firstLength, key) in listOf(
        Triple("", '\u0011', 93),
        Triple("", '\u0005', 113)
    )) {
        val length = s.length
        // The first chunk's length is the char code of the block's length character; each later
        // length is read from the character that follows the previous chunk.
        var c = firstLength.code
        var i1 = -1
        while (true) {
            i1++
            if (s.isEmpty()) break
            val s1 = s.substring(i1, i1 + c)
            val s2 = unmaskString(
                key,
                toMaskedChars(s1)
            )
            ss[i++] = s2
            i1 += c
            if (i1 >= length) break
            // The index now sits on the length character, which the increment at the top of the
            // loop skips.
            c = s[i1].code
        }
    }
    // The cast is unchecked, but no slot is null, because every slot starts with a non-null value.
    @Suppress("UNCHECKED_CAST")
    ss as Array<String>
}

/**
 * Compiled once from a table entry; processNodes uses it to rewrite the text of text nodes.
 */
private val whitespaces = Regex(decodedStrings[51])

private fun toMaskedChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        // A one-character chunk gets an extra XOR with 0x2b before the positional pass in
        // unmaskString.
        cs[0] = (cs[0].code xor 0x2b).toChar()
    }
    return cs
}

private fun unmaskString(i: Int, cs: CharArray): String {
    for (i2 in cs.indices) {
        // The mask repeats every seven characters, and each character is XORed with the block key
        // combined with the mask entry for its position.
        val i3 = when (i2 % 7) {
            0 -> 33
            1 -> 6
            2 -> 33
            3 -> 102
            4 -> 78
            5 -> 122
            else -> 43
        }
        cs[i2] = (cs[i2].code xor (i xor i3)).toChar()
    }
    return String(cs).intern()
}

/**
 * Only Jsoup elements whose tag is a block tag count as block; text nodes and other nodes are
 * treated as inline.
 */
private fun Node.isBlock(): Boolean {
    return this is Element && this.isBlock
}

// Splits the nodes into consecutive runs of block and inline nodes.
private fun List<Node>.groupInlineElements(): List<NodeGroup> {
    val groups = mutableListOf<NodeGroup>()
    for (node in this) {
        // The last group is popped and then pushed back, either extended or followed by a new
        // group, so the list always holds the runs in order.
        val lastGroup = groups.removeLastOrNull()
        if (lastGroup == null) {
            groups.add(
                NodeGroup(
                    isBlock = node.isBlock(),
                    nodes = mutableListOf(node),
                )
            )
            continue
        }
        // The XOR is true when the node's kind differs from the last group's. For example, div,
        // text, span, p gives the groups [div], [text, span] and [p].
        when (lastGroup.isBlock xor node.isBlock()) {
            false -> {
                lastGroup.nodes.add(node)
                groups.add(lastGroup)
            }

            true -> {
                groups.add(lastGroup)
                groups.add(
                    NodeGroup(
                        isBlock = node.isBlock(),
                        nodes = mutableListOf(node),
                    )
                )
            }
        }
    }
    return groups
}

@Composable
fun SimpleHtmlView(
    html: String,
    modifier: Modifier = Modifier,
) {
    val resLoader = LocalExternalResourceLoader.current
    // Ties the resource loader's session to this view's lifetime. The Unit key keeps a single
    // session across recompositions, even when html changes.
    DisposableEffect(Unit) {
        resLoader.startSession()
        onDispose {
            resLoader.endSession()
        }
    }
    Column(modifier) {
        // The fragment is parsed again on every recomposition of this column.
        val children = Jsoup.parseBodyFragment(html).body().let { rootElement ->
            val links = rootElement.getElementsByTag("")
            // The theme's hover color is stored on each element as the decimal string of its ARGB
            // integer.
            val hoverColor = LINK_HOVER_COLOR.current.toArgb().toString()
            // Every matching element gets the hover color and a running id starting at 1.
            var linkIndex = 0
            for (link in links) {
                link.attr(decodedStrings[20], hoverColor)
                // Ids are 1-based, so the third matching element gets 3.
                linkIndex++
                link.attr(decodedStrings[59], linkIndex.toString())
            }
            rootElement.childNodes()
        }
        Container(children)
    }
}

/**
 * Lays nodes out vertically: each inline run becomes one text block, and each block node gets a
 * renderer chosen by its tag name.
 */
@Composable
internal fun ColumnScope.Container(
    children: List<Node>,
    modifier: Modifier = Modifier,
) {
    val typography = MaterialTheme.typography
    Column(modifier) {
        val groups = children.groupInlineElements()
        for (group in groups) {
            if (!group.isBlock) {
                // A whole inline run is rendered together, so its text flows as one paragraph.
                Content(group.nodes, typography.body1)
            } else {
                for (node in group.nodes) {
                    when (node) {
                        is TextNode -> {
                            Content(listOf(node), typography.body1)
                        }

                        is Element -> {
                            val children = node.childNodes()
                            when (node.tagName()) {
                                decodedStrings[11] -> {
                                    // Header levels 1 to 6 each use the typography style of the
                                    // same level.
                                    Elements.Header(1, children, typography.h1)
                                }

                                decodedStrings[53] -> {
                                    Elements.Header(2, children, typography.h2)
                                }

                                decodedStrings[35] -> {
                                    Elements.Header(3, children, typography.h3)
                                }

                                decodedStrings[54] -> {
                                    Elements.Header(4, children, typography.h4)
                                }

                                decodedStrings[2] -> {
                                    Elements.Header(5, children, typography.h5)
                                }

                                decodedStrings[28] -> {
                                    Elements.Header(6, children, typography.h6)
                                }

                                "" -> {
                                    Elements.Paragraph(children, typography.body1)
                                }

                                decodedStrings[36] -> {
                                    Elements.Li(children, typography.body1)
                                }

                                decodedStrings[40], decodedStrings[17] -> {
                                    // These two tags recurse with extra vertical padding, while
                                    // the next tag recurses without it.
                                    Container(children, Modifier.padding(vertical = 0.5.unit))
                                }

                                decodedStrings[16] -> {
                                    Container(children)
                                }

                                decodedStrings[58] -> {
                                    // This tag's children are rendered inline as a single text
                                    // block.
                                    Content(children, typography.body1)
                                }

                                decodedStrings[18] -> {
                                    Elements.Img(node)
                                }

                                else -> {
                                    // Tags not listed above recurse as containers if Jsoup treats
                                    // them as block; otherwise they are rendered as inline text.
                                    if (node.isBlock) Container(children)
                                    else Content(listOf(node), typography.body1)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the external-link icon, nudged 1 dp down and a quarter unit to the right, for use as
 * inline content after links.
 */
@Composable
internal fun ExternalIconContent() {
    Row(Modifier.padding(top = 1.dp), verticalAlignment = Alignment.Top) {
        Spacer(Modifier.width(0.25.unit))
        ExternalLinkIcon()
    }
}

@Composable
internal fun Content(
    nodes: List<Node>,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn for an empty list or for a single text node that is blank.
    if (nodes.isEmpty()) return
    val textNode = nodes.singleOrNull()
    if (textNode is TextNode && textNode.text().isBlank()) return
    val density = LocalDensity.current
    val resLoader = LocalExternalResourceLoader.current
    val scope = rememberCoroutineScope()

    // Icon placeholders are sized from body1: with a 16 sp body1 they are 18 sp high and 20 sp
    // wide.
    val placeholderHeight = (MaterialTheme.typography.body1.fontSize.value + 2f).sp
    val placeholderWidth = (placeholderHeight.value + 2f).sp
    val contentStyle = MaterialTheme.typography.body1
    // Two fixed entries draw the external-link icon, one in the secondary color and one in the
    // hover color. Loaded images are added to this map under their source as the key, and because
    // it is a state map, each addition recomposes the text.
    val inlineContents = remember {
        mutableStateMapOf(
            decodedStrings[32] to InlineTextContent(
                Placeholder(
                    width = placeholderWidth,
                    height = placeholderHeight,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                )
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides MaterialTheme.colors.secondary,
                    LocalTextStyle provides contentStyle
                ) {
                    ExternalIconContent()
                }
            },
            decodedStrings[6] to InlineTextContent(
                Placeholder(
                    width = placeholderWidth,
                    height = placeholderHeight,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                )
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides LINK_HOVER_COLOR.current,
                    LocalTextStyle provides contentStyle
                ) {
                    ExternalLinkIcon()
                }
            }
        )
    }

    var hoveredLinkId by remember { mutableStateOf<String?>(null) }
    var hoverCursor by remember { mutableStateOf(PointerIconDefaults.Default) }

    // Returns the inline content id for the image, starting a load if it is not known yet.
    fun loadInlineImage(src: String, requestedWidth: Int?, requestedHeight: Int?): String {
        // Once an image has loaded, its source serves as its own id. Until then, every call
        // launches a load and returns a fixed id from the table.
        return if (inlineContents.containsKey(src)) {
            src
        } else {
            scope.launch {
                // A null result abandons the load, so the fixed id stays in use.
                val img = resLoader.load(src) ?: return@launch
                val skiaImg = Image.makeFromEncoded(img)
                val aspectRatio = skiaImg.width.toFloat() / skiaImg.height
                // The width comes from the width attribute, otherwise from height times the aspect
                // ratio, otherwise from the image's own width. For example, height 100 on a
                // 400×200 image gives width 200.
                val w = requestedWidth ?: requestedHeight?.let { h ->
                    (h * aspectRatio).toInt()
                } ?: skiaImg.width

                // The width is capped at 392 and the height follows the aspect ratio, so a 600×300
                // image becomes 392×196.
                val generatedWidth = w.coerceAtMost(392)
                val generatedHeight = generatedWidth / aspectRatio

                // The dp sizes are converted to sp because Placeholder takes text units.
                val contentWidth = with(density) { generatedWidth.dp.toSp() }
                val contentHeight = with(density) { generatedHeight.dp.toSp() }
                inlineContents[src] = InlineTextContent(
                    Placeholder(
                        width = contentWidth,
                        height = contentHeight,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                    )
                ) {
                    androidx.compose.foundation.Image(
                        bitmap = skiaImg.toComposeImageBitmap(),
                        contentDescription = src,
                        modifier = Modifier.size(generatedWidth.dp, generatedHeight.dp),
                    )
                }
            }
            decodedStrings[21]
        }
    }

    // The string is rebuilt on each recomposition, so a change of hovered link runs processNodes
    // again with the new id and recolors the link.
    val annotatedString = buildAnnotatedString {
        processNodes(
            nodes,
            typography = MaterialTheme.typography,
            colors = MaterialTheme.colors,
            addInlineImage = { src, w, h ->
                loadInlineImage(src, w, h)
            },
            hoveredLinkId = hoveredLinkId
        )
    }

    var textLayoutResult by remember {
        mutableStateOf<TextLayoutResult?>(null)
    }

    // Maps a pointer position to a character offset through the last text layout and returns the
    // first annotation with the given tag at that offset; it returns null before the first layout.
    fun getAnnotationAtOffset(offset: Offset, tag: String): AnnotatedString.Range<String>? {
        return textLayoutResult?.let { layoutResult ->
            val textOffset = layoutResult.getOffsetForPosition(offset)
            annotatedString
                .getStringAnnotations(textOffset, textOffset)
                .firstOrNull { it.tag == tag }
        }
    }

    fun getLinkAnnotationAtOffset(offset: Offset): AnnotatedString.Range<String>? {
        return getAnnotationAtOffset(offset, decodedStrings[41])
    }

    val osIntegration = LocalOsIntegration.current
    val window = LocalApplicationWindow.current
    BasicText(
        text = annotatedString,
        modifier = modifier.pointerInput(annotatedString) {
            // A tap on a link opens the annotation's value in the browser.
            detectTapGestures(onTap = { offset ->
                getLinkAnnotationAtOffset(offset)?.let { link ->
                    osIntegration.openInBrowser(link.item)
                }
            })
        }.pointerMoveFilter(
            onMove = { offset ->
                val cursor = if (getLinkAnnotationAtOffset(offset) != null) {
                    // The hovered id is read from another annotation at the same offset and is
                    // later compared in processNodes with each link's id.
                    hoveredLinkId = getAnnotationAtOffset(offset, "")?.item
                    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                } else {
                    hoveredLinkId = null
                    Cursor.getDefaultCursor()
                }
                if (window.window?.cursor != cursor) {
                    // The cursor is written only when it differs from the window's current one, so
                    // moves within the same area do not set it again.
                    window.window?.cursor = cursor
                }
                false
            },
            onExit = {
                hoveredLinkId = null
                window.window?.cursor = Cursor.getDefaultCursor()
                false
            }
        ),
        style = style.copy(color = LocalContentColor.current),
        onTextLayout = {
            textLayoutResult = it
        },
        inlineContent = inlineContents
    )
}

/**
 * Walks the nodes depth first and appends their text to the builder, pushing span styles and
 * annotations around each element's children. Every push is matched by a pop after the children,
 * and the stack must stay balanced for later text to be styled correctly.
 */
private fun AnnotatedString.Builder.processNodes(
    nodes: List<Node>,
    typography: Typography,
    colors: Colors,
    addInlineImage: (String, Int?, Int?) -> String,
    hoveredLinkId: String? = null,
) {
    var previousNode: Node? = null
    for (node in nodes) {
        when (node) {
            is TextNode -> {
                // Text is first rewritten with the whitespaces pattern, before any trimming.
                val text = whitespaces.replace(node.text(), "")
                // Leading whitespace is dropped at the start, after text ending in a space and after one particular tag.
                val trimmed = if (
                    previousNode == null ||
                    (previousNode as? TextNode)?.text()?.endsWith(' ') == true ||
                    (previousNode as? Element)?.tagName() == decodedStrings[34]
                ) {
                    text.trimStart()
                } else {
                    text
                }
                // Blank results are skipped entirely, so whitespace-only text between elements
                // adds nothing.
                if (trimmed.isNotBlank()) {
                    append(trimmed)
                }
            }

            is Element -> {
                when (node.tagName()) {
                    "" -> {
                        val href = node.attr(decodedStrings[56])
                        val linkId = node.attr(decodedStrings[52])
                        // A link counts as hovered when its id attribute equals the id passed in.
                        // Its color then comes from its stored attribute, parsed as an ARGB
                        // integer.
                        val isHovered = linkId == hoveredLinkId
                        val hoverColor = node.attr(decodedStrings[60])
                        val color = if (isHovered) Color(hoverColor.toInt()) else colors.secondary
                        pushStyle(SpanStyle(color = color))
                        // Two string annotations wrap the link: the attribute read into href, and
                        // the link id.
                        pushStringAnnotation(decodedStrings[29], href)
                        pushStringAnnotation(decodedStrings[44], linkId)
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        // The icon is appended inside the styles and annotations, so it shares the
                        // link's color and tap target.
                        appendInlineContent(if (isHovered) decodedStrings[30] else decodedStrings[42])
                        // Three pops close the style and the two annotations, in reverse order of
                        // the pushes.
                        pop()
                        pop()
                        pop()
                    }

                    decodedStrings[24], "" -> {
                        pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        pop()
                    }

                    "", decodedStrings[9] -> {
                        pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        pop()
                    }

                    decodedStrings[23] -> {
                        // This tag becomes a line break in the text.
                        append("\n")
                    }

                    decodedStrings[63] -> {
                        val src = node.attr(decodedStrings[7])
                        val width = node.attr(decodedStrings[27]).toIntOrNull()
                        val height = node.attr(decodedStrings[5]).toIntOrNull()
                        // The returned id is the source itself once the image has loaded, or the
                        // fixed table id while it is still loading.
                        val imageId = addInlineImage(src, width, height)
                        // The alternate text falls back to a table string when the attribute is
                        // empty.
                        appendInlineContent(imageId, node.attr(decodedStrings[26]).ifEmpty { decodedStrings[12] })
                    }

                    else -> {
                        // Any other element adds only its children, without styling.
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                    }
                }
            }
        }
        // Remembering the previous node lets the next text node decide whether to trim its leading
        // whitespace.
        previousNode = node
    }
}
