/*
 * Lists the question records of one past test: the test id from the intent extras goes to
 * UserTestQuestionDAO, and the loaded list is bound to ResultsDetailAdapter in a list that ignores
 * clicks.
 */
package com.zalladex.grammarlib.activity.results;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.List;

public class ResultsDetailActivity extends BaseActivity implements View.OnClickListener {
    private ResultsDetailAdapter adapter;
    private ListView listView;
    protected List<UserTestQuestion> list;
    // prevent click jam (single click could result in multiple click events)
    private long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_results_detail);

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is missing, so that id is then loaded.
        int testId = bundle.getInt(Constants.BUNDLE_TEST_ID);

        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        loadData(testId);
        buildView();
    }

    private void buildView() {
        listView = findViewById(R.id.ListViewResults);

        // When the DAO returns null, no adapter is set and the list stays empty.
        if (list != null) {
            adapter = new ResultsDetailAdapter(this, R.layout.activity_results_detail_item, list);
            listView.setAdapter(adapter);
            listView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // prevent multiple click events on single click
        if(SystemClock.elapsedRealtime() - mLastClickTime < 500L){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    protected void loadData(int testId) {
        list = new UserTestQuestionDAO().loadAll(testId);
    }
}
