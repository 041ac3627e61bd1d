/*
 * Builds a vertical list of check boxes from a two-level array resource named in XML: the outer
 * array lists inner array resources, and each inner array's first string labels one box. Three
 * parallel arrays (ids, labels and boxes) share the same index. Through them, callers can read
 * every state as a boolean array, restore states, look one up by its inner array id, or get a
 * label by index. With no items attribute, the arrays stay empty, so every query returns an empty
 * array or false.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorritor.global.R;

/**
 * The check boxes of the search panel, one per entry of the array named by
 * uq_store_locator_search_selection_items. Each entry is itself an array resource (e.g.
 * item_large) whose first string is the label.
 */
public class StoreLocatorSearchPanelItemsSelectorView extends LinearLayout {

    private int[] itemIds_ = new int[0];
    private String[] itemTexts_ = new String[0];
    private CheckBox[] checkBoxes_ = new CheckBox[0];

    public StoreLocatorSearchPanelItemsSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        // A value of 0 means the attribute is absent, which leaves the empty arrays in place and
        // adds no boxes.
        int itemsId = a.getResourceId(R.styleable.uniqlo_global_uq_store_locator_search_selection_items, 0);
        a.recycle();
        if (itemsId != 0) {
            setItems(itemsId);
        }
    }

    private void setItems(int itemsId) {
        Resources res = getResources();
        TypedArray items = res.obtainTypedArray(itemsId);
        int n = items.length();
        itemIds_ = new int[n];
        itemTexts_ = new String[n];
        checkBoxes_ = new CheckBox[n];
        for (int i = 0; i < n; i++) {
            // The inner array's id is kept so isCheckedFromId can match it; only the first string
            // of that array is used, as the label.
            itemIds_[i] = items.getResourceId(i, 0);
            itemTexts_[i] = res.getStringArray(itemIds_[i])[0];
            checkBoxes_[i] = new CheckBox(getContext());
            checkBoxes_[i].setText(itemTexts_[i]);
            addView(checkBoxes_[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        items.recycle();
    }

    public boolean[] getCheckStatus() {
        boolean[] status = new boolean[checkBoxes_.length];
        for (int i = 0; i < status.length; i++) {
            status[i] = checkBoxes_[i].isChecked();
        }
        return status;
    }

    /**
     * Entries beyond either length are left as they are.
     */
    public void setCheckStatus(boolean[] status) {
        for (int i = 0; i < status.length && i < checkBoxes_.length; i++) {
            checkBoxes_[i].setChecked(status[i]);
        }
    }

    /**
     * @param arrayResId the array resource of an entry, e.g. R.array.item_park
     */
    public boolean isCheckedFromId(int arrayResId) {
        // Linear search over the kept ids; an id that is not in the outer array returns false
        // instead of failing.
        for (int i = 0; i < itemIds_.length; i++) {
            if (itemIds_[i] == arrayResId) {
                return checkBoxes_[i].isChecked();
            }
        }
        return false;
    }

    public String getSearchItemText(int idx) {
        return itemTexts_[idx];
    }
}
