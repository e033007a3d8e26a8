package com.calletro.plugin.login.funke.service

/**
 * Indicates that authorization or premium access is denied.
 */
class AuthorizationDenied(val reason: Reason) : RuntimeException("Authorization denied because of: $reason") {

    /**
     * On refresh, only the first three reasons reset the stored premium flag.
     */
    enum class Reason {
        PASSWORD_INVALID,
        USER_INVALID,
        NO_PREMIUM_ACCESS,
        NO_CREDENTIALS_FOUND
    }
}
