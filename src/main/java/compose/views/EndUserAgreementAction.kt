package compose.views

import compose.navigation.Navigator

import kotlin.jvm.functions.Function0

import navigation.Screen

class EndUserAgreementAction(private val navigator: Navigator) : Function0<Unit> {
    override fun invoke() {
        navigator.navigate(Screen.EndUserAgreement)
    }

}
