package com.calletro.genericapp.components.utils

/** Runs [block] on the receiver when it is neither null nor empty and returns the receiver. */
fun String?.notEmpty(block: (String) -> Unit) = this?.also { if (it.isNotEmpty()) block(it) }
