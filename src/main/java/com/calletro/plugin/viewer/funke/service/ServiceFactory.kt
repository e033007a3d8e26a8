/*
 * Contract giving access to the premium content service instance.
 */
package com.calletro.plugin.viewer.funke.service

interface ServiceFactory {
    val premiumContentService: PremiumContentService
}
