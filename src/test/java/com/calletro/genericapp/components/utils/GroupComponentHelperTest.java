/*
 * Checks how GroupComponentHelper.sliceUpGroup splits a group's image holders between its parts.
 * Each holder's URL is then taken from the feed entry whose id the holder carries, using the
 * part's image key. Worked case: the first part has a limit of 1 and takes the e1 holder, which
 * gets "wide-e1". The second part has a limit of 0 and takes e2, e3 and the header holder. The
 * header holder has a null id and keeps its own "header" URL. This is a plain JUnit test and needs
 * no Robolectric.
 */
package com.calletro.genericapp.components.utils;

import static org.junit.Assert.assertEquals;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupComponentHelperTest {

    @Test
    public void aSliceTakesItsImagesFromTheEntriesItsHoldersStandFor() {
        // The feed's first entry has no holder, so the second part's holders stand for entries 2 and 3
        // (then the header) while one holder has been placed before it.
        APAtomFeed feed = new APAtomFeed();
        feed.setEntries(Arrays.asList(entry("e0"), entry("e1"), entry("e2"), entry("e3")));
        ComponentMetaData first = part(1);
        ComponentMetaData second = part(0);
        ComponentMetaData group = new ComponentMetaData();
        group.setComponentType(ComponentMetaData.ComponentType.GROUP);
        group.setComponents(new ArrayList<>(Arrays.asList(first, second)));
        // Each holder starts with the URL "old", so each asserted "wide-" URL proves that the
        // holder was rewritten from its entry.
        List<ImageHolder> holders = new ArrayList<>(Arrays.asList(
                new ImageHolder("", "e1", "old"), new ImageHolder("", "e2", "old"), new ImageHolder("", "e3", "old"),
                new ImageHolder("", null, "header")));

        LinkedHashMap<ComponentMetaData, List<ImageHolder>> slices = new GroupComponentHelper().sliceUpGroup(group, holders, feed);

        assertEquals("wide-e1", slices.get(first).get(0).getUrl());
        assertEquals("wide-e2", slices.get(second).get(0).getUrl());
        assertEquals("wide-e3", slices.get(second).get(1).getUrl());
        // The holder with a null id matches no entry, and its URL is left as it was.
        assertEquals("header", slices.get(second).get(2).getUrl());
    }

    /**
     * Every part is a GRID whose image key is "wide", which matches the media key that entry()
     * gives its items.
     */
    private static ComponentMetaData part(int maxItems) {
        ComponentMetaData part = new ComponentMetaData();
        part.setComponentType(ComponentMetaData.ComponentType.GRID);
        part.setMaxItemsNum(maxItems);
        part.setImageJsonKey("wide");
        return part;
    }

    /**
     * Each entry carries a single image group with one item under the key "wide", whose source is
     * "wide-" followed by the entry id, e.g. "wide-e2".
     */
    private static APAtomEntry entry(String id) {
        APAtomEntry entry = new APAtomEntry();
        entry.setId(id);
        APAtomEntry.MediaItem item = new APAtomEntry.MediaItem();
        item.key = "wide";
        item.src = "wide-" + id;
        APAtomEntry.MediaGroup images = new APAtomEntry.MediaGroup();
        images.type = "image";
        images.addMediaItem(item);
        entry.addMediaGroup(images);
        return entry;
    }
}
