/*
 * Backs a list of discount rows: each row is inflated once, its child views are cached in a
 * ViewHolder stored as the view's tag, and the row is rebound on every getView call from the
 * DiscountBO at that position. A row shows a photo through ImageDownloader when a photo URL is
 * set, plus a title, a begin-to-end validity string and a status label. For status 3 and 4 the
 * action button is shown and given one of two shared click listeners. These read the row position
 * from the button's tag and open EditDiscountInfoActivity with that DiscountBO as an extra.
 */
package com.calmevio.orderapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.activity.EditDiscountInfoActivity;
import com.calmevio.orderapp.loadImage.ImageDownloader;
import com.calmevio.orderapp.model.DiscountBO;

import java.util.List;

public class DiscountAdapter extends BaseAdapter{
	/**
	 * Stored as the caller's reference, not a copy, so getCount, getView and both listeners all
	 * see later changes the caller makes to it.
	 */
	private List<DiscountBO> discountList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One downloader per adapter, built from the same context, loads each row's photo into its
	 * ImageView.
	 */
	private ImageDownloader imageDownloader;
	public DiscountAdapter(List<DiscountBO> discountList,Context context){
		this.discountList = discountList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context);
	}
	@Override
	public int getCount() {
		return discountList.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty or null list yields null instead of being indexed.
		if(discountList!=null&&discountList.size()>0){
			return discountList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		DiscountBO discountBO = discountList.get(position);
		// Child views are looked up only on a fresh inflate; a recycled convertView reuses the
		// holder saved in its tag, so every field below must be rebound on each call.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.discount_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.discountPhoto = (ImageView) convertView.findViewById(R.id.discount_photo_iv);
			viewHolder.discountTitle = (TextView) convertView.findViewById(R.id.discount_title_tv);
			viewHolder.validateTime = (TextView) convertView.findViewById(R.id.validate_time);
			viewHolder.discountState = (TextView) convertView.findViewById(R.id.discount_state);
			viewHolder.actionButton = (Button) convertView.findViewById(R.id.action_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(discountBO!=null){
			if(!TextUtils.isEmpty(discountBO.getDiscountPhoto())){
				viewHolder.discountPhoto.setVisibility(View.VISIBLE);
				imageDownloader.download(discountBO.getDiscountPhoto(), viewHolder.discountPhoto);
			}else{
				// GONE rather than left alone, because a recycled row could still show a previous
				// discount's photo.
				viewHolder.discountPhoto.setVisibility(View.GONE);
			}
			viewHolder.discountTitle.setText(discountBO.getDiscountTitle());
            String timeString = String.valueOf(discountBO.getDiscountBeginDate())+" 至   "+discountBO.getDiscountEndDate();
            viewHolder.validateTime.setText(timeString);
            // status 3: valid, status 4: expired, anything else: pending review
            if(discountBO.getDiscountStatus()==3){
            	viewHolder.discountState.setText("有效");
            	viewHolder.actionButton.setText("编  辑");
            	viewHolder.actionButton.setOnClickListener(editClickListener);
            	// The position is stored as an Integer tag so the shared listener can find which
            	// DiscountBO to open. It is rewritten on each bind because the row view may be
            	// recycled for another position.
            	viewHolder.actionButton.setTag(position);
            	viewHolder.actionButton.setVisibility(View.VISIBLE);
            }else if(discountBO.getDiscountStatus()==4){
            	viewHolder.discountState.setText("已过期");
            	viewHolder.actionButton.setText("再次发布");
            	viewHolder.actionButton.setOnClickListener(rePostClickListener);
            	viewHolder.actionButton.setTag(position);
            	viewHolder.actionButton.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.discountState.setText("待审核");
            	// Only the button is hidden; its old listener and tag remain but cannot be clicked
            	// while it is GONE.
            	viewHolder.actionButton.setVisibility(View.GONE);
            }
		}
		return convertView;
	}
	
	/**
	 * Does the same as editClickListener: both open the edit screen for the row's DiscountBO under
	 * the key discountBO. For putExtra to accept it, DiscountBO must be Serializable or
	 * Parcelable.
	 */
	private View.OnClickListener rePostClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in getView; toString followed by parseInt turns it back
			// into the list index.
			int pos = Integer.parseInt(v.getTag().toString());
			DiscountBO discountBO = discountList.get(pos);
            Intent intent = new Intent(context,EditDiscountInfoActivity.class);
            intent.putExtra("discountBO", discountBO);
            context.startActivity(intent);
		}
	};
	
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = Integer.parseInt(v.getTag().toString());
			DiscountBO discountBO = discountList.get(pos);
            Intent intent = new Intent(context,EditDiscountInfoActivity.class);
            intent.putExtra("discountBO", discountBO);
            context.startActivity(intent);
		}
	};
	
	class ViewHolder{
		ImageView discountPhoto;
	    TextView discountTitle;
	    TextView validateTime;
	    TextView discountState;
	    Button actionButton;
	}

}
