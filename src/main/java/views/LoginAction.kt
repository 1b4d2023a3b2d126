/*
 * Wraps the account provider so that a caller starts login by invoking this object from a
 * coroutine.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

class LoginAction(
    private val jba: JetBrainsAccountProvider
) {
    suspend operator fun invoke() {
        jba.login()
    }
}
