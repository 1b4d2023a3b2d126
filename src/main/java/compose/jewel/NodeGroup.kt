package compose.jewel

import org.jsoup.nodes.Node

// A run of consecutive nodes that are all block nodes or all inline nodes.
internal class NodeGroup(val isBlock: Boolean, val nodes: MutableList<Node>)
