/*
 * Declares a one-method contract that receives a string value to copy.
 */
package components

interface CopyToClipboardScope {
    fun copy(value: String)
}
