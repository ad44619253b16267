package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Question sets of the first wizard step, grouped by category (group type 0) or by class (group
 * type 1). Each set is ticked by its check box; a locked set has no check box to tick and its row
 * click is left to the list (which opens the cart). A set is selected by its code, so a set listed
 * in several classes is ticked in all of them and counted once.
 */
public class TestPlanQuestionSetAdapter extends BaseExpandableListAdapter {

    private FragmentActivity context;
    private List<QuestionSetGroup> groups;
    private Map<Integer, List<QuestionSet>> groupItems;
    private int groupType;
    /**
     * Selection is keyed by set code, not by position. It survives view recycling and covers every
     * group a set appears in.
     */
    private Set<String> selectedCodes = new HashSet<>();

    public TestPlanQuestionSetAdapter(FragmentActivity context, List<QuestionSetGroup> groups, Map<Integer, List<QuestionSet>> groupItems, int groupType) {
        this.context = context;
        this.groups = groups;
        this.groupItems = groupItems;
        this.groupType = groupType;
    }

    /**
     * The ticked sets, each once, in the order they are listed.
     */
    public List<QuestionSet> getSelectedQuestionSets() {
        // Walks groups and children in display order. The added set keeps each code once: a set
        // ticked under two classes is returned once, at its first position.
        List<QuestionSet> list = new ArrayList<>();
        Set<String> added = new HashSet<>();
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                QuestionSet qs = getChild(i, j);
                if (selectedCodes.contains(qs.getCode()) && added.add(qs.getCode()))
                    list.add(qs);
            }
        }
        return list;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the map counts as having 0 children.
        List<QuestionSet> items = groupItems.get(groups.get(groupPosition).getId());
        return items == null ? 0 : items.size();
    }

    @Override
    public QuestionSetGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public QuestionSet getChild(int groupPosition, int childPosition) {
        // Valid only for positions below getChildrenCount, since a group without a list has none.
        return groupItems.get(groups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds() returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_testplan_create_wizard_step1_group, null);
        }
        QuestionSetGroup group = getGroup(groupPosition);
        TextView tName = convertView.findViewById(R.id.TextViewGroupName);
        tName.setTypeface(AppLib.typefaceBold);
        tName.setText(group.getName());
        // Classes are named by level only, so their description is shown with them.
        TextView tDesc = convertView.findViewById(R.id.TextViewGroupDesc);
        tDesc.setTypeface(AppLib.typefaceLite);
        tDesc.setText(group.getDescription());
        // The description shows only when grouping by class (type 1) and a description exists. It
        // is hidden in category grouping.
        tDesc.setVisibility(groupType == 1 && group.getDescription() != null ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_testplan_create_wizard_step1_item, null);
        }
        final QuestionSet qs = getChild(groupPosition, childPosition);
        CheckBox chck = convertView.findViewById(R.id.CheckBoxQuestionSet);
        chck.setTypeface(AppLib.typefaceLite);
        chck.setText(qs.getName());
        // The box state is set before any listener is attached, and the listener is a click
        // listener. A recycled row therefore never changes the selection.
        chck.setChecked(selectedCodes.contains(qs.getCode()));

        // Same rule as the other lists: an empty paid code means the set is free.
        boolean productOk = AppLib.isTemporarilyUnlocked
                || qs.getPaidCode() == null || qs.getPaidCode().equals("")
                || ProdManager.hasProduct(qs.getPaidCode())
                || ProdManager.hasFullProduct();
        ImageView iCart = convertView.findViewById(R.id.ImgCart);
        iCart.setVisibility(productOk ? View.GONE : View.VISIBLE);
        chck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked())
                    selectedCodes.add(qs.getCode());
                else
                    selectedCodes.remove(qs.getCode());
                // Refreshes the whole list so the same set under other groups shows the new state
                // too.
                notifyDataSetChanged();
            }
        });
        // Set after the listener, which makes the box clickable: a locked box leaves the tap to the row.
        chck.setEnabled(productOk);
        chck.setClickable(productOk);
        // A focusable box inside a list row would take the row's clicks. Without focus, taps on a
        // locked row reach the list.
        chck.setFocusable(false);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows must be selectable, or the list's child click, which opens the cart for locked
        // sets, would never fire.
        return true;
    }
}
