/*
 * Binds each OrderDetailBO in the given list to one row of order_detail_list_item_layout, and uses
 * the list index as both position and item id. getView reuses recycled rows by keeping their three
 * TextViews in a ViewHolder stored as the row's tag. The list is kept by reference, so changes the
 * caller makes to it appear after notifyDataSetChanged.
 */
package com.calmevio.orderapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.model.OrderDetailBO;

import java.util.List;

/**
 * 订单详情中的商品列表: 名称, 数量, 单价
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDetailBO> list;

	public OrderDetailAdapter(Context context, List<OrderDetailBO> list) {
		this.context = context;
		this.list = list;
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
		// A new row is inflated and its views looked up once; a recycled row skips findViewById by
		// reading its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_list_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.num = (TextView) convertView.findViewById(R.id.item_num);
			holder.price = (TextView) convertView.findViewById(R.id.item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailBO bo = list.get(position);
		holder.name.setText(bo.getName());
		// Converted to a String because setText with an int would be read as a string resource id.
		holder.num.setText(String.valueOf(bo.getBuyCount()));
		holder.price.setText(bo.getPrice());
		return convertView;
	}

	/**
	 * Static nested, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView name;
		TextView num;
		TextView price;
	}
}
