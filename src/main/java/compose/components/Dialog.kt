/*
 * Wraps a Material AlertDialog with a title, a message and two jewel buttons. The caller controls
 * visibility and must stop composing the dialog once either callback has run.
 */
package compose.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import jewel.Button

// A modal question with OK and Cancel; closing it any other way counts as Cancel.
@Composable
fun Dialog(
    title: String,
    message: String,
    okButton: String,
    cancelButton: String,
    onOk: () -> Unit,
    onCancel: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { Button(okButton, onOk, primary = true) },
        dismissButton = { Button(cancelButton, onCancel) },
        title = { Text(title) },
        text = { Text(message) },
    )
}
