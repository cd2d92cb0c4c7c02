/*
 * Wraps small UI chores shared by the screens: short toasts, screen changes with the app's own
 * open and back animations, hiding the keyboard, placing a phone call, sizing a ListView to fit
 * its rows, and picking a row color. All methods are static. The only state is the fixed color
 * table, and each method acts only on the view, activity or context passed in.
 */
package com.calmevio.orderapp.uiutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calmevio.orderapp.R;

/**
 * 界面工具: 提示, 界面跳转动画, 软键盘, 拨号等
 */
public class UIHelperUtil {

	/**
	 * Color resource ids cycled by row position; setProductListColor uses the array length, so
	 * adding a color changes which row gets which color.
	 */
	private static final int[] PRODUCT_LIST_COLORS = { R.color.color1, R.color.color2,
			R.color.color3, R.color.color4, R.color.color5 };

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Called right after startActivity so these animations apply to this transition instead of
		// the default one.
		activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public static void startAndFinishActivity(Activity activity, Intent intent) {
		// The new screen is started before this one finishes, so the open animation plays between
		// the two.
		startActivity(activity, intent);
		activity.finish();
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
		// Called after finish so the back animations replace the default close transition.
		activity.overridePendingTransition(R.anim.back_incoming, R.anim.back_outgoing);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 拨打电话 */
	public static void doCallByTel(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		// A context that is not an activity has no task to start in, so the call intent needs a
		// new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** ScrollView 中的 ListView 按所有行的高度展开 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured with (0, 0), which is an UNSPECIFIED spec, so
			// every row takes its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows; for example, three rows of 40 px with a 2 px divider
		// give 120 + 2 * 2 = 124 px, and the max(0, ...) keeps an empty adapter at 0 instead of
		// minus one divider.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 分类列表的颜色标签, 按行循环 */
	public static int setProductListColor(int position) {
		// For example, with five colors, position 7 gives 7 % 5 = 2, the third color.
		return PRODUCT_LIST_COLORS[position % PRODUCT_LIST_COLORS.length];
	}
}
