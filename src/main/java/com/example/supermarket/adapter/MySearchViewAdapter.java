/*
 * Lays out search categories (SearchTypeVO) as layout_sub_item cells, each a quarter of the screen
 * width, forming a grid of four columns. The divider views on each side of a cell are hidden at
 * row edges and after the last item, so lines appear only between neighbouring cells. Cells are
 * recycled through a Holder stored in the view tag.
 */
package com.example.supermarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.supermarket.R;
import com.example.view.CustomTextView;
import com.example.vo.SearchTypeVO;

import java.util.List;

public class MySearchViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public List<SearchTypeVO> mLists;
    private Context mContext;
    public  boolean flag=false;
    int w;
    public MySearchViewAdapter(Context pContext, List<SearchTypeVO> pList) {
        mContext = pContext;
        // The context must be an Activity, since the cast is needed to reach its window manager;
        // the screen width is read once, here, and reused for every cell.
        w=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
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
            convertView = mInflater.inflate(R.layout.layout_sub_item, null);
            
            holder.upload= (CustomTextView)convertView.findViewById(R.id.name1);
            holder.right=convertView.findViewById(R.id.line_right_views);
            holder.left=convertView.findViewById(R.id.line_left_views);
            holder.text_layout=(LinearLayout)convertView.findViewById(R.id.text_layout);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        SearchTypeVO vo=mLists.get(position);
        if (vo.getTypename()!=null && !vo.getTypename().equals("")) {
			holder.upload.setText(vo.getTypename());
		}
        
        // Each text area gets a fixed quarter of the width; for example, on a 1080-pixel-wide
        // screen each is 270 pixels wide.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		holder.text_layout.setLayoutParams(params);
        
        // A reused cell may have had a divider hidden for another column.
        holder.left.setVisibility(View.VISIBLE);
        holder.right.setVisibility(View.VISIBLE);
        // The column is position%4. With 6 items, positions 0 and 4 hide the left divider, 3 hides
        // the right one, and 5 hides the right one as the last item.
        if (position%4==0) {
			holder.left.setVisibility(View.INVISIBLE);
        }

        if (position%4==3) {
			holder.right.setVisibility(View.INVISIBLE);
        }
		 
        // The last item has no neighbour to its right even when it is not in the fourth column.
        if (position==mLists.size()-1) {
			holder.right.setVisibility(View.INVISIBLE);
        }
        return convertView;
	}
    
    static class Holder {
    	CustomTextView upload;
    	private View top;
    	private View right;
    	private View bottom;
    	private View left;
    	private LinearLayout text_layout;
    }

}
