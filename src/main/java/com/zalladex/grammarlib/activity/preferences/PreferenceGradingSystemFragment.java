/*
 * Lets the user page through grading systems by swiping and save the one shown. The systems are
 * copied from GradeManager's map into a list, and gradingSystemIdx points into that list. Swipes
 * move the index with wrap-around, and buildView shows the selected system's name. The Set button
 * goes through the positive-button path, so onDialogClosed stores the id at the same index and
 * then invalidates GradeManager.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.RelativeLayoutTouchListener;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGradingSystemFragment extends PreferenceDialogFragmentCompat {

    TextView systemName;

    /**
     * Always starts at the first system, not at the one currently stored in preferences.
     */
    private int gradingSystemIdx = 0;
    /**
     * Copied once when the fragment is constructed; the order follows the iteration order of the
     * map's values.
     */
    private List<GradingSystem> gradingSystemsOrdered = new ArrayList<GradingSystem>(GradeManager.getGradingSystems().values());

    public static PreferenceGradingSystemFragment newInstance(String key) {
        final PreferenceGradingSystemFragment
                fragment = new PreferenceGradingSystemFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        systemName = view.findViewById(R.id.TextSystemName);
        systemName.setTypeface(AppLib.typefaceBold);

        Button bSetGrading = view.findViewById(R.id.ButtonSetGrading);
        bSetGrading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set acts as the positive button, so onDialogClosed stores the shown system.
                PreferenceGradingSystemFragment.this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                // onClick only records which button was pressed; the store happens when this
                // dismiss leads to onDialogClosed(true), so onClick must come first.
                dismiss();
            }
        });


        RelativeLayout contInfo = view.findViewById(R.id.ContInfo);
        // A right-to-left swipe moves to the next system and a left-to-right swipe to the previous
        // one; vertical swipes do nothing.
        contInfo.setOnTouchListener(new RelativeLayoutTouchListener(new RelativeLayoutTouchListener.OnSwipeListener() {
            @Override
            public void onTopToBottom() {
            }

            @Override
            public void onRightToLeft() {
                setNextGradingSystemIdx(1);
                buildView();
            }

            @Override
            public void onLeftToRight() {
                setNextGradingSystemIdx(-1);
                buildView();
            }

            @Override
            public void onBottomToTop() {
            }
        }));

        buildView();

    }

    private void buildView() {
        GradingSystem gradingSystem = gradingSystemsOrdered.get(gradingSystemIdx);
        systemName.setText(gradingSystem.getResName());
    }

    private void setNextGradingSystemIdx(int inc) {
        // Wraps at both ends: with 3 systems, index 2 + 1 becomes 0 and index 0 - 1 becomes 2.
        // This needs at least one system, since buildView reads the index.
        gradingSystemIdx += inc;
        if(gradingSystemIdx >= gradingSystemsOrdered.size()) {
            gradingSystemIdx = 0;
        } else if (gradingSystemIdx < 0) {
            gradingSystemIdx = gradingSystemsOrdered.size() - 1;
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Closing the dialog any way other than Set leaves the stored grading system unchanged.
        if (positiveResult) {
            // The map's keys are the system ids, in the same order as gradingSystemsOrdered.
            PrefManager.getInstance().setGradingSystem(new ArrayList<Integer>(GradeManager.getGradingSystems().keySet()).get(gradingSystemIdx));
            GradeManager.invalidate();
        }
    }

}
