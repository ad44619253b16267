/*
 * Shows the list of test classes from ContentLoader in one tab of the descriptor screen, under a
 * description heading. Tapping a class loads its question sets and opens TestSelectActivity with
 * that class, using the host BaseActivity's animated start.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.TestClass;

import java.util.List;

public class TestDescriptorFragmentClassesView extends Fragment {

    private View view;
    private ListView listView;
    private TextView tClassesDescription;

    private TestDescriptorClassesAdapter adapter;
    private List<TestClass> listTestClasses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_classes, container, false);
        // The list is fetched again on every onCreateView, so each time the tab's view is
        // recreated it gets a new adapter.
        listTestClasses = ContentLoader.getTestClass();
        buildView();
        return view;
    }

    private void buildView() {
        tClassesDescription = view.findViewById(R.id.TextViewClassesDescription);
        tClassesDescription.setTypeface(AppLib.typefaceLiteItalic);
        listView = view.findViewById(R.id.ListViewDescriptor);
        // With a null list no adapter is set and the list stays empty, but the description text is
        // styled either way.
        if (listTestClasses != null) {
            adapter = new TestDescriptorClassesAdapter(getActivity(), R.layout.activity_test_descriptor_item, listTestClasses);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    TestClass item = (TestClass) listView.getAdapter().getItem(position);
                    // The question sets are loaded on the item before it is put into the intent,
                    // and the host must be a BaseActivity for the cast that starts the next
                    // screen.
                    item.loadQuestionSetsFromCodes();
                    Intent intent = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
                    intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, item);
                    ((BaseActivity) getActivity()).startActivityWithAnim(intent);
                }
            });
        }
    }
}
