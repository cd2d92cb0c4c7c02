/*
 * Binds ProductBO items to product rows that have an expandable footer of management buttons, and
 * runs the take-down and put-up requests behind those buttons. Each getView call restores the row
 * from its product: the footer's open state lives on the ProductBO itself (isArrowFlag and
 * isFlag), so it survives view recycling, and fresh click listeners are attached that close over
 * that row's product. Modify opens ProductInfoActivity. Delete and up each show a CustomDialog
 * whose confirm handler starts a LoadingDialog task that posts productId and storeId and, on
 * success, drops the product from mProductList and refreshes the list.
 */
package com.calmevio.orderapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calmevio.orderapp.activity.ProductInfoActivity;
import com.calmevio.orderapp.model.MessageBO;
import com.calmevio.orderapp.model.ProductBO;
import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.uiutil.LoadingDialog;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.AsyncBitmapLoader;
import com.calmevio.orderapp.util.GsonUtil;
import com.calmevio.orderapp.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private List<ProductBO> mProductList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set only by the first constructor; with the second it stays 0, so modify falls back to the
     * product's own type and take-down sends no productType.
     */
    private int productType;
    /**
     * Set only by the second constructor. Empty or null shows the more arrow and hides the put-up
     * button; any other value does the reverse.
     */
    private String mIsFlag;

    private AsyncBitmapLoader asyncBitmapLoader;

    public ProductAdapter(Context context, List<ProductBO> productList,int productType) {
        this.mProductList = productList;
        this.mContext = context;
        this.productType = productType;
        mInflater = LayoutInflater.from(context);

        asyncBitmapLoader = new AsyncBitmapLoader();
    }
    
    public ProductAdapter(Context context, List<ProductBO> productList,String isFlag) {
        this.mProductList = productList;
        this.mContext = context;
        this.mIsFlag = isFlag;
        mInflater = LayoutInflater.from(context);

        asyncBitmapLoader = new AsyncBitmapLoader();
    }
    
    @Override
    public int getCount() {
        return mProductList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ProductBO productBO = mProductList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.product_list_item, null);
            holder = new ViewHolder();
            holder.productIv = (ImageView) convertView.findViewById(R.id.product_iv);
            holder.hotIv = (ImageView) convertView.findViewById(R.id.hot_iv);
            holder.productNameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.productDesc = (TextView) convertView.findViewById(R.id.product_desc);
            holder.moreIv = (ImageView) convertView.findViewById(R.id.more_iv);
            holder.footer = (RelativeLayout) convertView.findViewById(R.id.footer);
            holder.modifyBtn = (Button) convertView.findViewById(R.id.modify_btn);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
            holder.upBtn = (Button) convertView.findViewById(R.id.up_btn);
            holder.manageLayout = (LinearLayout) convertView.findViewById(R.id.manage_layout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Depends only on mIsFlag, so every row of one adapter makes the same choice between the
        // arrow and the put-up button.
        if(TextUtils.isEmpty(mIsFlag)){
        	holder.upBtn.setVisibility(View.GONE);
        	holder.moreIv.setVisibility(View.VISIBLE);
        }else{
        	holder.upBtn.setVisibility(View.VISIBLE);
        	holder.moreIv.setVisibility(View.GONE);
        }

        if(productBO!=null){
        	// Restores the footer from the product's stored state: 0 means collapsed, and any
        	// other value means expanded.
        	if(productBO.getIsArrowFlag()==0){
	           holder.moreIv.setImageResource(R.drawable.more_normal);
	           holder.footer.setVisibility(View.GONE);
	        }else{
	           holder.moreIv.setImageResource(R.drawable.more_press);
	           holder.footer.setVisibility(View.VISIBLE);
	        }
        	
             if(productBO.getIsHot()==1){
            	holder.hotIv.setVisibility(View.VISIBLE);
             }else{
                holder.hotIv.setVisibility(View.GONE);
             }
             
      	  if(!TextUtils.isEmpty(productBO.getProductPhoto())){
              // Uses the app-wide downloader in App. An empty URL falls back to the default image,
              // so a recycled row does not keep another product's picture.
              App.imageDownloader.download(productBO.getProductPhoto(), holder.productIv);
          }else{
        	  holder.productIv.setImageResource(R.drawable.default_product_image);
          } 
        
        if(!TextUtils.isEmpty(productBO.getName())){
        	holder.productNameTv.setText(productBO.getName());
        }else{
        	holder.productNameTv.setText("");
        }
       
        if(!TextUtils.isEmpty(productBO.getPrice())){
        	// Without a unit, the raw price string is shown as is; when a unit exists, the next
        	// branch overwrites it.
        	holder.priceTv.setText(productBO.getPrice());
        	if(!TextUtils.isEmpty(productBO.getUnit())){
        	  // Keeps at most one digit after the dot: price 12.345 with unit kg becomes 12.3元/kg.
        	  // A price with no dot, such as 12, is used whole, giving 12元/kg.
        	  String priceText = productBO.getPrice().contains(".") ? productBO.getPrice().substring(0, productBO.getPrice().indexOf(".")+2) : productBO.getPrice();
        	  holder.priceTv.setText(priceText+"元"+"/"+productBO.getUnit());
        	}
        }else{
        	holder.priceTv.setText("暂无价格");
        }
        
        if(!TextUtils.isEmpty(productBO.getProductDesc())){
        	holder.productDesc.setText(productBO.getProductDesc());
        }else{
        	holder.productDesc.setText("暂无商品介绍");
        }
    }
        
      // A final copy, so the anonymous listeners below can reach this row's views.
      final ViewHolder holder1=holder;
        // Listeners are replaced on every bind; otherwise a recycled view would act on the product
        // at its previous position.
        holder.manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
               // Toggles on isFlag and keeps isArrowFlag in step with it, since getView and the
               // footer listener read isArrowFlag. Only opening the footer from here plays the
               // slide-in animation.
               if(!productBO.getIsFlag()){
            	   holder1.moreIv.setImageResource(R.drawable.more_press);
                   productBO.setIsArrowFlag(1);
                   productBO.setIsFlag(true);
                   holder1.footer.setVisibility(View.VISIBLE);
                   Animation anim=AnimationUtils.loadAnimation(mContext, R.anim.animation_slide_in);
                   holder1.footer.startAnimation(anim);
                }else{
                    holder1.moreIv.setImageResource(R.drawable.more_normal);
                    productBO.setIsArrowFlag(0);
                    productBO.setIsFlag(false);   
                    holder1.footer.setVisibility(View.GONE);
              }
            }
        });
        holder.footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The same toggle as the manage layout, but keyed on isArrowFlag and with no
                // animation. The footer is visible only while isArrowFlag is non-zero, so a click
                // here collapses it.
                if(productBO.getIsArrowFlag()==0){
                   holder1.moreIv.setImageResource(R.drawable.more_press);
                   productBO.setIsArrowFlag(1);
                   productBO.setIsFlag(true);
                   holder1.footer.setVisibility(View.VISIBLE);
                }else{
                   holder1.moreIv.setImageResource(R.drawable.more_normal);
                   productBO.setIsArrowFlag(0);
                   productBO.setIsFlag(false);
                   holder1.footer.setVisibility(View.GONE);
                }
            }
        });
        
        holder.modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                App.isProductInfo = false;
                Intent intent = new Intent(mContext, ProductInfoActivity.class);
                intent.putExtra("flag", "modify");
                intent.putExtra(ProductBO.TAG, productBO);
                // The adapter's productType is used when it is positive; otherwise the product's
                // own type is sent. For example, an adapter built with the flag constructor always
                // sends productBO.getProductType().
                if(productType>0){
                     intent.putExtra("productType", productType);
                }else{
                	 intent.putExtra("productType", productBO.getProductType());
                }  
                // mContext must be an Activity, because the transition call that follows casts it.
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
        	// Holds the dialog from the latest click, so its confirm and cancel handlers can
        	// dismiss it.
        	private CustomDialog customDialog;
            @Override
            public void onClick(View v) {
                customDialog = new CustomDialog(mContext,R.style.CustomDialog
                		   ,"确定要下架该商品吗？", "", "", "","确定","取消",
 		        			new View.OnClickListener() {
 			                  @Override
 			                  public void onClick(View v) {
 			                	  // The product is handed to the task through execute, and
 			                	  // doInBackground reads it back as params[0].
 			                	  new DoProductDeleteLoadingDialog(mContext,R.string.loading_data, R.string.loading_fail).execute(productBO);   
 			                	  customDialog.dismiss();
 			                  }
 			                 },
 			                 new View.OnClickListener() {
 			                  @Override
 			                  public void onClick(View v) {
 			                	 customDialog.dismiss();
 			                  }
 			                 });
                 customDialog.show();
                 customDialog.setCanceledOnTouchOutside(true);       
            }
        });
        
        // Mirrors delete, but asks to put the product up and runs DoProductUpLoadingDialog.
        holder.upBtn.setOnClickListener(new View.OnClickListener() {        
        	private CustomDialog customDialog;
			@Override
			public void onClick(View v) {
				customDialog = new CustomDialog(mContext,R.style.CustomDialog
	                		   ,"确定要上架该商品吗？", "", "", "","确定","取消",
	 		        			new View.OnClickListener() {
	 			                  @Override
	 			                  public void onClick(View v) {
	 			                	  new DoProductUpLoadingDialog(mContext,R.string.loading_data, R.string.loading_fail).execute(productBO);  
	 			                	  customDialog.dismiss();
	 			                  }
	 			                 },
	 			                 new View.OnClickListener() {
	 			                  @Override
	 			                  public void onClick(View v) {
	 			                	 customDialog.dismiss();
	 			                  }
	 			                 });
	                 customDialog.show();
	                 customDialog.setCanceledOnTouchOutside(true);  
			}		
        });
     
        return convertView;
    }

    static class ViewHolder {
        public ImageView productIv;
        public ImageView hotIv;
        public TextView productNameTv;
        public TextView priceTv;
        public TextView productDesc;
        public ImageView moreIv;
        public LinearLayout productLayout;
        public RelativeLayout footer;
        public Button modifyBtn, deleteBtn,upBtn;
        public LinearLayout manageLayout;
    }
    
    /**
     * Take-down task: doInBackground builds the parameter map and passes it to
     * App.httpRequest.syncRequestString for DO_DOWN_PRODUCT, then doStuffWithResult applies the
     * parsed MessageBO to the list.
     */
    class DoProductDeleteLoadingDialog extends LoadingDialog<Object, MessageBO>{

    	/**
    	 * Saved from params so that doStuffWithResult removes the same product that was sent.
    	 */
    	private ProductBO productBO;
    	public DoProductDeleteLoadingDialog(Context context, int title,
    			int message) {
    		super(context, title, message);
    	}
    	@Override
    	protected MessageBO doInBackground(Object... params) {
 		   productBO = (ProductBO) params[0];
           HashMap<String, Object> paramMap = new HashMap<String, Object>();
           paramMap.put("productId", productBO.getProductId());
           // storeId comes from the app-wide App.storeBo, which must be set before either task
           // runs.
           paramMap.put("storeId", App.storeBo.getStoreId());
           // productType is sent only when the adapter was given a positive one.
           if(productType>0){
               paramMap.put("productType", productType);
            }
           String retJson = App.httpRequest.syncRequestString(
                       ServerInterEnum.DO_DOWN_PRODUCT, paramMap);
           // The reply JSON is parsed directly into a MessageBO.
           return GsonUtil.getObjectFromGson(retJson,MessageBO.class);
    	}

    	@Override
    	public void doStuffWithResult(MessageBO result) {
    		// Success needs both resultId 1 and a non-empty message. A resultId of 1 with an empty
    		// message removes and shows nothing, and any other resultId only shows its message.
    		if(result.getResultId()==1&&!TextUtils.isEmpty(result.getResultMsg())){
    			// List.remove finds the product by equals. The list is the caller's own, so the
    			// removal is also seen outside the adapter.
    			mProductList.remove(productBO);
    			notifyDataSetChanged();
    			UIHelperUtil.showMsg(mContext, result.getResultMsg());   
    		}else if(!TextUtils.isEmpty(result.getResultMsg())){
    			UIHelperUtil.showMsg(mContext, result.getResultMsg());   
    		}
    	}
    }
    
    /**
     * Put-up counterpart: it sends the same productId and storeId, never productType, for
     * DO_UP_PRODUCT.
     */
    class DoProductUpLoadingDialog extends LoadingDialog<Object, MessageBO>{

    	private ProductBO productBO;
    	public DoProductUpLoadingDialog(Context context, int title,
    			int message) {
    		super(context, title, message);
    	}
    	@Override
    	protected MessageBO doInBackground(Object... params) {
 		   productBO = (ProductBO) params[0];
           HashMap<String, Object> paramMap = new HashMap<String, Object>();
           paramMap.put("productId", productBO.getProductId());
           paramMap.put("storeId", App.storeBo.getStoreId());
           String retJson = App.httpRequest.syncRequestString(
                       ServerInterEnum.DO_UP_PRODUCT, paramMap);
           return GsonUtil.getObjectFromGson(retJson,MessageBO.class);
    	}

    	@Override
    	public void doStuffWithResult(MessageBO result) {
    		// As with take-down, the row is removed only when resultId is 1; any other non-empty
    		// message is shown alone.
    		if(result.getResultId()==1&&!TextUtils.isEmpty(result.getResultMsg())){
    			// Uses the same removal as take-down, with the product saved in doInBackground;
    			// notifyDataSetChanged then redraws the rows without it.
    			mProductList.remove(productBO);
    			notifyDataSetChanged();
    			UIHelperUtil.showMsg(mContext, result.getResultMsg());   
    		}else if(!TextUtils.isEmpty(result.getResultMsg())){
    			UIHelperUtil.showMsg(mContext, result.getResultMsg());   
    		}
    	}
    }
}
