/*
 * Shows every item of the PREFECTURES model in a list and hands the tapped one back to the screen
 * that opened this one. The caller puts a ResultReceiver in the arguments under ARG_OUT_RESULT.
 * select() sends the item to it with result code 0 under RESULT_PREFECTURE_ITEM, then pops this
 * fragment from its parent navigation. The model's list is read once when the view is built, and
 * both the adapter and the click handler use that same list.
 */
package com.dorritor.global.modules.store_locator.search_list.prefecture_selection;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.PrefectureItem;
import com.dorritor.global.models.global.PrefectureModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;

import java.util.List;

/**
 * The list of states (PREFECTURES). A tap sends the state to the ResultReceiver of argument
 * "out_result" as Parcelable "PrefectureItem" and goes back.
 */
public class StoreLocatorPrefectureSelectionFragment extends UQFragment {

    public static final String ARG_OUT_RESULT = "out_result";
    public static final String RESULT_PREFECTURE_ITEM = "PrefectureItem";

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_fragment, null);
        // When the layout's tag is a string, it serves as the screen title; any other tag leaves
        // the title unchanged.
        if (layout.getTag() instanceof String) {
            setNavigationTitle((String) layout.getTag());
        }
        PrefectureModel model = ModelManager.getInstance().get(ModelKey.PREFECTURES);
        final List<PrefectureItem> items = model.getItems();

        ListView list = (ListView) layout.findViewById(R.id.store_locator_prefecture_item_container);
        // The resource id 0 is never used, because getView inflates the row layout itself; that
        // layout's root must be a TextView, since it is cast to one.
        list.setAdapter(new ArrayAdapter<PrefectureItem>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(
                            StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_item, parent, false);
                }
                ((TextView) row).setText(getItem(position).getName());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item from the same list the adapter shows, so the click
                // position maps straight to it.
                select(items.get(position));
            }
        });
        return layout;
    }

    private void select(PrefectureItem item) {
        Bundle args = getArguments();
        // With no arguments or no receiver, the tap still pops the screen; the choice is simply
        // not delivered.
        ResultReceiver receiver = (args != null) ? (ResultReceiver) args.getParcelable(ARG_OUT_RESULT) : null;
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putParcelable(RESULT_PREFECTURE_ITEM, item);
            receiver.send(0, result);
        }
        if (getParentNavigationFragment() != null) {
            getParentNavigationFragment().popFragmentView();
        }
    }
}
