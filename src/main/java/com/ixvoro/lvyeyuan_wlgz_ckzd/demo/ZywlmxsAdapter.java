/*
 * Shows saved code records in an expandable list. Each group row renders one record's time, flow
 * direction, registrant and red quantity as HTML, plus the first two codes from its JSON code
 * list, with an arrow icon when there are more; child rows show the remaining codes two per row.
 * getChildrenCount, getChild and getChildView each reparse the same JSON, so group and child rows
 * stay in step with the current record. Deleting goes through onDellistener, and the caller
 * changes the data with resetData, addData or removeData, each of which refreshes the list.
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

import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.CodeModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.R;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ZywlmxsAdapter extends BaseExpandableListAdapter {

    /**
     * Owned by the adapter: resetData and addData copy the caller's elements in, so later changes
     * to the caller's list don't show until the next such call.
     */
    private List<CodeModel> list=new ArrayList<>();
    private Context context;
    private onDellistener dellistener;

    /**
     * The listener may be null, and the delete icon then does nothing.
     */
    public ZywlmxsAdapter(Context context, onDellistener onDellistener) {
        this.context = context;
        this.dellistener=onDellistener;
    }

    public void resetData(List<CodeModel> list){
        this.list.clear();
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing groups, so positions of earlier groups stay the same.
     */
    public void addData(List<CodeModel> list){
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * A position at or beyond the size is ignored, but the list is still told to refresh.
     */
    public void removeData(int position){
        if (list!=null && list.size()>position){
            list.remove(position);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Finds the record with equals and removes only its first match; an absent record changes
     * nothing.
     */
    public void removeData(CodeModel codeModel){
        if (list!=null){
            int index=list.indexOf(codeModel);
            if (index>=0){
                list.remove(index);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Recycled rows keep their GroupHolder under the tv_wd id key, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zhuye_item, null);
            holder = new GroupHolder();
            holder.tv_wd = (TextView) convertView.findViewById(R.id.tv_wd);
            holder.tv_wlm = (TextView) convertView.findViewById(R.id.tv_wlm);
            holder.img_del=(ImageView)convertView.findViewById(R.id.img_del);
            convertView.setTag(R.id.tv_wd, holder);
        } else {
            holder = (GroupHolder) convertView.getTag(R.id.tv_wd);
        }
        // Stores the group position under a second key so it doesn't overwrite the holder tag.
        convertView.setTag(R.layout.zhuye_item,groupPosition);
        final CodeModel item = list.get(groupPosition);
        String html = "时　间：" + item.getUpdateTime() + "<br/>流　向：" + item.getFName() + "<br/>登记人：" + item.getUserName() +"<br/>数　量：<font color=red>" + item.getCodeNumber()+"</font>";
        holder.tv_wd.setText(Html.fromHtml(html));
        // The code list is a JSON array of strings; entries 0 and 1 go in this row and the rest
        // become children.
        List<String> codes = GsonUtil.GsonToList(item.getCodeList(),String.class);
        String wlm1= "";
        if (codes.size()>0){
            wlm1=codes.get(0);
        }
        String wlm2= "";
        if (codes.size()>1){
            wlm2=codes.get(1);
        }
        holder.tv_wlm.setText("物流码：" + wlm1 + "　　" + wlm2);
        // More than two codes adds a 15dp arrow; setBounds is needed because setCompoundDrawables
        // draws nothing without bounds, and the else branch clears an arrow left on a recycled
        // row.
        if (codes.size()>2){
            Drawable moreDraw= context.getResources().getDrawable(R.drawable.wlmxx);
            moreDraw.setBounds(0, 0, CommonClass.dp2px(15), CommonClass.dp2px(15));
            holder.tv_wlm.setCompoundDrawables(null, null, moreDraw, null);
        }else {
            holder.tv_wlm.setCompoundDrawables(null, null, null, null);
        }

        // The listener is set anew on each bind so a recycled row reports its current item rather
        // than the one it showed before.
        holder.img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dellistener!=null){
                    dellistener.onlistener(item.getId(),item);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wlmxs_item2, null);
            holder = new ChildHolder();
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(R.id.tv_name, holder);
        } else {
            holder = (ChildHolder) convertView.getTag(R.id.tv_name);
        }
        // Uses the same position tag key as group rows.
        convertView.setTag(R.layout.zhuye_item,groupPosition);
        final CodeModel item = list.get(groupPosition);
        List<String> codes = GsonUtil.GsonToList(item.getCodeList(),String.class);
        // Each child row shows two codes, after the two shown in the group row
        String wlm1= "";
        int index=childPosition*2+2;
        if (index<codes.size()){
            wlm1=codes.get(index);
        }
        String wlm2= "";
        index=childPosition*2+3;
        if (index<codes.size()){
            wlm2=codes.get(index);
        }
        holder.tv_name.setText("　　　　" + wlm1 + "　　" + wlm2);
        return convertView;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        CodeModel item = list.get(groupPosition);
        List<String> codes = GsonUtil.GsonToList(item.getCodeList(),String.class);
        // Returns only the first code of the pair that child row shows.
        return codes.get(childPosition*2+2);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CodeModel item = list.get(groupPosition);
        List<String> codes = GsonUtil.GsonToList(item.getCodeList(),String.class);
        // Rounds the remaining codes up to pairs: 7 codes give al 5, so 5/2 + 1 = 3 children; 1
        // code gives -1 and 0 codes give -1 too, both clamped to 0.
        int al = codes.size()-2;
        int ishuyushu = al%2;
        int mei2 = al/2+ishuyushu;
        if (mei2<0){
            mei2=0;
        }
        return mei2;
    }

    @Override
    public CodeModel getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false; they shift when a
        // group is removed.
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
        public TextView tv_wd;
        public TextView tv_wlm;
        private ImageView img_del;
    }

    public static class ChildHolder {
        public TextView tv_name;
    }

    /**
     * Called from the delete icon with the record's id and the record; the adapter removes nothing
     * itself, so the receiver calls removeData to drop the row.
     */
    public interface onDellistener{
        void onlistener(long id, CodeModel codeModel);
    }
}
