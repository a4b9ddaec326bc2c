/*
 * Feeds an expandable list with LX_Info_Main records, one group each, showing the WLM field of
 * their lstSubInfo entries two per row. The group row shows entries 0 and 1 and child c shows
 * entries 2c+2 and 2c+3, so each entry appears once. The adapter keeps its own list: resetData
 * replaces it with a list or a single record, addData appends, and each calls
 * notifyDataSetChanged. Row views are recycled with their holder stored as the view's plain tag.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Main;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Sub;

import java.util.ArrayList;
import java.util.List;

public class TjcgwlmxsAdapter extends BaseExpandableListAdapter{
	/**
	 * The caller's list object is not kept; its records are added to this one.
	 */
	private List<LX_Info_Main> list = new ArrayList<LX_Info_Main>();
	private Context context;


	public TjcgwlmxsAdapter(Context context) {
		super();
		this.context = context;
	}

	public void resetData(List<LX_Info_Main> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Shows exactly one record, replacing whatever was listed before.
	 */
	public void resetData(LX_Info_Main item){
		this.list.clear();
		this.list.add(item);
		notifyDataSetChanged();
	}

	public void addData(List<LX_Info_Main> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}



	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = View.inflate(context,
					R.layout.tjcg_item, null);
			holder.tv_wlm = (TextView) convertView.findViewById(R.id.tv_wlm);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}

		LX_Info_Main item = list.get(groupPosition);

		String wlm1 = "";
		String wlm2 = "";
		// An absent entry stays an empty string, so a record with fewer than two codes still fills
		// the row.
		if (item.lstSubInfo.size() > 0) {
			wlm1 = item.lstSubInfo.get(0).WLM;
		}
		if (item.lstSubInfo.size() > 1) {
			wlm2 = item.lstSubInfo.get(1).WLM;
		}
		holder.tv_wlm.setText("物流码："+ wlm1 + "　　" + wlm2);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = View.inflate(context,
					R.layout.tjcg_item2, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}


		String wlm1 = "";
		String wlm2 = "";
		// The bounds checks let the last child of an odd-sized list show one code. With 5 entries,
		// child 1 shows entry 4 only.
		if (childPosition*2+2 < list.get(groupPosition).lstSubInfo.size()) {
			wlm1 = list.get(groupPosition).lstSubInfo.get(childPosition*2+2).WLM;
		}
		if (childPosition*2+3 < list.get(groupPosition).lstSubInfo.size()) {
			wlm2 = list.get(groupPosition).lstSubInfo.get(childPosition*2+3).WLM;
		}
		holder.tv_name.setText("　　　　"+wlm1+"　　"+wlm2);

		return convertView;
	}

	@Override
	public LX_Info_Sub getChild(int groupPosition, int childPosition) {
		// Returns the first item of the pair shown in that child row.
		return list.get(groupPosition).lstSubInfo.get(childPosition*2+2);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Equals ceil((n-2)/2) for n of 2 or more, so 6 entries give 2+0=2. For n of 0 or 1 the
		// sum is -1, which is clamped to 0.
		int i = (list.get(groupPosition).lstSubInfo.size()-2)/2+(list.get(groupPosition).lstSubInfo.size()-2)%2;
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	@Override
	public LX_Info_Main getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay with a record across resetData or addData.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public static class GroupHolder {
		public TextView tv_wlm;
	}

	public static class ChildHolder{
		public TextView tv_name;
	}


}
