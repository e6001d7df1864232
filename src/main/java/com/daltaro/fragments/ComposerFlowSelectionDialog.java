/*
 * A dialog that lists five ways to add content to a composer and reports the chosen flow to a
 * target fragment. Labels are built when the dialog attaches, the adapter is built once the
 * activity exists, and a tap sends a flow-type string under `FLOW_BUNDLE_PARAM` on the host
 * activity's intent. The result goes through the target fragment's `onActivityResult` with
 * RESULT_OK. Callers must set a target fragment before showing it. Closing the dialog without a
 * tap sends nothing.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.creator.wassabiproductions.R;

import java.util.ArrayList;
import java.util.List;

public class ComposerFlowSelectionDialog extends DialogFragment {
    /**
     * Visible labels; kept index-for-index with `onItemClickFlowType`.
     */
    List<String> listItems;
    ListView mListView;
    /**
     * Flow-type strings sent back on click; entry i belongs to label i.
     */
    List<String> onItemClickFlowType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_composer_flow_selector, container, false);
        mListView = (ListView) view.findViewById(R.id.composer_flow_selector_lv);
        // Must be requested before `DialogFragment` puts the content into the dialog window, which
        // happens after `onCreateView`.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here because `getString` needs an attached context, and the lists must exist
        // before `onActivityCreated` hands them to the adapter.
        setComposerItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_list_item_1,
                listItems
        );

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new ListItemClickListener());
    }

    /**
     * Each `add` pair must stay together and in order; an entry added to only one list shifts
     * every later row onto the wrong flow. For example, tapping the fourth row (position 3) sends
     * "FLOW_TYPE_GIPHY".
     */
    private void setComposerItems() {
        listItems = new ArrayList<>();
        onItemClickFlowType = new ArrayList<>();

        listItems.add(getString(R.string.composer_action_take_picture));
        onItemClickFlowType.add("FLOW_TYPE_IMAGE");

        listItems.add(getString(R.string.composer_action_record_video));
        onItemClickFlowType.add("FLOW_TYPE_VIDEO");

        listItems.add(getString(R.string.composer_action_create_from_library));
        onItemClickFlowType.add("FLOW_TYPE_ALBUM");

        listItems.add(getString(R.string.composer_action_add_gif_from_tray));
        onItemClickFlowType.add("FLOW_TYPE_GIPHY");

        listItems.add(getString(R.string.composer_action_add_stickers_from_tray));
        onItemClickFlowType.add("FLOW_TYPE_STICKER");
    }

    private void setResult(String flowType) {
        Intent intent = getActivity().getIntent();
        intent.putExtra("FLOW_BUNDLE_PARAM", flowType);
        // Always RESULT_OK, because this is only reached from a row click.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setResult(onItemClickFlowType.get(position));
            ComposerFlowSelectionDialog.this.dismiss();
        }
    }
}
