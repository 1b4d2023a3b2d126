package jewel.icons

// Receiver of the icon vectors in jewel.icons.icon (Icon.Expand, Icon.Close, ...).
object Icon
