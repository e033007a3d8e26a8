package com.calletro.genericapp.androidTv.models;

import com.calletro.atom.model.APAtomEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards made from one feed, with the feed entry they came from (its title heads the rail).
 */
public class CardRow {

    public static final int TYPE_DEFAULT = 0;

    private int type = TYPE_DEFAULT;
    private List<Card> cards = new ArrayList<>();
    private APAtomEntry entry;

    /**
     * The kind of row; presenter selectors keep one presenter per type.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Never null.
     */
    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards != null ? cards : new ArrayList<Card>();
    }

    public APAtomEntry getEntry() {
        return entry;
    }

    public void setEntry(APAtomEntry entry) {
        this.entry = entry;
    }
}
