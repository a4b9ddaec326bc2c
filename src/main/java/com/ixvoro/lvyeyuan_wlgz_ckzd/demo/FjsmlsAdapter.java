/*
 * Feeds an expandable list with prize-retailer records, one group per record and one child row for
 * each further pair of entries in its lstSub list. resetData replaces the adapter's own list and
 * addData appends to it, and both call notifyDataSetChanged so the list redraws. A group row shows
 * the record's fields and its first two lstSub entries, and child c shows entries 2c+2 and 2c+3,
 * so each entry appears once across the group and its children. Row views are recycled through
 * holders stored as view tags.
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
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.PrizeRetailerMain;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class FjsmlsAdapter extends BaseExpandableListAdapter{

	/**
	 * The caller's list object is not kept; its records are added to this one, so later changes to
	 * that list reach the adapter only through the next resetData or addData.
	 */
	private List<PrizeRetailerMain> list = new ArrayList<PrizeRetailerMain>();
	private Context context;


	public FjsmlsAdapter(Context context) {
		super();
		this.context = context;
	}

	public void resetData(List<PrizeRetailerMain> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void addData(List<PrizeRetailerMain> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = View.inflate(context,
					R.layout.fjsm_ls_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_wlm = (TextView) convertView.findViewById(R.id.tv_wlm);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			// The holder is stored under a resource-id key, as setTag(int, Object) requires, and
			// is read back with the same key when the view is recycled.
			convertView.setTag(R.id.tv_name,holder);
		}else{
			holder = (GroupHolder) convertView.getTag(R.id.tv_name);
		}

		// The group position goes under a second key so that it does not overwrite the holder.
		convertView.setTag(R.layout.wlmxs_item1, groupPosition);

		final PrizeRetailerMain item = list.get(groupPosition);
		// Html.fromHtml turns each <br/> into a line break, giving five lines with the prize count
		// in red.
		holder.tv_name.setText(Html.fromHtml("公司名称："+item.AccountName
				+"<br/>网点名称："+item.WangDianName
				+"<br/>零售商姓名："+ item.RetailerName 
				+"<br/>奖品数量：<font color=red>"+ item.PrizeCount +"</font>"
				+"<br/>时　间："+ item.AddTime
				));
		
		String wlm1 = "";
		String wlm2 = "";
		// A missing entry leaves an empty string, so a record with one entry shows only that
		// entry.
		if (item.lstSub.size() > 0) {
			wlm1 = item.lstSub.get(0);
		}
		if (item.lstSub.size() > 1) {
			wlm2 = item.lstSub.get(1);
		}
		holder.tv_wlm.setText("条形码："+ wlm1 + "　　" + wlm2);
		// More than two entries means at least one child row, and the 15dp icon on the right marks
		// that; the else branch clears an icon a recycled view may still carry from another group.
		if (item.lstSub.size() > 2) {
			Drawable top = context.getResources().getDrawable(R.drawable.wlmxx);//图片
			top.setBounds(0, 0, CommonClass.dp2px(15), CommonClass.dp2px(15));
			holder.tv_wlm.setCompoundDrawables(null, null, top, null);
		}else{
			holder.tv_wlm.setCompoundDrawables(null, null, null, null);
		}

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
		// Child c reads the pair at 2c+2 and 2c+3. For example, with 5 entries child 1 shows entry
		// 4 and leaves the second slot empty.
		if (childPosition*2+2 < list.get(groupPosition).lstSub.size()) {
			wlm1 = list.get(groupPosition).lstSub.get(childPosition*2+2);
		}
		if (childPosition*2+3 < list.get(groupPosition).lstSub.size()) {
			wlm2 = list.get(groupPosition).lstSub.get(childPosition*2+3);
		}
		holder.tv_name.setText("　　　　"+wlm1+"　　"+wlm2);

		return convertView;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Returns only the first entry of the pair shown in that child row.
		return list.get(groupPosition).lstSub.get(childPosition*2+2);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds (n-2)/2 up, so 5 entries give 1+1=2 children. Java division truncates, so n=0
		// gives -1+0 and n=1 gives 0+(-1); the clamp turns both into 0.
		int i = (list.get(groupPosition).lstSub.size()-2)/2+(list.get(groupPosition).lstSub.size()-2)%2;
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	@Override
	public PrizeRetailerMain getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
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
	public static class GroupHolder {
		public TextView tv_name;
		private ImageView img_del;
		public TextView tv_wlm;
	}
	
	public static class ChildHolder{
		public TextView tv_name;
	}
	
	public interface onDellistener{
		void onlistener(String number);
	}

}
