package com.calletro.genericapp.components.utils

/** Runs [block] on the receiver when it is not null and returns the receiver. */
fun <T> T.notNull(block: (T) -> Unit): T = also { if (it != null) block(it) }
