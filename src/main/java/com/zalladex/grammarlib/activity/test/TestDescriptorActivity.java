/*
 * Lists question-set categories, for learning or for tests depending on a boolean extra, and
 * scrolls to the category whose id came in the intent. Tapping a row opens LearnSelectActivity in
 * learn mode. In test mode the category's paid code goes through checkProductAndOpenCart first,
 * and TestSelectActivity opens only when that returns false. The chosen list, the learn flag and
 * the adapter are shared by onCreate, buildView and the row listener.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TestDescriptorTopicsAdapter adapter;
    private long mLastClickTime = 0;
    /**
     * Set once from the intent in onCreate and read both by the adapter and by each row click.
     */
    private boolean isPickedLearn = false;
    private List<QuestionSetCategory> listQuestionListCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_test_descriptor);
        Bundle extras = getIntent().getExtras();
        isPickedLearn = extras.getBoolean(Constants.BUNDLE_PICKED_OPTION);
        // getInt returns 0 when the key is missing, so this boxed value is never null and an
        // absent id makes the search look for category id 0.
        Integer filterCategoryId = extras.getInt(Constants.BUNDLE_CATEGORY_ID);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        if (isPickedLearn){
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }
        buildView(filterCategoryId);
        initInapp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildView(Integer filterCategoryId) {
        listView = findViewById(R.id.ListViewDescriptor);
        // A null list leaves the ListView without an adapter, so the screen shows no rows.
        if (listQuestionListCategory != null) {
            Integer preselectedIndex = null;
            if (filterCategoryId != null) {
                // Linear search for the first category with the wanted id. For ids 3, 7, 9 and a
                // wanted id of 7 the index is 1; with no match it stays null and nothing is
                // preselected.
                for (int i = 0; i < listQuestionListCategory.size(); i++) {
                    QuestionSetCategory qsc = listQuestionListCategory.get(i);
                    if (qsc.getId() == filterCategoryId.intValue()) {
                        preselectedIndex = i;
                        break;
                    }
                }
            }
            adapter = new TestDescriptorTopicsAdapter(this, R.layout.activity_test_descriptor_item, listQuestionListCategory, preselectedIndex);
            adapter.setLearnMode(isPickedLearn);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    QuestionSetCategory qsg = (QuestionSetCategory) listView.getAdapter().getItem(position);
                    if (isPickedLearn) {
                        Intent intent = new Intent(getBaseContext(), LearnSelectActivity.class);
                        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
                        startActivityWithAnim(intent);
                    } else {
                        boolean bCheckedProd = checkProductAndOpenCart(qsg.getPaidCode());
                        if (!bCheckedProd) {
                            Intent intent = new Intent(getBaseContext(), TestSelectActivity.class);
                            intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
                            startActivityWithAnim(intent);
                        }
                    }
                }
            });
            if (preselectedIndex != null) {
                listView.setSelection(preselectedIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks under 500 ms after the last accepted one are dropped, and an accepted click only
        // records its time.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
    }
}
