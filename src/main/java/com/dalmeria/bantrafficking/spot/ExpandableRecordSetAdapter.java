/*
 * Binds a RecordSet to an ExpandableListView. Each record is a group, and the records in its
 * "items" set are that group's children. The constructor copies each group's "items" set into a
 * parallel mChildren set in the same index order, then attaches itself to the list view found by
 * id in the activity, so creating the adapter is enough to show the list. Rows are inflated from
 * the given layout ids and filled through the activity's applyRecordOnLayout. getGroup and
 * getChild return null and every id is 0, so data is reached only through the row views.
 */
package com.dalmeria.bantrafficking.spot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class ExpandableRecordSetAdapter extends BaseExpandableListAdapter {

    private final DalmeriaActivity mContext;
    private final int mGroupID;
    private final int mChildID;
    private final RecordSet mGroup;
    private final RecordSet mChildren;

    public ExpandableRecordSetAdapter(DalmeriaActivity context, RecordSet set, int groupLayoutID, int childLayoutID, int listViewID) {
        mGroup = set;
        mContext = context;
        mGroupID = groupLayoutID;
        mChildID = childLayoutID;
        mChildren = new RecordSet();
        // Entry i of mChildren holds group i's "items" set, and getChildrenCount and getChildView
        // rely on this matching order.
        for (int i = 0; i < mGroup.size(); i++) {
            mChildren.add(new Record("items", mGroup.get(i).getRecordSet("items")));
        }
        ExpandableListView listView = context.findViewById(listViewID);
        listView.setAdapter(this);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).getRecordSet("items").size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids cannot be stable because every group and child reports id 0.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView skips inflation but is always rebound to the record at the
            // current position on the next line.
            convertView = inflater.inflate(mGroupID, null);
        }
        mContext.applyRecordOnLayout(mGroup.get(groupPosition), convertView);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mChildID, null);
        }
        mContext.applyRecordOnLayout(mChildren.get(groupPosition).getRecordSet("items").get(childPosition), convertView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report that they are not selectable, so a tap on a child row does not select
        // it.
        return false;
    }
}
