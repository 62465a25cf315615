/*
 * Adapts a list of ProduceVO items into list rows, reusing inflated rows through a Holder kept in
 * the view tag. The constructor takes the market and the product list out of a raw map. getView
 * fills name, price per unit, an optional struck-through original price, the time and the logo.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.view.CustomTextView;
import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;

import java.util.List;
import java.util.Map;

/**
 * 超市特价页"今日特价"的商品列表，每行一个ProduceVO：图片、名称、特价/单位、原价、时间。
 * marketmap的"market"是MarketVO，"products"是List<ProduceVO>。
 */
public class MarketShowAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public List<ProduceVO> list;
	MarketVO market;

	@SuppressWarnings("unchecked")
	public MarketShowAdapter(Context pContext, Map marketmap) {
		mContext = pContext;
		mInflater = LayoutInflater.from(pContext);
		// Values are cast without checks, so the map must hold a MarketVO under market and a List
		// of ProduceVO under products.
		market = (MarketVO) marketmap.get("market");
		list = (List<ProduceVO>) marketmap.get("products");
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
		// Positions serve as ids, since the items carry none here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.market_show_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.producelogo);
			holder.name = (CustomTextView) convertView.findViewById(R.id.proname);
			holder.price = (CustomTextView) convertView.findViewById(R.id.price);
			holder.rawprice = (CustomTextView) convertView.findViewById(R.id.rawprice);
			holder.time = (CustomTextView) convertView.findViewById(R.id.times);
			// 原价加删除线
			holder.rawprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		} else {
			// A reused row already has its Holder, so no findViewById calls are repeated.
			holder = (Holder) convertView.getTag();
		}
		ProduceVO vo = list.get(position);
		holder.name.setText(vo.getPname());
		// Example: price "9.9" and unit "kg" show as ¥9.9/kg.
		holder.price.setText("¥" + vo.getPrice() + "/" + vo.getUnit());
		// Null or empty original prices hide the view; both branches set visibility because a
		// reused row may carry the other state.
		if (vo.getRawprice() != null && !vo.getRawprice().equals("")) {
			holder.rawprice.setVisibility(View.VISIBLE);
			holder.rawprice.setText("原价¥" + vo.getRawprice());
		} else {
			holder.rawprice.setVisibility(View.GONE);
		}
		holder.time.setText(vo.getTime());
		// The logo is requested on every bind, so a reused row gets the image for its new
		// position.
		MyImageLoader.instance().listLoaderImages(vo.getLogo(), holder.logo, R.drawable.activitygoods);
		return convertView;
	}

	static class Holder {
		ImageView logo;
		CustomTextView name, price, rawprice, time;
	}
}
