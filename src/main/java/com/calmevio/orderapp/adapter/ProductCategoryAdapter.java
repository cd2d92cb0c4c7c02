/*
 * Feeds a list view with product category rows, each showing a color label, the category name and
 * its product count, plus an expandable footer holding modify and delete buttons. getView binds a
 * row from the shared category list and reuses inflated views through ViewHolder tags. Expansion
 * state lives in each ProductCategoryBO's arrow flag and boolean flag, so a recycled row is
 * redrawn in the state its own item was left in. Modify and delete each open a CustomDialog whose
 * confirm button starts a loading-dialog task. That task posts the category to the server and, on
 * success, updates or shrinks mCategoryList and calls notifyDataSetChanged.
 */
package com.calmevio.orderapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ProductCategoryBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 商品分类列表Adapter
 */
public class ProductCategoryAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Held by reference as passed in; the delete task removes from this same list, so the caller's
	 * list shrinks too.
	 */
	private List<ProductCategoryBO> mCategoryList;
	private Context mContext;
	private int mLcdWidth = 0;	//初始化LCD屏宽度
	private float mDensity = 0;	//手机密度
	
	public ProductCategoryAdapter(Context context,List<ProductCategoryBO> categoryList) {
		super();
		this.mCategoryList =  categoryList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns no view when the list is empty; otherwise it goes on to bind the item at
		// position.
		if (getCount()==0) {
			return null;
		}
		final ProductCategoryBO productCategoryBO = mCategoryList.get(position);
		ViewHolder holder;
		// First use inflates the row layout and caches its child views in a ViewHolder tag;
		// recycled views skip the lookups and read the tag back.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_category_item, null);
			holder.mColorLabelTv = (TextView) convertView.findViewById(R.id.color_label_tv);
			holder.productCategoryTv = (TextView) convertView.findViewById(R.id.product_category_tv);
			holder.productNumTv = (TextView) convertView.findViewById(R.id.product_num_tv);
			holder.manageLayout = (LinearLayout) convertView.findViewById(R.id.manage_layout);
			holder.moreIv = (ImageView) convertView.findViewById(R.id.more_iv);
			holder.footer = (RelativeLayout) convertView.findViewById(R.id.footer);
			holder.modifyBtn = (Button) convertView.findViewById(R.id.modify_btn);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy is needed because the anonymous click listeners below capture the holder.
		final ViewHolder finalHolder = holder;
		// The label background is picked from the row position, so colors follow the position
		// rather than the item.
		holder.mColorLabelTv.setBackgroundResource(UIHelperUtil.setProductListColor(position));
		// Restoring expansion from the item on every bind keeps a reused view from showing another
		// row's open footer.
		if (productCategoryBO!=null) {
			//判断展开的箭头放在那里
			if (productCategoryBO.getIsArrowFlag() == 0) {//收起
				holder.moreIv.setImageResource(R.drawable.more_normal);
				holder.footer.setVisibility(View.GONE);
			}else {
				holder.moreIv.setImageResource(R.drawable.more_press);
				holder.footer.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(productCategoryBO.getProductName())) {
				holder.productCategoryTv.setText(productCategoryBO.getProductName());
			}else {
				holder.productCategoryTv.setText("");
			}
			holder.productNumTv.setText(String.valueOf(productCategoryBO.getProductNum()));
			// The header toggle keys off the boolean flag, while the footer toggle below keys off
			// the arrow flag; every branch sets both flags together so they stay in step. Only
			// expanding plays the slide-in animation; collapsing hides the footer at once.
			holder.manageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!productCategoryBO.getIsFlag()) {
						finalHolder.moreIv.setImageResource(R.drawable.more_press);
						productCategoryBO.setIsArrowFlag(1);
						productCategoryBO.setIsFlag(true);
						finalHolder.footer.setVisibility(View.VISIBLE);
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animation_slide_in);
						finalHolder.footer.startAnimation(anim);
					}else {
						finalHolder.moreIv.setImageResource(R.drawable.more_normal);
						productCategoryBO.setIsArrowFlag(0);
						productCategoryBO.setIsFlag(false);
						finalHolder.footer.setVisibility(View.GONE);
					}
				}
			});
		
		}
		//修改菜品分类
		holder.modifyBtn.setOnClickListener(new View.OnClickListener() {
			// Kept in a field of the listener so the confirm and cancel callbacks, created in the
			// same call, can reach the dialog; each click replaces it with a new one.
			private CustomDialog customDialog;
			@Override
			public void onClick(View v) {
				// The dialog's edit field is prefilled with the current name, which confirm then
				// compares against the entered text.
				customDialog = new CustomDialog(mContext, R.style.CustomDialog, "修改分类：", "", productCategoryBO.getProductName(), "", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a changed name is sent: the new text is written into the item
						// first, the task uploads that item, and the dialog closes without waiting
						// for the reply. Entering the same name leaves the dialog open and shows a
						// message.
						if (!customDialog.getPwd(mContext).equals(productCategoryBO.getProductName())) {
							UIHelperUtil.hideSoftInput(v);
							productCategoryBO.setProductName(customDialog.getPwd(mContext));
							new DoModifyLoadingDialog(mContext, R.string.loading_data, R.string.loading_fail).execute(productCategoryBO);
							customDialog.dismiss();
						}else {
							System.out.println(productCategoryBO);
							UIHelperUtil.showMsg(mContext, "分类名已存在");
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
		});
		
		//删除菜品分类
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			private CustomDialog customDialog;
			@Override
			public void onClick(View v) {
				customDialog = new CustomDialog(mContext, R.style.CustomDialog, "确定要删除该分类吗？", "", "", "", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming hands the item itself to the task, which later removes that
						// same object from the list on success.
						new doDeleteLoadingDialog(mContext, R.string.loading_data, R.string.loading_fail).execute(productCategoryBO);
						customDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			}
		});
		
		// Tapping the footer area itself also toggles the row, collapsing it when open.
		holder.footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productCategoryBO.getIsArrowFlag() == 0) {
					finalHolder.moreIv.setImageResource(R.drawable.more_press);
					productCategoryBO.setIsArrowFlag(1);
					productCategoryBO.setIsFlag(true);
					finalHolder.footer.setVisibility(View.VISIBLE);
				}else {
					finalHolder.moreIv.setImageResource(R.drawable.more_normal);
					productCategoryBO.setIsArrowFlag(0);
					productCategoryBO.setIsFlag(false);
					finalHolder.footer.setVisibility(View.GONE);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Holds a row's child views so getView looks them up only once per inflated view.
	 */
	static class ViewHolder{
		public TextView mColorLabelTv;
		private TextView productCategoryTv;
		private TextView productNumTv;
		public LinearLayout manageLayout;
		public ImageView moreIv;
		public RelativeLayout footer;
		public Button modifyBtn;
		public Button deleteBtn;

		public TextView getProductNumTv() {
			return productNumTv;
		}
		public void setProductNumTv(TextView productNumTv) {
			this.productNumTv = productNumTv;
		}
		public TextView getProductCategoryTv() {
			return productCategoryTv;
		}
		public void setProductCategoryTv(TextView productCategoryTv) {
			this.productCategoryTv = productCategoryTv;
		}
	}
	
	/**
	 * 修改菜品分类的异步线程
	 */
	class DoModifyLoadingDialog extends LoadingDialog<Object, MessageBO>{
		/**
		 * Set in doInBackground from the first parameter, so execute must be given a
		 * ProductCategoryBO.
		 */
		private ProductCategoryBO productCategoryBO;
		public DoModifyLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
		}
		@Override
		protected MessageBO doInBackground(Object... params) {
			productCategoryBO = (ProductCategoryBO) params[0];
			// The request carries the category type, the edited name and the current store id from
			// App.storeBo.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("productType", productCategoryBO.getProductType());	//修改分类的时候传ID
			paramMap.put("productName", productCategoryBO.getProductName());
			paramMap.put("storeId", App.storeBo.getStoreId());
			// The call is synchronous and returns raw JSON, which is parsed into a MessageBO for
			// doStuffWithResult.
			String retJson = App.httpRequest.syncRequestString(ServerInterEnum.DO_PRODUCT_CATEGORY, paramMap);
			return GsonUtil.getObjectFromGson(retJson, MessageBO.class);
		}
		@Override
		public void doStuffWithResult(MessageBO result) {
			// Success needs resultId exactly 1 plus a message; the list is only redrawn, since the
			// item already holds the new name. Any other result with a message just shows it; with
			// an empty message nothing is shown.
			if (result.getResultId()==1&&!TextUtils.isEmpty(result.getResultMsg())) {
				notifyDataSetChanged();	//refresh
				UIHelperUtil.showMsg(mContext, result.getResultMsg());
			}else if (!TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(mContext, result.getResultMsg());
			}
		}
	}
	
	/**
	 * 删除菜品分类的异步线程
	 */
	class doDeleteLoadingDialog extends LoadingDialog<Object, MessageBO>{
		private ProductCategoryBO productCategoryBO;
		public doDeleteLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
		}
		@Override
		protected MessageBO doInBackground(Object... params) {
			// Set from the first execute parameter so doStuffWithResult can remove this exact
			// object later.
			productCategoryBO = (ProductCategoryBO) params[0];
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// Only the category type is sent, to the same endpoint as modify, with no name or
			// store id.
			paramMap.put("productType", productCategoryBO.getProductType());
			String retJson = App.httpRequest.syncRequestString(ServerInterEnum.DO_PRODUCT_CATEGORY, paramMap);
			return GsonUtil.getObjectFromGson(retJson, MessageBO.class);
		}
		@Override
		public void doStuffWithResult(MessageBO result) {
			// Any positive resultId with a message counts as success here, unlike modify's check
			// for exactly 1. On success the item leaves the shared list before the redraw.
			if (result.getResultId()>0&&!TextUtils.isEmpty(result.getResultMsg())) {
				mCategoryList.remove(productCategoryBO);	//这里的remove是根据内容去移除
				notifyDataSetChanged();	//refresh
				UIHelperUtil.showMsg(mContext, result.getResultMsg());
			}else if (!TextUtils.isEmpty(result.getResultMsg())) {
				UIHelperUtil.showMsg(mContext, result.getResultMsg());
			}
		}
	}
}
