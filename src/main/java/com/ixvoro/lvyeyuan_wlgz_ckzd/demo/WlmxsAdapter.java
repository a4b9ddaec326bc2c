/*
 * Feeds an expandable list with LX_Info records, where each group row shows a five-line summary
 * and the first two WLM codes of its lstSub list, and child rows show the remaining codes in
 * pairs. The adapter copies records into its own list through resetData or addData, and each call
 * runs notifyDataSetChanged. A group row can carry a delete icon whose visibility depends on the
 * record's age and on whether an onDellistener was given; tapping the icon hands the record's
 * LX_No to that listener. Row views are recycled with holders kept under a resource-id tag.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class WlmxsAdapter extends BaseExpandableListAdapter{

	/**
	 * Records are copied in from the caller's lists, and the list object itself is not kept.
	 */
	private List<LX_Info> list = new ArrayList<LX_Info>();
	private Context context;


	public WlmxsAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * With this constructor, each group row of a record up to 30 days old shows a delete icon that
	 * reports the record's LX_No.
	 */
	public WlmxsAdapter(Context context,onDellistener dellistener) {
		super();
		this.context = context;
		this.dellistener = dellistener;
	}

	public void resetData(List<LX_Info> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void addData(List<LX_Info> list){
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
					R.layout.wlmxs_item1, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_wlm = (TextView) convertView.findViewById(R.id.tv_wlm);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			// The holder and the group position use separate resource-id keys so that neither
			// overwrites the other.
			convertView.setTag(R.id.tv_name,holder);
		}else{
			holder = (GroupHolder) convertView.getTag(R.id.tv_name);
		}

		convertView.setTag(R.layout.wlmxs_item1, groupPosition);

		final LX_Info item = list.get(groupPosition);
		// Html.fromHtml breaks the summary at each <br/> and shows the count in red.
		holder.tv_name.setText(Html.fromHtml("编　号："+item.LX_No
				+"<br/>流　向："+item.LX_Target 
				+"<br/>件　数：<font color=red>"+ item.LX_Number +"</font>"
				+"<br/>时　间："+ item.LX_ScanTime
				+"<br/>登记人："+ item.LX_ScanUserName));
		
		String wlm1 = "";
		String wlm2 = "";
		if (item.lstSub.size() > 0) {
			wlm1 = item.lstSub.get(0).WLM;
		}
		if (item.lstSub.size() > 1) {
			wlm2 = item.lstSub.get(1).WLM;
		}
		holder.tv_wlm.setText("物流码："+ wlm1 + "　　" + wlm2);
		// More than two codes means at least one child row, and the 15dp icon on the right marks
		// that; the else branch clears an icon left on a recycled view.
		if (item.lstSub.size() > 2) {
			Drawable top = context.getResources().getDrawable(R.drawable.wlmxx);//图片
			top.setBounds(0, 0, CommonClass.dp2px(15), CommonClass.dp2px(15));
			holder.tv_wlm.setCompoundDrawables(null, null, top, null);
		}else{
			holder.tv_wlm.setCompoundDrawables(null, null, null, null);
		}
		
		
		// Records more than 30 days old (getDaysBetween gives minutes) show no delete icon.
		if (CommonClass.getDaysBetween(item.LX_ScanTime, CommonClass.getTime()) > 30 * 24 * 60) {
			// For example, 44640 minutes (31 days) is over the 43200 limit and hides the icon,
			// while 43200 or less shows it.
			holder.img_del.setVisibility(View.GONE);
		}else{
			holder.img_del.setVisibility(View.VISIBLE);
		}

		// Without a delete listener the icon stays hidden, whatever the record's age.
		if (dellistener == null) {
			holder.img_del.setVisibility(View.GONE);
		}
		// A new listener is set on each bind and captures the record bound now, so a recycled row
		// reports its current LX_No and not that of an earlier record.
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dellistener != null) {
					dellistener.onlistener(item.LX_No);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();  
			convertView = View.inflate(context,
					R.layout.wlmxs_item2, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(R.id.tv_name,holder);
		}else{
			holder = (ChildHolder) convertView.getTag(R.id.tv_name);
		}

		convertView.setTag(R.layout.wlmxs_item1, groupPosition);

		String wlm1 = "";
		String wlm2 = "";
		// Child c shows codes 2c+2 and 2c+3, and the checks leave the second slot empty when the
		// count is odd. For example, child 1 of 5 codes shows code 4 alone.
		if (childPosition*2+2 < list.get(groupPosition).lstSub.size()) {
			wlm1 = list.get(groupPosition).lstSub.get(childPosition*2+2).WLM;
		}
		if (childPosition*2+3 < list.get(groupPosition).lstSub.size()) {
			wlm2 = list.get(groupPosition).lstSub.get(childPosition*2+3).WLM;
		}
		holder.tv_name.setText("　　　　"+wlm1+"　　"+wlm2);

		return convertView;
	}

	@Override
	public LX_Info_Sub getChild(int groupPosition, int childPosition) {
		// Returns the first of the child's two codes.
		return list.get(groupPosition).lstSub.get(childPosition*2+2);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds (n-2)/2 up. 0 or 1 codes give -1, which is clamped to 0, and 2 codes give 0
		// because both sit in the group row.
		int i = (list.get(groupPosition).lstSub.size()-2)/2+(list.get(groupPosition).lstSub.size()-2)%2;
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	@Override
	public LX_Info getGroup(int groupPosition) {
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
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Null when the one-argument constructor is used, and getGroupView then hides the delete icon.
	 */
	private onDellistener dellistener;
	public static class GroupHolder {
		public TextView tv_name;
		private ImageView img_del;
		public TextView tv_wlm;
	}
	
	public static class ChildHolder{
		public TextView tv_name;
	}
	
	public interface onDellistener{
		/**
		 * Receives the LX_No of the record whose delete icon was tapped.
		 */
		void onlistener(String number);
	}

}
