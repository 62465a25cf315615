/*
 * Shows a list of TakePhotoInfoVO rows, each with a name, rebate text, photo and a toggle button.
 * Selection is kept in two places: each item's isselect string ("1" selected, "0" unselected) and
 * the static id_actives list of selected active ids. getView first draws the button from isselect,
 * then, if id_actives is not empty, redraws it from membership in that list. A click flips both
 * stores for the clicked row and restyles the take_ticket button given to the constructor.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.example.vo.TakePhotoInfoVO;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTakePhotoAdapter extends BaseAdapter {
	private Context		context;
	public List<TakePhotoInfoVO>	list;
	/**
	 * Set to the holder of the most recently inflated row, and replaced on every new inflation.
	 */
	ViewHolder myhoHolder;
	private LayoutInflater flater;
	CustomButtonTextView take_ticket;
	/**
	 * Static, so every instance of this adapter reads and changes the same ids. contains and
	 * remove compare ids with equals.
	 */
	public static List<String> id_actives = new ArrayList<String>();
	public SelectTakePhotoAdapter(Context context, List<TakePhotoInfoVO> list,CustomButtonTextView take_ticket) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		this.take_ticket = take_ticket;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
        	myhoHolder=holder;
        	convertView = flater.inflate(R.layout.selecttakephoto_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.marketitem);
			holder.rebate_amount = (CustomTextView) convertView.findViewById(R.id.rebate);
			holder.marketname = (CustomTextView) convertView.findViewById(R.id.marketname);
			holder.collect = (Button) convertView.findViewById(R.id.imageView1_collect);
			holder.view = convertView.findViewById(R.id.line_views);
			convertView.setTag(holder);
			// One listener object serves all rows, so it is attached only when a row is inflated;
			// which row was clicked comes from the tag set below.
			holder.collect.setOnClickListener(collect);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only on inflation, because a recycled row now shows a different
        // position and onClick parses this tag back into the list index.
        holder.collect.setTag(position);
        if (list != null) {
        	// A null or empty name leaves whatever text a recycled row already had.
        	if (list.get(position).getActive_name() != null && !list.get(position).getActive_name().equals("")) {
        		holder.marketname.setText(list.get(position).getActive_name());
			}
        	Drawable drawble;
        	String ischeck = list.get(position).getIsselect();
        	if (ischeck != null && ischeck.equals("1")) {
    			drawble = context.getResources().getDrawable(R.drawable.choose_press);
				holder.collect.setBackgroundDrawable(drawble);
			}else {
				drawble = context.getResources().getDrawable(R.drawable.choose);
				holder.collect.setBackgroundDrawable(drawble);
			}
        	// When id_actives has entries it overrides isselect; for example a row with isselect
        	// "1" whose id is missing from a non-empty id_actives is drawn unselected. When
        	// id_actives is empty, isselect alone decides.
        	if (id_actives != null && id_actives.size() > 0) {
        		if (id_actives.contains(list.get(position).getId_active())) {
        			drawble = context.getResources().getDrawable(R.drawable.choose_press);
					holder.collect.setBackgroundDrawable(drawble);
				}else {
					drawble = context.getResources().getDrawable(R.drawable.choose);
					holder.collect.setBackgroundDrawable(drawble);
				}
			}
        	
        	if (list.get(position).getRebate_amount() != null && !list.get(position).getRebate_amount().equals("")) {
        		holder.rebate_amount.setText(list.get(position).getRebate_amount());
			} else {
				// Cleared so a recycled row does not keep the previous item's rebate.
				holder.rebate_amount.setText("");
			}
			String photo = list.get(position).getPhoto();
			if (photo != null && !photo.equals("")) {
				// A new BitmapUtils is created for each bound row that has a photo.
				BitmapUtils utils = new BitmapUtils(context);
				utils.display(holder.logoImage, photo);
			} else {
				// Cleared so a recycled row does not show the previous item's photo.
				holder.logoImage.setImageDrawable(null);
			}
        }
		return convertView;
	}
	private View.OnClickListener collect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restyled on every click, whether the row is being selected or unselected.
			take_ticket.setBackgroundResource(R.drawable.bt_select);
			int c = Integer.parseInt(String.valueOf(v.getTag()));//点中行
			TakePhotoInfoVO tinfo = list.get(c);
			// Only null (shown unselected) or an exact "0" counts as unselected. Any other value is
			// treated as selected and is switched to "0".
			if (tinfo.getIsselect() == null || tinfo.getIsselect().equals("0")) {
				tinfo.setIsselect("1");
				Drawable 	drawble = context.getResources().getDrawable(R.drawable.choose_press);
				v.setBackgroundDrawable(drawble);
				if (!id_actives.contains(tinfo.getId_active())) {
					id_actives.add(tinfo.getId_active());
				}
			}else {
				tinfo.setIsselect("0");
				Drawable 	drawble = context.getResources().getDrawable(R.drawable.choose);
				v.setBackgroundDrawable(drawble);
				if (id_actives.contains(tinfo.getId_active())) {
					// The add branch checks contains first, so this path puts at most one copy of
					// an id in the list, and remove takes out the first equal one.
					id_actives.remove(tinfo.getId_active());
				}
			}
		}
	};
	
	class ViewHolder {
		public TextView 		deadline;
		public CustomTextView 	rebate_amount,marketname;
		public ImageView 		logoImage;
		public Button 			collect;
		public View 			view;
	}
	
}
