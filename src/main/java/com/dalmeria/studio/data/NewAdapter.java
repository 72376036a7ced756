package com.dalmeria.studio.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Expandable list of string groups. Each childItems entry must be an ArrayList<String> holding that
 * group's children, in the same order as groupItem.
 */
public class NewAdapter extends BaseExpandableListAdapter
{

 public LayoutInflater inflater;
 public Activity activity;
 public ArrayList<Object> childItems = new ArrayList<Object>();
 public ArrayList<String> groupItem;
 public ArrayList<String> tempChild;
 public int clickableText;

 /**
  * checkID is the id of the TextView inside each child row.
  */
 public NewAdapter(ArrayList<String> grList, ArrayList<Object> childItem, int checkID)
 {
  groupItem = grList;
  childItems = childItem;
  clickableText = checkID;
 }

 public void setInflater(LayoutInflater inflater, Activity act)
 {
  this.inflater = inflater;
  activity = act;
 }

 @SuppressWarnings("unchecked")
 @Override
 public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
 {

  TextView text = null;
  tempChild = (ArrayList<String>) childItems.get(groupPosition);

  // A recycled row holds the clickableText view; a first row is that text view itself.
  if (convertView == null)
  {
   convertView = new TextView(activity);
   convertView.setId(clickableText);
  }
  text = convertView.findViewById(clickableText);
  text.setText(tempChild.get(childPosition));
  convertView.setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View v)
   {
    // The tapped row's own group, not the one rendered last
    Toast.makeText(activity, ((ArrayList<String>) childItems.get(groupPosition)).get(childPosition), Toast.LENGTH_SHORT).show();
   }

  });
  return convertView;
 }

 @SuppressWarnings("unchecked")
 @Override
 public int getChildrenCount(int groupPosition)
 {

  return ((ArrayList<String>) childItems.get(groupPosition)).size();
 }

 @Override
 public Object getGroup(int groupPosition)
 {

  return null;
 }

 @Override
 public int getGroupCount()
 {
  return groupItem.size();
 }

 @Override
 public void onGroupCollapsed(int groupPosition)
 {
  super.onGroupCollapsed(groupPosition);
 }

 @Override
 public void onGroupExpanded(int groupPosition)
 {
  super.onGroupExpanded(groupPosition);
 }

 @Override
 public long getGroupId(int groupPosition)
 {
  return 0;
 }

 @Override
 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
 {
  CheckedTextView ctv = null;
  // convertView must itself be a CheckedTextView, made here for a first row. Its check mark
  // mirrors whether the group is expanded.
  ctv = convertView != null ? (CheckedTextView) convertView : new CheckedTextView(activity);
  ctv.setText(groupItem.get(groupPosition));
  ctv.setChecked(isExpanded);
  return ctv;
 }

 @Override
 public boolean hasStableIds()
 {
  return false;
 }

 @Override
 public boolean isChildSelectable(int groupPosition, int childPosition)
 {
  return false;
 }

 @Override
 public Object getChild(int groupPosition, int childPosition)
 {
  return null;
 }

 @Override
 public long getChildId(int groupPosition, int childPosition)
 {
  return 0;
 }
}
