/*
 * Checks product management against the fake server: categories with their product counts, the
 * paged product lists per category, search, the add and edit form with its picture chain, and
 * taking products down and putting them back up. Helpers read and change the server's tables in
 * place, so a test can set up data (freshNames) or make a call fail by removing a row, then
 * restore it. Dialog answers go through answerDialog, and the picture chain of gallery then crop
 * is replayed by cropFromGallery and pickPicture. Each list waits for its first page of ten rows
 * before acting, because pages arrive after the screen has started.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calmevio.orderapp.activity.ProductInfoActivity;
import com.calmevio.orderapp.activity.ProductListActivity;
import com.calmevio.orderapp.activity.ProductManageActivity;
import com.calmevio.orderapp.activity.XiaJiaProductActivity;
import com.calmevio.orderapp.model.ProductCategoryBO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class ProductTest extends AppTestCase {




	/**
	 * A null input leaves the dialog's text field as it is, for dialogs that only ask for
	 * confirmation. An empty string is typed in, so the empty-name check can be reached.
	 */
	private static void answerDialog(int button, String input) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (input != null) {
			((EditText) dialog.findViewById(R.id.again_pwd_et)).setText(input);
		}
		dialog.findViewById(button).performClick();
	}

	/**
	 * Returns the server's own JsonObject for the product, not a copy, so tests can read fields
	 * after a save or remove and re-add the same object. Returns null when no row has the id.
	 */
	private JsonObject product(int productId) {
		for (JsonElement e : server.table("products")) {
			if (e.getAsJsonObject().get("productId").getAsInt() == productId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Every product's name starts with 鲜, so that one word finds them all. */
	private void freshNames() {
		// Changes the server's rows in place, so only searches and pages answered after this call
		// see the new names.
		for (JsonElement e : server.table("products")) {
			e.getAsJsonObject().addProperty("name", "鲜" + e.getAsJsonObject().get("name").getAsString());
		}
	}

	private static void search(Activity activity, String text) {
		// The title bar's right button runs the search once the field is open.
		setText(activity, R.id.search_et, text);
		activity.findViewById(R.id.right_titlebar_layout).performClick();
	}

	private ProductListActivity fruitList() throws Exception {
		// Product type 1 is the fruit category, the first one on the manage screen.
		ProductCategoryBO fruit = new ProductCategoryBO();
		fruit.setProductType(1);
		fruit.setProductName("水果");
		ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra(ProductCategoryBO.TAG, fruit));
		// Returns after the first page of ten has arrived, so callers can read rows at once.
		waitForRows((ListView) list.findViewById(R.id.product_list), 10);
		return list;
	}

	@Test
	public void categoriesAreListedAddedRenamedAndDeleted() throws Exception {
		logIn();
		ProductManageActivity manage = start(ProductManageActivity.class, null);
		final ListView categories = (ListView) manage.findViewById(R.id.product_category_list);
		waitForRows(categories, 2);
		// The count column shows how many products the category holds, here 12.
		assertEquals("水果", ((android.widget.TextView) row(categories, 0).findViewById(R.id.product_category_tv)).getText().toString());
		assertEquals("12", ((android.widget.TextView) row(categories, 0).findViewById(R.id.product_num_tv)).getText().toString());

		manage.findViewById(R.id.add_category_layout).performClick();
		// The duplicate check answers at once from the listed names, with no server round trip, so
		// the toast can be read without waiting.
		answerDialog(R.id.confirm_btn, "水果");
		assertEquals("分类已存在，请重输...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		answerDialog(R.id.confirm_btn, "");
		assertEquals("请输入分类名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A new name goes to the server, and the list reloads to three rows once it answers.
		answerDialog(R.id.confirm_btn, "蔬菜");
		waitForToast("分类添加成功");
		waitForRows(categories, 3);

		View first = row(categories, 0);
		// Tapping a row's manage area unfolds its footer with the modify and delete buttons.
		first.findViewById(R.id.manage_layout).performClick();
		assertTrue(shown(first.findViewById(R.id.footer)));
		first.findViewById(R.id.modify_btn).performClick();
		// The rename dialog opens prefilled with the current name.
		assertEquals("水果", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.again_pwd_et)).getText().toString());
		answerDialog(R.id.confirm_btn, "鲜果");
		waitForToast("分类修改成功");
		// The rename is stored on the server's first category row.
		assertEquals("鲜果", server.table("categories").get(0).getAsJsonObject().get("productName").getAsString());

		row(categories, 1).findViewById(R.id.delete_btn).performClick();
		answerDialog(R.id.confirm_btn, null);
		waitForToast("分类删除成功");
		// The list drops to two rows while the server's table still holds three entries.
		waitForRows(categories, 2);
		assertEquals(3, server.table("categories").size());

		// Tapping a category opens its product list, carrying the category with its product type.
		categories.performItemClick(row(categories, 0), 0, 0);
		Intent intent = nextStarted(manage);
		assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, ((ProductCategoryBO) intent.getSerializableExtra(ProductCategoryBO.TAG)).getProductType());
	}

	@Test
	public void aCategorysProductsPageByTheFooterUntilNoneAreLeft() throws Exception {
		logIn();
		final ProductListActivity activity = fruitList();
		ListView list = (ListView) activity.findViewById(R.id.product_list);
		// The first page is the only one checked row by row.
		assertRows(list);
		// a second tap while the page is on its way asks for no other
		activity.findViewById(R.id.list_footer).performClick();
		// The footer ignores the second tap while the first page request is still on its way; only
		// two more rows arrive, not four.
		activity.findViewById(R.id.list_footer).performClick();
		waitForRows(list, 12);
		// Page two had two rows, fewer than ten, yet the footer still offers more. Only an empty
		// page ends the list.
		assertFalse(shown(activity.findViewById(R.id.listview_foot_progress)));
		assertEquals("更多...", text(activity, R.id.listview_foot_more_tv));
		activity.findViewById(R.id.list_footer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多啦".equals(text(activity, R.id.listview_foot_more_tv));
			}
		});
		// The third page is empty, so the total stays at 12 (10 + 2 + 0) and the footer shows the
		// end text.
		assertEquals(12, rows(list));
	}

	@Test
	public void searchResultsPageWithinTheCategory() throws Exception {
		logIn();
		ProductListActivity activity = fruitList();
		ListView list = (ListView) activity.findViewById(R.id.product_list);
		freshNames();
		// The first tap on the title bar only opens the search field.
		activity.findViewById(R.id.right_titlebar_layout).performClick();
		search(activity, "鲜");
		waitForRows(list, 10);
		activity.findViewById(R.id.list_footer).performClick();
		// Row 13, the last of 14, still carries product type 1, so the search's second page stays
		// inside the category.
		waitForRows(list, 14);
		assertEquals(1, ((com.calmevio.orderapp.model.ProductBO) list.getItemAtPosition(13)).getProductType());
	}

	/** A row shows the picture, the hot mark, the name, price per unit and the description. */
	private static void assertRows(ListView list) {
		// The first fruit row has an empty description, so the placeholder text is shown. Its
		// price 3.5 is joined to its unit as "3.5元/斤".
		View apple = row(list, 0);
		assertEquals("苹果", ((android.widget.TextView) apple.findViewById(R.id.product_name_tv)).getText().toString());
		assertEquals("3.5元/斤", ((android.widget.TextView) apple.findViewById(R.id.price_tv)).getText().toString());
		assertEquals("暂无商品介绍", ((android.widget.TextView) apple.findViewById(R.id.product_desc)).getText().toString());
		assertTrue(shown(apple.findViewById(R.id.hot_iv)));
		assertEquals("新鲜香蕉", ((android.widget.TextView) row(list, 1).findViewById(R.id.product_desc)).getText().toString());
		// The hot mark follows each product: shown on the first row, hidden on the third.
		assertFalse(shown(row(list, 2).findViewById(R.id.hot_iv)));
	}

	@Test
	public void searchOpensOnTheFirstTapShakesWhenEmptyAndClearCloses() throws Exception {
		logIn();
		freshNames();
		ActivityController<ProductManageActivity> controller = Robolectric.buildActivity(ProductManageActivity.class).setup();
		final ProductManageActivity manage = controller.get();
		waitForRows((ListView) manage.findViewById(R.id.product_category_list), 2);
		manage.findViewById(R.id.right_titlebar_layout).performClick();
		// The first tap on the title bar opens the search field without searching.
		assertTrue(shown(manage.findViewById(R.id.search_et)));
		manage.findViewById(R.id.right_titlebar_layout).performClick();
		// A second tap with the field still empty starts an animation on the field instead of a
		// search.
		assertNotNull(manage.findViewById(R.id.search_et).getAnimation());

		search(manage, "鲜");
		ListView products = (ListView) manage.findViewById(R.id.product_list);
		// From the manage screen the search covers every category, so the results run past one
		// category's twelve products.
		waitForRows(products, 10);
		// a second tap while the page is on its way asks for no other
		manage.findViewById(R.id.list_footer).performClick();
		manage.findViewById(R.id.list_footer).performClick();
		// Again the second tap is ignored, so 15 rows come from two pages (10 + 5), and the footer
		// still offers more.
		waitForRows(products, 15);
		assertEquals("更多...", text(manage, R.id.listview_foot_more_tv));

		// a new search starts at its first page
		search(manage, "橙");
		// A new word drops the old results and asks for page one again, here two rows. The
		// category list stays hidden while results are shown.
		waitForRows(products, 2);
		assertFalse(shown(manage.findViewById(R.id.product_category_list)));

		// back from a found product, the search results show again
		products.performItemClick(row(products, 0), 0, 0);
		// Opening a found product leaves the manage screen, so the restart below is what happens
		// on the way back.
		assertEquals(ProductInfoActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		controller.pause().stop().restart();
		controller.resume();
		// The restart reloads the last search rather than the categories.
		waitForRows(products, 2);
		assertFalse(shown(manage.findViewById(R.id.product_category_list)));

		setText(manage, R.id.search_et, "咖啡");
		manage.findViewById(R.id.right_titlebar_layout).performClick();
		// A search with no results shows a toast.
		waitForToast("抱歉，未找到您要搜索的商品，请重输...");

		manage.findViewById(R.id.delete_iv).performClick();
		// The clear icon closes the search and brings the category list back.
		assertFalse(shown(manage.findViewById(R.id.search_et)));
		waitForRows((ListView) manage.findViewById(R.id.product_category_list), 2);
	}

	@Test
	public void addAProductWithAPictureAfterTheFieldChecks() throws Exception {
		logIn();
		ProductListActivity list = fruitList();
		list.findViewById(R.id.product_add_layout).performClick();
		Intent intent = nextStarted(list);
		// The add button starts the form with flag "add"; the test starts the same intent.
		assertEquals("add", intent.getStringExtra("flag"));
		final ProductInfoActivity info = start(ProductInfoActivity.class, intent);
		assertEquals("添加商品", text(info, R.id.center_titlebar_tv));

		info.findViewById(R.id.confirm_btn).performClick();
		// The fields are checked in order: name, then price, then unit. Each press stops at the
		// first empty field and sets the error on that field.
		assertEquals("请输入商品名称", ((EditText) info.findViewById(R.id.product_name_et)).getError().toString());
		setText(info, R.id.product_name_et, "蓝莓");
		info.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入商品价格", ((EditText) info.findViewById(R.id.product_price_et)).getError().toString());
		setText(info, R.id.product_price_et, "15.8");
		info.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入商品规格", ((EditText) info.findViewById(R.id.product_unit_et)).getError().toString());
		setText(info, R.id.product_unit_et, "盒");

		// a crop app that writes its result to a file gives no bitmap back: the picture stays as it was
		shadowOf(info).receiveResult(cropFromGallery(info, info.findViewById(R.id.product_iv)), Activity.RESULT_OK,
				new Intent().putExtra("output", android.net.Uri.parse("file:///sdcard/crop.jpg")));
		// The result carries only an output URI and no "data" bitmap, so no picture file is made.
		assertNull(App.productImageFile);

		pickPicture(info, info.findViewById(R.id.product_iv));
		// With a bitmap in the result, the form stores the picture in App.productImageFile.
		assertNotNull(App.productImageFile);
		info.findViewById(R.id.confirm_btn).performClick();
		waitForToast("商品保存成功");
		assertTrue(info.isFinishing());
		// The new product is the last row on the server. Its type comes from the category that
		// opened the form, and its photo is stored under the server's files path.
		JsonObject added = server.table("products").get(server.table("products").size() - 1).getAsJsonObject();
		assertEquals("蓝莓", added.get("name").getAsString());
		assertEquals(1, added.get("productType").getAsInt());
		assertTrue(added.get("productPhoto").getAsString().startsWith(com.calmevio.orderapp.http.Httprequest.SERVER_URL + "files/"));
	}

	/** The gallery, then the crop, as the photo dialog's second choice starts them. */
	static void pickPicture(Activity activity, View picture) {
		// Runs the whole chain from the tap on the picture to the crop's intent, then answers the
		// crop with a 150×150 bitmap under "data".
		Intent crop = cropFromGallery(activity, picture);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** The gallery's picture handed to the crop: the crop's intent. */
	static Intent cropFromGallery(Activity activity, View picture) {
		// The tap opens the photo dialog. Its cancel_btn is the second choice, which starts the
		// gallery.
		picture.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// Each step is started for a result, so its intent is taken from the shadow and answered
		// in turn: the gallery's pick leads to the crop.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is returned unanswered, so callers choose what the crop sends back.
		return crop;
	}

	@Test
	public void editAProductFromItsRow() throws Exception {
		logIn();
		ProductListActivity activity = fruitList();
		ListView list = (ListView) activity.findViewById(R.id.product_list);
		View apple = row(list, 0);
		apple.findViewById(R.id.manage_layout).performClick();
		apple.findViewById(R.id.modify_btn).performClick();
		Intent intent = nextStarted(activity);
		// Modify opens the same form with flag "modify", filled from the row.
		assertEquals("modify", intent.getStringExtra("flag"));
		ProductInfoActivity info = start(ProductInfoActivity.class, intent);
		assertEquals("苹果", text(info, R.id.product_name_et));
		// The price is shown with two decimals, "3.50", where the row shows "3.5".
		assertEquals("3.50", text(info, R.id.product_price_et));
		setText(info, R.id.product_name_et, "红富士苹果");
		info.findViewById(R.id.confirm_btn).performClick();
		waitForToast("商品保存成功");
		assertEquals("红富士苹果", product(101).get("name").getAsString());
		// Only the name was changed; the stored price stays "3.50".
		assertEquals("3.50", product(101).get("price").getAsString());
		assertTrue(App.isProductInfo);
	}

	@Test
	public void takeDownAndReList() throws Exception {
		logIn();
		ProductListActivity activity = fruitList();
		ListView list = (ListView) activity.findViewById(R.id.product_list);
		View apple = row(list, 0);
		apple.findViewById(R.id.manage_layout).performClick();
		apple.findViewById(R.id.delete_btn).performClick();
		answerDialog(R.id.confirm_btn, null);
		waitForToast("商品已下架");
		// Taking a product down removes its row at once, so the first page goes from ten rows to
		// nine, and the server marks the product with status 1.
		assertEquals(9, rows(list));
		assertEquals(1, product(101).get("status").getAsInt());

		ActivityController<XiaJiaProductActivity> controller = Robolectric.buildActivity(XiaJiaProductActivity.class).setup();
		final XiaJiaProductActivity down = controller.get();
		ListView downList = (ListView) down.findViewById(R.id.product_list);
		// Three products are taken down, shown on a single page.
		waitForRows(downList, 3);
		// the next page is empty: the end of the list
		down.findViewById(R.id.list_footer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多啦".equals(text(down, R.id.listview_foot_more_tv));
			}
		});
		// An empty next page ends the list and hides the footer's progress.
		assertFalse(shown(down.findViewById(R.id.listview_foot_progress)));

		View first = row(downList, 0);
		assertTrue(shown(first.findViewById(R.id.up_btn)));
		// A taken-down row offers the up button in place of the more icon.
		assertFalse(shown(first.findViewById(R.id.more_iv)));
		// a product the server no longer has stays in the list
		JsonObject gone = product(101);
		// Removes the very object product() returned, so the same object can be added back below.
		server.table("products").remove(gone);
		first.findViewById(R.id.up_btn).performClick();
		answerDialog(R.id.confirm_btn, null);
		waitForToast("商品不存在");
		// A failed re-list leaves the row where it was.
		assertEquals(3, rows(downList));
		server.table("products").add(gone);
		first.findViewById(R.id.up_btn).performClick();
		answerDialog(R.id.confirm_btn, null);
		waitForToast("商品已上架");
		// Once the product exists again, re-listing it removes its row: three rows become two.
		assertEquals(2, rows(downList));

		// leaving and coming back keeps the search's results
		down.findViewById(R.id.right_titlebar_layout).performClick();
		// A search inside the taken-down list finds one product; after a stop and restart the list
		// still shows that one result.
		search(down, "榴莲");
		waitForRows(downList, 1);
		controller.pause().stop().restart();
		controller.resume();
		waitForRows(downList, 1);
	}
}
