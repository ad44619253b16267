/*
 * Binds rows of a search-result cursor to search_item views showing a category, its description
 * and a question set, with buttons that open the theory or the tests for that set. newView only
 * inflates. bindView reads every column by name on each bind and re-attaches the click listeners,
 * so a recycled view carries the current row's category id and set code. Both open methods look up
 * the QuestionSetGroup by category id and start an activity with it and the set code, flagged to
 * leave no history entry. A cart icon marks paid sets when the adapter was built without full
 * access.
 */
package com.zalladex.grammarlib.activity.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetGroup;

/**
 * Input parameter is a cursor with data to
 * display. The parent class handles everything
 * except the view creation and data binding.
 * <p/>
 * Data that is bound to the views is read from
 * the cursor.
 * <p/>
 * Note: The query that generates the cursor must
 * return an _id column.
 */
public class SearchCursorAdapter extends CursorAdapter {
    /**
     * When true, no row shows the cart icon, whatever its IsPaid value.
     */
    private boolean mHasFull = false;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private int bgColorGrey;
    private int bgColorWhite;

    public SearchCursorAdapter(Context context, Cursor cursor, boolean full) {
        // The false argument turns off automatic requery, so the cursor is not reloaded when its
        // data changes.
        super(context, cursor, false);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHasFull = full;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list itself adds the row to parent.
        return mLayoutInflater.inflate(R.layout.search_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // query must supply all seven named columns.
        final Integer categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryId"));
        final String category = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
        final String category_description = cursor.getString(cursor.getColumnIndexOrThrow("CategoryDescr"));
        final String questionSetCode = cursor.getString(cursor.getColumnIndexOrThrow("QuestionSetCode"));
        final String questionSet = cursor.getString(cursor.getColumnIndexOrThrow("QuestionSet"));
        // Flags are stored as integers, and any value above zero counts as true.
        final boolean hasLearn = cursor.getInt(cursor.getColumnIndexOrThrow("HasLearn")) > 0;
        final boolean isPaid = cursor.getInt(cursor.getColumnIndexOrThrow("IsPaid")) > 0;

        TextView tvLevel1 = view.findViewById(R.id.TextViewLevel1);
        tvLevel1.setTypeface(AppLib.typefaceNormal);
        tvLevel1.setText(category);

        TextView tvLevel2 = view.findViewById(R.id.TextViewLevel2);
        tvLevel2.setTypeface(AppLib.typefaceLite);
        tvLevel2.setText(Helper.fromHtml(category_description));

        TextView tvLevel3 = view.findViewById(R.id.TextViewLevel3);
        tvLevel3.setTypeface(AppLib.typefaceBold);
        tvLevel3.setText(questionSet);

        final Button btnLearn = view.findViewById(R.id.ButtonOpenTheory);
        btnLearn.setTypeface(AppLib.typefaceBold);
        // On a recycled view an older listener may remain when hasLearn is false, but the button
        // is then hidden, so it cannot be clicked.
        if (hasLearn) {
            btnLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTheory(categoryId, questionSetCode);
                }
            });
            btnLearn.setVisibility(View.VISIBLE);
        } else {
            btnLearn.setVisibility(View.GONE);
        }

        final Button btnTest = view.findViewById(R.id.ButtonOpenTest);
        btnTest.setTypeface(AppLib.typefaceBold);
        // The test button gets a listener on every bind, with no visibility change.
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTests(categoryId, questionSetCode);
            }
        });

        final ImageView imgCart = view.findViewById(R.id.ImgCart);
        // For example, with isPaid true and mHasFull false the cart shows; with mHasFull true it
        // stays hidden even for paid sets.
        if (isPaid == true && mHasFull == false) {
            imgCart.setVisibility(View.VISIBLE);
        } else {
            imgCart.setVisibility(View.GONE);
        }

        // Tapping anywhere on the row does the same as the test button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTests(categoryId, questionSetCode);
            }
        });
    }

    /**
     * Passes 0 as the second lookup argument and puts the found group and the set code into the
     * intent extras for TestSelectActivity.
     */
    private void openTests(Integer categoryId, String code) {
        Intent intent = new Intent(mContext, TestSelectActivity.class);
        QuestionSetGroup qsg = ContentLoader.getQuestionSetGroupById(categoryId, 0);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
        intent.putExtra(Constants.BUNDLE_QUESTION_SET_CODE, code);
        // With NO_HISTORY the started activity is dropped from the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

    /**
     * Same steps as openTests, with LearnSelectActivity as the target.
     */
    private void openTheory(Integer categoryId, String code) {
        Intent intent = new Intent(mContext, LearnSelectActivity.class);
        QuestionSetGroup questionSetGroup = ContentLoader.getQuestionSetGroupById(categoryId, 0);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, questionSetGroup);
        intent.putExtra(Constants.BUNDLE_QUESTION_SET_CODE, code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

}
