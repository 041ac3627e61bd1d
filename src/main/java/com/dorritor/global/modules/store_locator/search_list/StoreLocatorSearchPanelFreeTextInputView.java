/*
 * Keeps the free-text box to a single line; only when inflated from XML does it also ask the
 * keyboard for a Done action.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The free-text box of the search panel (a word of the store's name or address).
 */
public class StoreLocatorSearchPanelFreeTextInputView extends EditText {

    public StoreLocatorSearchPanelFreeTextInputView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public StoreLocatorSearchPanelFreeTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
