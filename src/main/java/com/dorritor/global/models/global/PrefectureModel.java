/*
 * Builds a fixed, read-only list of name and code pairs once, at construction, from two parallel
 * string-array resources.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.content.res.Resources;

import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.PrefectureItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The prefectures (states) a store search can be narrowed to, from two string arrays of the
 * resources: names and their codes, in the same order.
 */
public class PrefectureModel extends ModelBase {

    private final List<PrefectureItem> items_;

    public PrefectureModel(Context context, int namesArrayId, int idsArrayId) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(namesArrayId);
        String[] ids = res.getStringArray(idsArrayId);
        List<PrefectureItem> items = new ArrayList<PrefectureItem>();
        // Pairing stops at the shorter array: with 47 names and 46 codes the list holds 46 items
        // and the last name is dropped.
        for (int i = 0; i < names.length && i < ids.length; i++) {
            items.add(new PrefectureItem(names[i], ids[i]));
        }
        // Wrapped unmodifiable so callers of getItems cannot change the list this model hands out.
        items_ = Collections.unmodifiableList(items);
    }

    /** @return the prefectures in resource order. */
    public List<PrefectureItem> getItems() {
        return items_;
    }
}
