/*
 * Builds component metadata, banner layout ids and icon setters for Zapp screens from family
 * entities that a FamilyDataStore loads. Each store-backed public method asks dataStoreFactory for
 * a store keyed by a family id, fetches that family as a Single, transforms it, and returns the
 * result as an Observable that emits one item or an error. For icon setting, the code goes from
 * the family to the component and cell that match the metadata's cell layout. It then picks the
 * cell's display rule for the cell item type and merges in the GENERIC rule's views when the
 * chosen rule is flagged generic.
 */
package com.calletro.genericapp.zapp.uibuilder.repository;

import android.util.Log;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.genericapp.zapp.uibuilder.mapper.ActionMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Single;

import org.simpleframework.xml.util.Dictionary;

public class ComponentMetadataRepository implements ComponentRepository {

    private static final String TAG = ComponentMetadataRepository.class.getName();

    private final FamilyDataStoreFactory dataStoreFactory;
    private final ScreenDataMapper screenDataMapper;

    /**
     * Package-private, so code outside this package gets instances through
     * ComponentMetadataRepository_Factory.
     */
    ComponentMetadataRepository(FamilyDataStoreFactory dataStoreFactory,
                                ScreenDataMapper screenDataMapper) {
        this.dataStoreFactory = dataStoreFactory;
        this.screenDataMapper = screenDataMapper;
    }

    @Override
    public Observable<ComponentMetaData> getComponentMetadata(final ZappScreen zappScreen) {
        // The family id comes from the screen's styles, and screenDataMapper combines the screen
        // with its family into metadata. Errors from the store pass unchanged to the subscriber.
        return dataStoreFactory.create(zappScreen.styles.family).getFamily(zappScreen.styles.family)
                .map(familyEntity -> screenDataMapper.transform(zappScreen, familyEntity)).toObservable();
    }

    @Override
    public Observable<ComponentMetaData> getBannerComponentMetadata(final ComponentMetaData componentMetaData) {
        // Uses the layout family of the incoming metadata and has screenDataMapper build new
        // metadata of type BANNER, with the incoming metadata as its source.
        return dataStoreFactory.create(componentMetaData.getLayoutFamily())
                .getFamily(componentMetaData.getLayoutFamily())
                .map(familyEntity -> screenDataMapper.createComponentMetaData(
                        ComponentMetaData.ComponentType.BANNER.name(), componentMetaData, familyEntity)).toObservable();
    }

    @Override
    public Observable<IconSetter> getIconSetter(final ComponentMetaData componentMetaData,
                                            final GenericAppConstants.CellItemType cellItemType) {
        // Checked first so that no store is created for an empty family id; this branch also
        // returns a one-item Observable, matching the other branch.
        if(StringUtil.isEmpty(componentMetaData.getLayoutFamily())) {
            // no layout family: an icon setter that does nothing
            return Observable.just((IconSetter) (type, holder) -> {});
        }
        return dataStoreFactory.create(componentMetaData.getLayoutFamily())
                .getFamily(componentMetaData.getLayoutFamily())
                .<IconSetter>map(familyEntity -> {
                    // Stays null unless a rule list exists, a cell item type was given and a rule
                    // matches it; in every other case ActionMapper is built with null.
                    FamilyEntity.DisplayRule displayRuleFromCell = null;
                    Dictionary<FamilyEntity.DisplayRule> displayRuleList = getDisplayRuleList(familyEntity, componentMetaData);
                    if(displayRuleList != null && !displayRuleList.isEmpty()) {
                        if(cellItemType != null) {
                            displayRuleFromCell = getDisplayRule(displayRuleList, cellItemType);
                            // A rule flagged generic gets views from the family's GENERIC entry
                            // added to it; if there is no GENERIC entry, the rule's views are kept
                            // as they are.
                            if(displayRuleFromCell != null && displayRuleFromCell.isGeneric()) {
                                FamilyEntity.DisplayRule generic = displayRuleList.get("GENERIC");
                                displayRuleFromCell = getDisplayRuleFromGeneric(generic, displayRuleFromCell);
                            }
                        }
                    }
                    return new ActionMapper(displayRuleFromCell);
                }).toObservable();
    }

    @Override
    public Observable<String> getBannerLayout(final ComponentMetaData componentMetaData, final String positionSize) {
        // Walks every component of the family and keeps inline banner components that have a
        // layout for positionSize, then emits the layout id of the first match. When nothing
        // matches, first supplies "banner_01", so a missing match alone never turns into an error.
        return dataStoreFactory.create(componentMetaData.getLayoutFamily())
                .getFamily(componentMetaData.getLayoutFamily())
                .flatMapObservable(familyEntity -> Observable.fromIterable(familyEntity.getComponentList()))
                .filter(component -> component instanceof FamilyEntity.InlineBannerComponent)
                .filter(component -> ((FamilyEntity.InlineBannerComponent) component).getBannerSizeLayouts().get(positionSize) != null)
                .map(component -> ((FamilyEntity.BannerSizeLayout) ((FamilyEntity.InlineBannerComponent) component).getBannerSizeLayouts().
                        get(positionSize)).getLayoutId()).
                        first("banner_01").toObservable();
    }

    /**
     * Resolves the rules in two steps: first the component whose cell style matches the metadata's
     * cell layout, then that component's cell with the same id. A miss at either step is logged
     * and returns an empty Dictionary, which the caller treats as having no rules. The cell's own
     * list may be null, and the caller checks for that as well.
     */
    private Dictionary<FamilyEntity.DisplayRule> getDisplayRuleList(FamilyEntity familyEntity, ComponentMetaData componentMetaData) {
        Dictionary<FamilyEntity.DisplayRule> displayRuleList = new Dictionary<>();
        String cellStyleId = componentMetaData.getCellLayout();
        FamilyEntity.Component componentFromCellStyle = ComponentDataMapper.findComponentByCellStyle(cellStyleId, familyEntity);
        if (componentFromCellStyle == null){
            Log.e(TAG, "Failed to find component for cell " + cellStyleId + " in family " + familyEntity.getName());
            return displayRuleList;
        }
        FamilyEntity.Cell cell = componentFromCellStyle.getCell(cellStyleId);
        if (cell == null) {
            Log.e(TAG, "Failed to find cell " + cellStyleId + " in component " + componentFromCellStyle.getName() + " in family" + familyEntity.getName());
            return displayRuleList;
        }
        return cell.getDisplayRuleList();
    }

    /**
     * Looks the rule up by the enum constant's name and follows copyOf one level only. For
     * example, if entry A has copyOf "B", entry B is returned, or null when B is absent, and B's
     * own copyOf is not followed.
     */
    private FamilyEntity.DisplayRule getDisplayRule(Dictionary<FamilyEntity.DisplayRule> displayRuleList, GenericAppConstants.CellItemType cellItemType) {
        Log.d(getClass().getSimpleName(), "getDisplayRule for " + cellItemType);
        if (displayRuleList == null || displayRuleList.get(cellItemType.name()) == null) return null;
        return StringUtil.isNotEmpty(displayRuleList.get(cellItemType.name()).getCopyOf()) ?
                displayRuleList.get(displayRuleList.get(cellItemType.name()).getCopyOf()) :
                displayRuleList.get(cellItemType.name());
    }

    /**
     * Merges views by name: views already on the cell rule are kept, and only generic views whose
     * names are missing get appended. For example, cell views {title} and generic views {title,
     * icon} give title from the cell and icon from the generic rule. The cell rule is updated in
     * place through setViewList and then returned.
     */
    private FamilyEntity.DisplayRule getDisplayRuleFromGeneric(FamilyEntity.DisplayRule generic, FamilyEntity.DisplayRule displayRuleFromCell) {
        Dictionary<FamilyEntity.View> viewList;
        // A rule without a view list gets a fresh Dictionary, so generic views can still be added
        // to it.
        viewList = displayRuleFromCell.getViewList() != null ? displayRuleFromCell.getViewList() : new Dictionary<>();
        if (generic != null && generic.getViewList() != null) {
            for (FamilyEntity.View view : generic.getViewList()) {
                if (viewList.get(view.getName()) == null) {
                    viewList.add(view);
                }
            }
        }
        displayRuleFromCell.setViewList(viewList);
        return displayRuleFromCell;
    }

    /**
     * On a tablet, a GRID whose cell layout name contains "LIST_" is reported as LIST; every other
     * type keeps its own name.
     */
    private String getComponentName(ComponentMetaData componentMetaData) {
        ComponentMetaData.ComponentType type = componentMetaData.getComponentType();
        if(OSUtil.isTablet() &&
                componentMetaData.getComponentType().name().equals(ComponentMetaData.ComponentType.GRID.name()) &&
                componentMetaData.getComponentStyle().getCellLayoutName().contains("LIST_")) {
            type = ComponentMetaData.ComponentType.LIST;
        }
        return type.name();
    }

}
