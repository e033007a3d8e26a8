/*
 * Scans the list backwards for the last component whose type differs from the given one; types [A,
 * B, B] with B give 0, and an empty or all-matching list gives null.
 */
@file:JvmName("ComponentMetadataUtilsKt")

package com.calletro.genericapp

import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.genericapp.components.model.ComponentMetaData.ComponentType

fun ArrayList<ComponentMetaData>.lastIndexNotTypeof(componentType: ComponentType): Int? {
    for (index in size - 1 downTo 0)
        if (get(index).componentType != componentType)
            return index

    return null
}
