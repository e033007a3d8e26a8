package com.calletro.storage

/**
 * Namespace used by LocalStorage when a caller names none; the same as
 * SessionStorage.DEFAULT_NAMESPACE.
 */
const val DEFAULT_NAMESPACE = "calletro.v2"
