package com.calletro.plugin.login.funke.service

/**
 * Indicates some network error.
 */
class NetworkException(exception: Throwable) : RuntimeException("Network error occurred", exception)
