package com.calletro.atom.model;

import java.io.Serializable;

/**
 * The link of an atom entry; rel "alternate" marks the entry's public (shareable) page.
 */
public class APAtomLink implements Serializable {

    protected String rel;
    protected String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
