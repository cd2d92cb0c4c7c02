/*
 * Keeps its own ordered list of OverlayItems, which backs size and createItem, plus a map from
 * item to StoreBO for the items that stand for a store. Every add or remove calls populate so the
 * base class rebuilds its items from size and createItem. Tap indexes refer to positions in this
 * same list.
 */
package com.calmevio.orderapp.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.UIHelperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图标注图层; 带店铺的标注点击后显示店铺名称和地址
 */
public class BaiduItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private Map<OverlayItem, StoreBO> stores = new HashMap<OverlayItem, StoreBO>();
	private Context mContext;

	public BaiduItemizedOverlay(Drawable marker, Context context) {
		super(marker);
		mContext = context;
	}

	public void addOverlay(OverlayItem item) {
		overlayItems.add(item);
		populate();
	}

	public void addOverlayAndStore(OverlayItem item, StoreBO storeBo) {
		stores.put(item, storeBo);
		addOverlay(item);
	}

	public void removeOverlay(int index) {
		// The removed item is also dropped from stores, so the map holds only items that are still
		// on the layer.
		stores.remove(overlayItems.remove(index));
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		StoreBO storeBo = stores.get(overlayItems.get(index));
		// Items added without a store return false, which leaves the tap unhandled by this layer.
		if (storeBo == null) {
			return false;
		}
		UIHelperUtil.showMsg(mContext, storeBo.getStoreName() + "\n" + storeBo.getStoreAddr());
		return true;
	}
}
