/*
 * Maps a component type to the plugin identifier for that component; types without a mapping give
 * null.
 */
package com.calletro.genericapp.components.mappers

import com.calletro.genericapp.components.model.ComponentMetaData.ComponentType

import java.util.Locale

/**
 * This mapper add the mapping between
 * type of component and plugin name
 *
 */
object PluginIdMapper {

    fun map(componentType: ComponentType) : String? =
            when(componentType) {
                // These types use their enum name lowercased with the root locale, so LIVE_TICKER
                // gives "live_ticker" on any device language.
                ComponentType.STANDINGS,
                ComponentType.FIXTURES,
                ComponentType.LIVE_TICKER,
                ComponentType.SQUAD,
                ComponentType.TOP_PLAYER,
                ComponentType.TRANSFERS,
                ComponentType.LIVE_MATCH,
                ComponentType.INFO,
                ComponentType.STATS,
                ComponentType.FIXTURES_MOTORSPORT_CALENDAR,
                ComponentType.FIXTURES_MOTORSPORT_SCHEDULE,
                ComponentType.FIXTURES_TENNIS_CALENDAR,
                ComponentType.RN_INLINE_VIDEO,
                ComponentType.BASKETBALL_MATCHBOX,
                ComponentType.TABOOLA_FEED,
                ComponentType.SHARE_ALL_COMPONENT,
                ComponentType.FIXTURES_TENNIS_GRAND_SLAM_CALENDAR ,
                -> componentType.name.toLowerCase(Locale.ROOT)

                // MATCH_BOX and NEXT_GP use fixed identifiers instead of the lowercase-name rule.
                ComponentType.MATCH_BOX -> "MatchBox-ReactNative"

                ComponentType.NEXT_GP -> "ams-f1-next-gp"

                else -> {
                    // Every type not listed above gives null, so callers must handle a missing
                    // plugin id.
                    null
                }
            }
}
