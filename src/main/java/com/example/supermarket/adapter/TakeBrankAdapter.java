/*
 * Lists TakeBrankVO records, each showing a name, a creation time and an amount. The amount is
 * written only when the record's type is non-empty, in one color for type "1" and another for any
 * other type. Null or empty names and times leave the recycled row's old text in place.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.supermarket.R;
import com.example.view.CustomTextView;
import com.example.vo.TakeBrankVO;

import java.util.List;

public class TakeBrankAdapter extends BaseAdapter {
	private Context		context;
	public List<TakeBrankVO>	list;
	private LayoutInflater flater;
	
	public TakeBrankAdapter(Context context, List<TakeBrankVO> list) {
		this.context = context;
		this.list = list;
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
		// A holder is allocated on every call, but on the recycled path it is replaced by the one
		// stored in the view's tag and thrown away.
		ViewHolder holder = new ViewHolder();
        if (convertView == null) {
        	convertView = flater.inflate(R.layout.takemoney_item_view, null);
			holder.create_time = (CustomTextView) convertView.findViewById(R.id.take_day);
			holder.brankname = (CustomTextView) convertView.findViewById(R.id.takeitem);
			holder.amount = (CustomTextView) convertView.findViewById(R.id.take_amount);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
        	TakeBrankVO vos = list.get(position);
        	// Null or empty values skip setText, so a recycled row keeps the text of the item it
        	// showed before.
        	if (vos.getName() != null && !vos.getName().equals("")) {
				holder.brankname.setText(vos.getName());
			} 
        	if (vos.getCreate_time()!= null && !vos.getCreate_time().equals("")) {
        		holder.create_time.setText(vos.getCreate_time());
			}
        	// The amount depends on type, not on itself: a record with an empty type leaves the
        	// amount view unchanged even if it has an amount, and a non-empty type writes whatever
        	// getAmount returns.
        	if (vos.getType() != null && !vos.getType().equals("")) {
        		holder.amount.setText(vos.getAmount());
        		if(vos.getType().equals("1")){
        			holder.amount.setTextColor(Color.parseColor("#8ac45f"));
        		}else{
        			holder.amount.setTextColor(Color.parseColor("#464646"));
        		}
			}
        }
		return convertView;
	}
	
	static class ViewHolder {
		public CustomTextView 	create_time,brankname,amount;
	}
}
