/*
 * Exposes the list extension lastIndexNotTypeof as a static method for Java callers, passing the
 * arguments straight through and returning its result unchanged.
 */
package com.calletro.genericapp

import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.genericapp.components.model.ComponentMetaData.ComponentType

class ComponentMetadataUtils {

    companion object {
        @JvmStatic
        fun lastIndexNotTypeof(componentsMetadataList: ArrayList<ComponentMetaData>, componentType: ComponentType) =
                componentsMetadataList.lastIndexNotTypeof(componentType)

    }
}
