/*
 * Declares the reactive lookups a UI builder needs: component metadata for a screen or a banner, a
 * banner layout string by id, and an IconSetter for a cell item type. Each result is an RxJava
 * Observable, so values arrive only once a caller subscribes.
 */
package com.calletro.genericapp.zapp.uibuilder;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;

import io.reactivex.Observable;

public interface ComponentRepository {

    Observable<ComponentMetaData> getComponentMetadata(ZappScreen screen);
    Observable<ComponentMetaData> getBannerComponentMetadata(ComponentMetaData bannerComponent);
    Observable<String> getBannerLayout(ComponentMetaData componentMetaData, String layoutId);
    Observable<IconSetter> getIconSetter(ComponentMetaData componentMetaData, GenericAppConstants.CellItemType cellItemType);
}
