/*
 * Binds each OrderBO in a list to a recycled order row, caching the row's TextViews in a static
 * ViewHolder kept as the view's tag. getView fills in the order number, time and total price, then
 * maps the numeric order state to a fixed status label.
 */
package com.calmevio.orderapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.orderapp.R;
import com.calmevio.orderapp.model.OrderBO;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	
	/**
	 * Stored as given; getCount, getItem and getView index it directly, so it must be non-null.
	 */
	private List<OrderBO> list;
	private Context context;
	

	public OrderAdapter(Context context,List<OrderBO> list){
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final OrderBO orderBo = list.get(position);
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// taken from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item_layout, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
			holder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.orderTotal = (TextView) convertView.findViewById(R.id.order_money);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_state);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.orderNo.setText(orderBo.getOrderNo());
		holder.orderDate.setText(orderBo.getOrderTime());
		holder.orderTotal.setText(orderBo.getTotalPrice());
		// States 1 and 2 share one label and 7 and 8 share another; 10 and any state outside 1 to
		// 11 fall through to the final branch.
		if(orderBo.getOrderState()==1||orderBo.getOrderState()==2){
			holder.orderStatus.setText("未处理");
		}else if(orderBo.getOrderState()==3){
			holder.orderStatus.setText("已阅读,未处理");
		}else if(orderBo.getOrderState()==4){
			holder.orderStatus.setText("已拒绝");
		}else if(orderBo.getOrderState()==5){
			holder.orderStatus.setText("待送货");
		}else if(orderBo.getOrderState()==6){
			holder.orderStatus.setText("已送货");
		}else if(orderBo.getOrderState()==7){
			holder.orderStatus.setText("已完成");
		}else if(orderBo.getOrderState()==8){
			holder.orderStatus.setText("已完成");
		}else if(orderBo.getOrderState()==9){
			holder.orderStatus.setText("客户取消");
		}else if(orderBo.getOrderState()==11){
			holder.orderStatus.setText("订单超时");
		}else{
			// Clearing the text matters because a recycled row would otherwise keep the status of
			// the order it showed before.
			holder.orderStatus.setText("");
		}
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {

		public TextView orderNo;

		public TextView orderTotal;

		public TextView orderDate;

		public TextView orderTime;

		public TextView orderStatus;

		public LinearLayout orderInfoLayout;
	}

}
