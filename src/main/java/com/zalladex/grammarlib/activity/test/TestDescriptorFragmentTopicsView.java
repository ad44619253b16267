/*
 * Topics tab of the descriptor screen. It lists learning or test categories according to the
 * host's learn flag and scrolls to the category whose id came in the host's intent. A tap opens
 * LearnSelectActivity in learn mode; otherwise the category's paid code goes through
 * checkProductAndOpenCart, and TestSelectActivity opens only when that returns false. The
 * preselected id is read in onCreate, before onCreateView builds the list that uses it.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorFragmentTopicsView extends Fragment {

    private View view;
    private ListView listView;
    private List<QuestionSetCategory> listQuestionListCategory;
    private TestDescriptorTopicsAdapter adapter;
    /**
     * Read from the host activity's intent, not from the fragment arguments that the host also
     * sets.
     */
    private Integer preselectedCategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is absent, so this field is never null and a missing id
        // searches for category 0.
        preselectedCategoryId = getActivity().getIntent().getExtras().getInt(Constants.BUNDLE_CATEGORY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_topics, container, false);
        // Casting to TestDescriptorActivityWithTabs ties this fragment to that host, and the flag
        // is read again at each tap.
        if (((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn()) {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }
        buildView();
        return view;
    }

    private void buildView() {
        listView = view.findViewById(R.id.ListViewDescriptor);
        if (listQuestionListCategory != null) {
            Integer preselectedIndex = null;
            if (preselectedCategoryId != null) {
                // The first match wins. With category ids 2, 5, 8 and a wanted id of 8 the index
                // is 2; no match leaves it null and no row is preselected.
                for (int i = 0; i < listQuestionListCategory.size(); i++) {
                    QuestionSetCategory qsc = listQuestionListCategory.get(i);
                    if (qsc.getId() == preselectedCategoryId.intValue()) {
                        preselectedIndex = i;
                        break;
                    }
                }
            }
            adapter = new TestDescriptorTopicsAdapter(getActivity(), R.layout.activity_test_descriptor_item, listQuestionListCategory, preselectedIndex);
            adapter.setLearnMode(((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn());
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    QuestionSetCategory qsg = (QuestionSetCategory) listView.getAdapter().getItem(position);

                    if (((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn()) {
                        Intent intent = new Intent(getActivity().getBaseContext(), LearnSelectActivity.class);
                        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
                        ((BaseActivity) getActivity()).startActivityWithAnim(intent);
                    } else {
                        boolean bCheckedProd = ((BaseActivity) getActivity()).checkProductAndOpenCart(qsg.getPaidCode());
                        if (!bCheckedProd) {
                            Intent intent = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
                            intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
                            ((BaseActivity) getActivity()).startActivityWithAnim(intent);
                        }
                    }
                }
            });
            // setSelection scrolls the list so the preselected row is shown, in addition to the
            // adapter receiving the index.
            if (preselectedIndex != null) {
                listView.setSelection(preselectedIndex);
            }
        }
    }
}
