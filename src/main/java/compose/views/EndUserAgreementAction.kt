/*
 * No-argument callback that sends the held navigator to the end user agreement screen.
 */
package compose.views

import compose.navigation.Navigator

import navigation.Screen

class EndUserAgreementAction(private val navigator: Navigator) : Function0<Unit> {
    override fun invoke() {
        navigator.navigate(Screen.EndUserAgreement)
    }

}
