/*
 * Splits the image holders that belong to group components into one slice per sub-component, and
 * flattens groups back into an ordered map from component to holders. sliceUpGroup walks a group's
 * components in order and gives each the next run of the shared holder list. It then goes on with
 * new components built from the group's repeat pattern until the holders run out or a whole repeat
 * cycle takes none, and for atom-feed models it rewrites slice URLs from the matching entries.
 * substituteGroups then puts each group's sliced sub-components in place of the group key, and
 * insertion order of each LinkedHashMap is the display order.
 */
package com.calletro.genericapp.components.utils;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.RepeatPattern;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupComponentHelper {
    private static final String TAG = GroupComponentHelper.class.getSimpleName();

    /**
     * Copies data in key order, and each GROUP key is replaced at its own position by the entries
     * groupData holds for it. For example, A, G, B with G sliced into G1 and G2 comes out as A,
     * G1, G2, B. Values of non-group keys are passed through as the same list objects.
     */
    public LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> substituteGroups(LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> data,
                                                                                            LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData,
                                                                                                    List<ImageLoader.ImageHolder>>> groupData,
                                                                                            LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData,
                                                                                                    List<ImageLoader.ImageHolder>>> containerData) {
        LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> result = new LinkedHashMap<>();
        for (ComponentMetaData component : data.keySet()) {
            if (isGroupComponent(component)) {
                // groupData must hold an entry for each group key found in data, because the
                // assembled map is iterated without a null check.
                LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> subComponents = groupData.get(component);
                result.putAll(assembleComponentsFromGroup(component, subComponents, containerData));
            } else result.put(component, data.get(component));
        }
        return result;
    }

    /**
     * Consumes holders from the front: each component not using parent data takes
     * getSliceEntriesCount of them, and holders is then narrowed with subList rather than copied.
     * Example with REPEAT_ALL, components A (max 3) and B (max 2) and 8 holders: A takes 3, B
     * takes 2, a new A takes the last 3, and the loop ends on the empty list.
     */
    public LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> sliceUpGroup(ComponentMetaData group,
                                                                                        List<ImageLoader.ImageHolder> holders, Object model) {
        LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> rejoinedData = new LinkedHashMap<>();
        RepeatPattern pattern = group.getRepeatPattern();
        int numberOfRepeats = getRepeatingComponentsNumber(group, pattern);
        ArrayList<ComponentMetaData> dataComponents = group.getComponents();
        int numberOfComponents = dataComponents.size();
        int componentIndex = 0;
        // Holder count left after the first full pass over the group; -1 until then.
        int sizeViewed = -1;
        // Running total of holders already assigned, passed to updateImageJsonKeys as the slice
        // position.
        int index = 0;
        while (CollectionsUtil.isNotEmpty(holders)) {
            if (componentIndex == numberOfComponents) {
                sizeViewed = holders.size(); //everything was read once,
                //this is the size that we expect to see repeated entries.
            } else if(componentIndex == (numberOfComponents + numberOfRepeats) && holders.size() == sizeViewed) {
                break;
            }
            // Null once the index passes the group under a pattern that is neither REPEAT_ALL nor
            // REPEAT_LAST, which ends slicing and leaves any remaining holders unassigned.
            ComponentMetaData component = getNextComponentForGroup(dataComponents, pattern, componentIndex, numberOfRepeats);
            componentIndex++;
            if (component == null) break;
            List<ImageLoader.ImageHolder> subList;
            // Parent-data components take none of the shared holders. They get one holder built
            // from model, and are clickable only when they name a target screen.
            if(component.isUsingParentData()) {
                component.setIsClickable(StringUtil.isNotEmpty(component.getTargetScreen()));
                subList = getHoldersForModel(model, component);
            }else {
                // Example: with 5 holders left and a max of 3 items, the slice gets 3 and 2
                // remain.
                int currentIndex = getSliceEntriesCount(component, holders);
                subList = new ArrayList<>(holders.subList(0, currentIndex));
                holders = holders.subList(currentIndex, holders.size());
                // Empty slices skip the rewrite, which reads the slice's first holder. Entries are
                // passed only for an atom feed model; with null entries the rewrite changes
                // nothing.
                if(!subList.isEmpty()) {
                    updateImageJsonKeys(component, index, subList, model instanceof APAtomFeed ?
                            ((APAtomFeed) model).getEntries() : null);
                }
            }
            rejoinedData.put(component, subList);
            index += subList.size();
        }
        return rejoinedData;
    }

    /**
     * Replaces each slice holder's URL with the image under this component's json key, taken from
     * consecutive feed entries. It starts at the entry whose id equals the first holder's image id
     * and stops once the entries run out. Empty lookups leave the URL unchanged.
     */
    private void updateImageJsonKeys(ComponentMetaData metaData, int position, List<ImageLoader.ImageHolder> imageHolders, List<APAtomEntry> entries) {
        // This is always the slice's first holder; its image id picks the starting feed entry, or
        // entry 0 when no id matches.
        ImageLoader.ImageHolder holderAtPosition = imageHolders.get(position - position);
        int groupFirstPosition = getGroupIndex(entries, holderAtPosition.getImageId());
        int entryPosition = position;
        for (ImageLoader.ImageHolder holder : imageHolders) {
            if(entries != null && groupFirstPosition < entries.size()) {
                // entryPosition - position counts up from 0, so the nth holder gets the image of
                // the nth entry from the match. Example: a match at entry 4, with 3 holders and 10
                // entries, uses entries 4, 5 and 6.
                overrideUrlIfNotEmpty(imageHolders.get(entryPosition - position),
                        ImageHoldersUtil.getImageUrl(entries.get(groupFirstPosition), metaData.getImageJsonKey()));
                entryPosition++;
                groupFirstPosition++;
            }else break;
        }
    }

    /**
     * Linear search for the first entry whose id equals imageId. An empty id, null entries or no
     * match all give 0.
     */
    private int getGroupIndex(List<APAtomEntry> entries, String imageId) {
        if (StringUtil.isNotEmpty(imageId) && entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (imageId.equals(entries.get(i).getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void overrideUrlIfNotEmpty(ImageLoader.ImageHolder holder, String link) {
        if(StringUtil.isNotEmpty(link))
            holder.setUrl(link);
    }

    /**
     * Number of components one repeat cycle adds: the whole group for REPEAT_ALL, repeatNum for
     * REPEAT_LAST, and 0 otherwise. With 0, the first check in sliceUpGroup's loop takes the
     * sizeViewed branch.
     */
    private int getRepeatingComponentsNumber(ComponentMetaData group, RepeatPattern repeatPattern) {
        if(RepeatPattern.REPEAT_ALL.equals(repeatPattern))
            return group.getComponents().size();
        else if (RepeatPattern.REPEAT_LAST.equals(repeatPattern))
            return group.getRepeatNum();

        return 0;
    }

    /**
     * Section pickers take one shared holder when sliced. When groups are assembled, their holders
     * come from container data instead.
     */
    public boolean isContainerComponent(ComponentMetaData componentMetaData) {
        return ComponentMetaData.ComponentType.SECTION_PICKER.equals(componentMetaData.getComponentType());
    }

    /**
     * Classifies a holder by the type of the object stored under "model_key". Returns null when
     * that object is absent or of another type.
     */
    public ComponentMetaData.DataSourceType getSourceType(ImageLoader.ImageHolder holder) {
        Serializable object = holder.getSerializable("model_key");
        if (object instanceof APCategory)
            return ComponentMetaData.DataSourceType.CATEGORY;
        if (object instanceof APCollection)
            return ComponentMetaData.DataSourceType.COLLECTION;
        if (object instanceof APAtomFeed)
            return ComponentMetaData.DataSourceType.ATOM_FEED;
        if (object instanceof APChannel)
            return ComponentMetaData.DataSourceType.CHANNEL;
        return null;
    }

    /**
     * Indices inside the group return the original component; past it, a new ComponentMetaData is
     * built from a template. REPEAT_ALL cycles through every component, so with 3 components index
     * 4 picks component 1. REPEAT_LAST cycles through the last repeats components, so with 4
     * components and repeats 2, index 4 picks 2, 5 picks 3 and 6 picks 2 again.
     */
    private ComponentMetaData getNextComponentForGroup(ArrayList<ComponentMetaData> dataComponents, RepeatPattern pattern, int componentIndex, int repeats) {
        int originalGroupSize = dataComponents.size();
        ComponentMetaData componentMetaData = null;
        if (componentIndex < originalGroupSize) {
            componentMetaData = dataComponents.get(componentIndex);
        } else {
            switch (pattern) {
                case REPEAT_ALL:
                    componentMetaData = new ComponentMetaData(dataComponents.get(componentIndex % dataComponents.size()));
                    break;
                case REPEAT_LAST:
                    componentMetaData = new ComponentMetaData(dataComponents.get(dataComponents.size() - repeats
                            + (componentIndex % repeats)));
                    break;
                default:
                    break;
            }
        }
        return componentMetaData;
    }

    /**
     * Rebuilds one group's sliced map in the same order. A section-picker sub-component takes its
     * holders from containerData, looked up by the group and then the sub-component. Every other
     * sub-component keeps its own sliced list.
     */
    private LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> assembleComponentsFromGroup(ComponentMetaData component,
                                                                                                        LinkedHashMap<ComponentMetaData,
                                                                                                                List<ImageLoader.ImageHolder>> subComponents,
                                                                                                        LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData,
                                                                                                                List<ImageLoader.ImageHolder>>> containerData) {
        LinkedHashMap<ComponentMetaData, List<ImageLoader.ImageHolder>> result = new LinkedHashMap<>();
        for (Map.Entry<ComponentMetaData, List<ImageLoader.ImageHolder>> entry : subComponents.entrySet()) {
            ComponentMetaData key = entry.getKey();
            List<ImageLoader.ImageHolder> value = entry.getValue();
            if(isContainerComponent(entry.getKey()))
                result.put(key, containerData.get(component).get(key));
            else result.put(key, value);
        }
        return result;
    }

    /**
     * Shared holders a component consumes: none for banners and parent-data components, one for
     * web views and section pickers, otherwise up to maxItemsNum. A maxItemsNum of 0 makes the
     * minimum 0, which takes all that remain, so 5 holders give 5. An empty list gives 0.
     */
    private int getSliceEntriesCount(ComponentMetaData componentMetaData, List<ImageLoader.ImageHolder> mData) {
        if(ComponentMetaData.ComponentType.BANNER.equals(componentMetaData.getComponentType()))
            return 0;
        if(ComponentMetaData.ComponentType.WEB_VIEW.equals(componentMetaData.getComponentType()))
            return 1;
        if(componentMetaData.isUsingParentData())
            return 0;
        if (isContainerComponent(componentMetaData))
            return 1;
        int maxItemsNum = componentMetaData.getMaxItemsNum();
        int sectionSize = Math.min(mData.size(), maxItemsNum);
        return sectionSize == 0 ? mData.size() : sectionSize;
    }

    /**
     * Builds one holder from model for the component. For a model that is not a collection,
     * category or atom entry, the list holds a single null element.
     */
    private List<ImageLoader.ImageHolder> getHoldersForModel(Object model, ComponentMetaData component) {
        ImageLoader.ImageHolder holder = null;
        if (model instanceof APCollection)
            holder = ImageHoldersUtil.createCollectionHolder((APCollection) model, component);
        else if (model instanceof APCategory)
            holder = ImageHoldersUtil.createCategoryHolder((APCategory) model, component);
        else if(model instanceof APAtomEntry)
            holder = ImageHoldersUtil.createAtomEntryImageHolder((APAtomEntry) model, component);
        return new ArrayList<ImageLoader.ImageHolder>(Collections.singletonList(holder));
    }

    private boolean isGroupComponent(ComponentMetaData componentMetaData) {
        return ComponentMetaData.ComponentType.GROUP.equals(componentMetaData.getComponentType());
    }
}
