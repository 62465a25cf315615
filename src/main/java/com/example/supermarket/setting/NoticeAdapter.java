/*
 * Turns a list of NoticeVO items into rows of the newnotice_item layout, showing each notice's
 * content and creation time. NoticeActivity assigns the public list field directly and then calls
 * notifyDataSetChanged, so every call here reads whatever list is current.
 */
package com.example.supermarket.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.view.CustomTextView;
import com.example.vo.NoticeVO;

import java.util.List;

/**
 * 通知列表
 *
 */
public class NoticeAdapter extends BaseAdapter{

	private LayoutInflater flater;
	/**
	 * Public so NoticeActivity can swap it; it must not be null, since getCount reads its size.
	 */
	public List<NoticeVO>list;
	Context mContext;
	SpUtil sp;
	public NoticeAdapter(Context context,List<NoticeVO>list) {
		mContext = context;
		flater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are put in front.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; the holder keeps its two text
		// views in the view's tag so reuse skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.newnotice_item, null);
			holder.notice_conent=(CustomTextView)convertView.findViewById(R.id.notice_showcontent);
			holder.notice_time=(CustomTextView)convertView.findViewById(R.id.notice_sendtime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeVO noticevo=list.get(position);
		// Time and content are set only when non-null and non-empty; the title is never shown.
		if(noticevo.getCreate_time()!=null&&!noticevo.getCreate_time().equals("")){
			holder.notice_time.setText(noticevo.getCreate_time());
		}
		if(noticevo.getContent()!=null&&!noticevo.getContent().equals("")){
			holder.notice_conent.setText(noticevo.getContent());
		}
		return convertView;
	}
	
	class ViewHolder{
		public CustomTextView  notice_conent;
		public CustomTextView  notice_time;
	}
}
