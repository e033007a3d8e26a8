/*
 * Converts Atom feed entries into VOD item models. Video entries are built field by field: free
 * flag, summary, images, provider ids and two extension values. Channel entries are fetched from
 * the account by id. Any other type yields an empty item.
 */
package com.calletro.genericapp.androidTv.helpers;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.model.APVodItem;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

public class ModelBridge {

    private static final String EXTERNAL_ID_KEY = "external_id";
    private static final String ORDER_DATE_KEY = "order_date";

    public APVodItem createVodItemFromAtom(APAtomEntry entry) {
        APVodItem vodItem;
        switch (entry.getType())
        {
            case VIDEO:
                vodItem = new APVodItem(entry.getId(), entry.getTitle(), null);
                // The free flag is stored as the string "true" or "false".
                vodItem.setFree(entry.isFree() ? "true" : "false");
                vodItem.setSummary(entry.getSummary());
                vodItem.setImages_json(entry.getImages_json());
                vodItem.setAuthorization_providers_ids(getAuthorizationProviderIds(entry));

                vodItem.setExternal_id(entry.getExtension(EXTERNAL_ID_KEY, String.class));
                vodItem.setOrder_date(entry.getExtension(ORDER_DATE_KEY, String.class));

                break;
            case CHANNEL:
                // The item comes from the account model rather than being built here, so its
                // contents depend on what getChannel returns for this id.
                vodItem = AppData.getAPAccount().getChannel(entry.getId());
                break;
            default:
                vodItem = new APVodItem();
                break;
        }
        return vodItem;
    }

    private String[] getAuthorizationProviderIds(APAtomEntry entry) {
        String[] result;

        List list = entry.getExtension("authorization_providers_ids", ArrayList.class);

        if (list != null && list.size() > 0) {
            List<String> fixedList = new ArrayList<>(list.size());

            for (Object obj : list) {
                // The extension list holds numbers, and each is truncated to an int and written as
                // a decimal string; 12.0 becomes "12".
                Number number = (Number) obj;
                fixedList.add(Integer.toString(number.intValue()));
            }

            result = fixedList.toArray(new String[fixedList.size()]);

        } else {
            // A missing or empty extension gives an empty array rather than null.
            result = new String[0];
        }

        return result;
    }

    public boolean mustLoadChannel(APAtomEntry entry) {
        // True only when the author equals "calletro" exactly; a null author gives false.
        return "calletro".equals(entry.getAuthor());
    }
}
