/*
 * Shows bank rows with icon and name and marks the row whose id equals the public id_bank field.
 * Rows are reused through a ViewHolder kept in the view tag, and each bind sets the mark afresh,
 * so changing id_bank moves it the next time the rows are drawn.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.view.CustomTextView;
import com.example.vo.SelectBrankVO;

import java.util.List;

/**
 * 选择开户银行：每行银行图标和名称，id_bank是当前选中的银行，那一行显示选中标记。
 */
public class SelectBrankAdapter extends BaseAdapter {
	private Context context;
	public List<SelectBrankVO> list;
	/**
	 * Public so the caller can change the selection; null marks no row.
	 */
	public String id_bank;
	private LayoutInflater flater;

	public SelectBrankAdapter(Context context, List<SelectBrankVO> list, String id) {
		this.context = context;
		this.list = list;
		this.id_bank = id;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.selectbrank_item_view, null);
			holder = new ViewHolder();
			holder.logoImage = (ImageView) convertView.findViewById(R.id.bankitem);
			holder.brankname = (CustomTextView) convertView.findViewById(R.id.brank_name);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectBrankVO vo = list.get(position);
		holder.brankname.setText(vo.getBank_name());
		MyImageLoader.instance().listLoaderImages(vo.getLogo(), holder.logoImage, 0);
		// The null check comes first, so no selection marks nothing; both branches set visibility
		// because a reused row may still show the mark.
		if (id_bank != null && id_bank.equals(vo.getId_bank())) {
			holder.select.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the mark's space, so the name does not shift between selected and
			// unselected rows.
			holder.select.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
		public CustomTextView brankname;
		public ImageView select;
	}
}
