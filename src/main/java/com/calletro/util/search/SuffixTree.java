package com.calletro.util.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds items whose title contains a text anywhere, ignoring case: every suffix of every title
 * is kept in a trie, and each trie node knows the items whose title passes through it.
 */
public class SuffixTree {

    private final Node root = new Node();

    private static class Node {
        final Map<Character, Node> children = new HashMap<>();
        final Set<SearchableItem> items = new LinkedHashSet<>();
    }

    /**
     * Indexes the item by its title. Items without a title are not indexed.
     */
    public synchronized void addWord(SearchableItem item) {
        if (item == null || item._title == null) {
            return;
        }
        String title = item._title.toLowerCase(Locale.getDefault());
        for (int start = 0; start < title.length(); start++) {
            Node node = root;
            for (int i = start; i < title.length(); i++) {
                char c = title.charAt(i);
                Node next = node.children.get(c);
                if (next == null) {
                    next = new Node();
                    node.children.put(c, next);
                }
                next.items.add(item);
                node = next;
            }
        }
    }

    /**
     * The items whose title contains the text (ignoring case), in the order they were added. An
     * empty or null text finds nothing.
     */
    public synchronized Collection<SearchableItem> findSubword(String text) {
        Set<SearchableItem> result = new LinkedHashSet<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        Node node = root;
        String lower = text.toLowerCase(Locale.getDefault());
        for (int i = 0; i < lower.length(); i++) {
            node = node.children.get(lower.charAt(i));
            if (node == null) {
                return result;
            }
        }
        result.addAll(node.items);
        return result;
    }
}
