/*
 * Binds upload records (TicketVO) into grid_item cells for a grid. Each cell shows the record's
 * time text. When a status is present, it also shows a review badge, the upload time and
 * backgrounds chosen by the status code. Views are looked up once per inflated cell and kept in a
 * Holder tag for recycled cells. getView only ever sets the public flag to true, each time it
 * binds a record with a non-empty status. A caller reading it therefore learns whether such a
 * record has been bound since the caller last reset it.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.example.supermarket.R;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.example.vo.TicketVO;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public static final int PAGE_SIZE=6;
    public List<TicketVO> mLists;
    private Context mContext;
    public  boolean flag=false;
    
    public MyGridViewAdapter(Context pContext, List<TicketVO> pList) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
        mLists = pList;
    }

    @Override
    public int getCount() {
    	return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
        	holder = new Holder();
            convertView = mInflater.inflate(R.layout.grid_item, null);
            holder.btn_gv_item = (CustomButtonTextView)convertView.findViewById(R.id.itemimage);  
            // Non-focusable so the button does not take focus from the grid, which would stop the
            // grid's own item clicks from firing.
            holder.btn_gv_item.setFocusable(false);
            holder.gv_bg= (RelativeLayout)convertView.findViewById(R.id.gridview_item_layout);  
            holder.upload= (CustomButtonTextView)convertView.findViewById(R.id.upload_activity);
            holder.upload_time=(CustomTextView)convertView.findViewById(R.id.upload_time);
            //标签保存信息状态
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Status codes: "0" shows "under review" in grey (#999999) on the red cell background, "1"
        // shows "review succeeded" in white on the default cell background, and any other
        // non-empty value shows "review failed" in white on the red background; each case shows
        // the creation time and uses its own badge drawable.
        TicketVO vo=mLists.get(position);
        
        holder.btn_gv_item.setText(vo.getTitck_times());
		  
		   // The null check comes first because equals is then called on the status value itself.
		   if (vo.getStatus()!=null &&!vo.getStatus().equals("")) {
			   
			   
			     if (vo.getStatus().equals("0")) {
			    	  holder.upload.setVisibility(View.VISIBLE);
			    	  holder.upload.setText("正在审核");
				      holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_red);
					
					      holder.upload.setTextColor(Color.parseColor("#999999"));
					      holder.upload_time.setVisibility(View.VISIBLE);
					      holder.upload_time.setText(vo.getCreate_time());
					   
				          flag=true;
				          holder.upload.setBackgroundResource(R.drawable.today_paihui);
			      }
			     else if (vo.getStatus().equals("1")) {
			    	  holder.upload.setVisibility(View.VISIBLE);
			    	  holder.upload_time.setVisibility(View.VISIBLE);
			    	  holder.upload.setText("审核成功");
			    	  holder.upload.setBackgroundResource(R.drawable.today_paiblue);
				      holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_d);
				      holder.upload.setTextColor(Color.parseColor("#ffffff"));
				      holder.upload_time.setText(vo.getCreate_time());
				      flag=true;
				      
			      }
				else {
					  holder.upload.setVisibility(View.VISIBLE);
					  holder.upload_time.setVisibility(View.VISIBLE);
					  holder.upload.setText("审核失败");
					  holder.upload.setBackgroundResource(R.drawable.today_paishape);
				      holder.btn_gv_item.setBackgroundResource(R.drawable.today_upload_red);
				      holder.upload.setTextColor(Color.parseColor("#ffffff") );
				      holder.upload_time.setText(vo.getCreate_time());
				      flag=true;
				}
		   }
     
        return convertView;
    }
    
    /**
     * Cached child views of one cell, stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    static class Holder {
    	CustomButtonTextView btn_gv_item;
    	CustomButtonTextView upload;
    	CustomTextView upload_time;
    	RelativeLayout gv_bg;
    }
    
    public void chageview(String bgs,CustomButtonTextView view) {
	  int round=15;
	  int mStroke=5;
	  int cStroke=Color.parseColor("#ffffffff");
	  int bg=Color.parseColor(bgs);
      GradientDrawable gd = new GradientDrawable(); 		//创建drawable
      gd.setColor(bg);
      gd.setCornerRadius(round);
      gd.setStroke(mStroke, cStroke); 		// 描边
      view.setBackgroundDrawable(gd); 
  }

}
