/*
 * Contract for asynchronously deciding whether the user has premium access.
 */
package com.calletro.plugin.viewer.funke.service

import io.reactivex.Single

interface PremiumContentService {
    fun getHasPremiumAccess(): Single<Boolean>
}
