/*
 * Maps a family key string to a Family instance, building a new object on each call.
 */
package com.calletro.genericapp.androidTv.family;

import com.calletro.util.StringUtil;

public class FamilyFactory {
    private static final String FAMILY_CHAGRES = "FAMILY_3";
    private static final String FAMILY_DANUBE = "FAMILY_DANUBE";

    public static Family createFamily(String familyKey)
    {
        Family family;
        // An empty key, like any key the switch does not recognise, falls back to the base Family
        // with its default behaviour.
        if (StringUtil.isEmpty(familyKey))
        {
            family = new Family();
        }
        else {
            switch (familyKey) {
                case FAMILY_DANUBE:
                    family = new DanubeFamily();
                    break;
                case FAMILY_CHAGRES:
                    family = new ChagresFamily();
                    break;
                default:
                    family = new Family();
                    break;
            }
        }
        return family;
    }
}
