package app.screens

/** Tells whether the login form may be sent: the identifier in use and a password are filled. */
class PasswordChecker(private val fragment: LoginFragment) {
    fun isValid(): Boolean = fragment.isFormValid
}
