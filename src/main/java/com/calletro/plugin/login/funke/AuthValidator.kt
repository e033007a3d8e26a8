/*
 * Watches the e-mail and password fields: every edit clears both field errors and reschedules a
 * single check on the login button's handler. That check runs one second after the last edit. It
 * sets field errors only for non-empty invalid input and enables the button only when both fields
 * pass.
 */
package com.calletro.plugin.login.funke

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout

internal class AuthValidator(
    private val email: TextInputLayout,
    private val password: TextInputLayout,
    private val loginButton: Button
) : TextWatcher {

    /**
     * Held lazily as one instance, because removeCallbacks only cancels the exact Runnable that
     * was posted.
     */
    private val validationRunnable: Runnable by lazy {
        Runnable {
            val emailText = email.editText?.text.toString()
            val passwordText = password.editText?.text.toString()

            // "coupon" is accepted in place of an e-mail address
            val emailValid = (Patterns.EMAIL_ADDRESS.matcher(emailText).matches() || emailText == "coupon")
            val passwordValid = passwordText.isNotEmpty()

            // An empty field still disables the button but shows no error, so untouched fields
            // stay quiet; for example "a@b" fails the pattern, since it has no dot in the domain,
            // and shows login_email_invalid.
            val emailError = if (!emailValid && emailText.isNotEmpty()) {
                email.context.getString(R.string.login_email_invalid)
            } else {
                null
            }
            val passError = if(!passwordValid && passwordText.isNotEmpty()) {
                password.context.getString(R.string.login_password_invalid)
            } else {
                null
            }
            email.error = emailError
            password.error = passError
            loginButton.isEnabled = emailValid && passwordValid
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Cleared at once so old messages vanish while the user is still typing.
        email.error = null
        password.error = null

        // debounce validation until typing pauses
        loginButton.handler?.removeCallbacks(validationRunnable)
        // With a key pressed every 0.5 s, each press cancels the pending check, so validation runs
        // 1000 ms after the last key; if the button is not attached, handler is null and nothing
        // is scheduled.
        loginButton.handler?.postDelayed(validationRunnable, 1000)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // ignore
    }

}
