/*
 * Opens PackageDetailActivity with the extras the studio page sends for series 106 of studio 3,
 * then checks how it shows that package. A list of two images gives a pager with one dot per
 * image, while a single image gives a plain image view instead. Both prices, the description, the
 * notes and the web page intent are checked too. The payment tests tap the pay button and read the
 * outcome from the latest toast and from the static PartnerConfig fields. setUp and tearDown reset
 * that shared static state around every test.
 */
package com.ralleno.photograph.control.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.alipay.PartnerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A package (series) of a studio: its images, prices and notes, its web page, and ordering it. */
@RunWith(RobolectricTestRunner.class)
public class PackageDetailActivityTest {

	@Before
	public void setUp() {
		// These fields are static, so values from an earlier test would otherwise still be there.
		// Clearing them means any value read later was set by the activity during this test.
		PartnerConfig.PARTNER = PartnerConfig.SELLER = PartnerConfig.RSA_PRIVATE = null;
		PartnerConfig.ORDER_NUM = null;
	}

	@After
	public void tearDown() {
		// Turns the paid switch off again, so a later test cannot get a successful payment it did
		// not set up itself.
		PayTask.setPaidForTest(false);
	}

	/** Opens 石路儿童摄影's first package as the studio page does. */
	static PackageDetailActivity open(String images) {
		// "images" holds file names joined by '|'. The number of names decides whether the pager
		// or the single image view is used. Every other extra is fixed for this one package.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class)
				.putExtra("studioId", 3).putExtra("seriesId", 106).putExtra("images", images)
				.putExtra("oldprice", "3499").putExtra("price", "2499")
				.putExtra("content", "个人艺术写真：服装3套，精修20张，入册15张，含化妆造型。")
				.putExtra("name", "个人艺术写真")
				.putExtra("url", "http://img.gallery.example/staticmedia/images/series106_b.png")
				.putExtra("attention", "拍摄需提前三天预约；底片全送；节假日加收200元。")
				.putExtra("picture", "series106_b.png");
		// setup() runs create, start and resume, so the views are bound and filled when open
		// returns.
		return Robolectric.buildActivity(PackageDetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsImagesPricesAndNotesAndOpensTheWebPage() throws Exception {
		PackageDetailActivity activity = open("series106_a.png|series106_b.png");
		ViewPager images = (ViewPager) activity.findViewById(R.id.package_detail_auto_viewPager);
		assertEquals(View.VISIBLE, images.getVisibility());
		// There is one indicator child per image name: "series106_a.png|series106_b.png" splits
		// into two names, which gives two dots.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.package_detail_auto_imageview).getVisibility());
		assertEquals("个人艺术写真", StudioTests.text(activity, R.id.package_detail_name));
		assertEquals("2499", StudioTests.text(activity, R.id.package_real_price_text));
		TextView old = (TextView) activity.findViewById(R.id.package_unreal_price_text);
		assertEquals("3499", old.getText().toString());
		// Only the strike-through bit is tested, because other paint flags may also be set on the
		// view.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("个人艺术写真：服装3套，精修20张，入册15张，含化妆造型。",
				StudioTests.text(activity, R.id.package_detail_description));
		assertEquals("拍摄需提前三天预约；底片全送；节假日加收200元。",
				StudioTests.text(activity, R.id.package_detail_attention));

		// The started intent carries the "url" extra unchanged and the "picture" extra under the
		// key "largeImage".
		activity.findViewById(R.id.package_detail_webview_layout).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://img.gallery.example/staticmedia/images/series106_b.png", web.getStringExtra("url"));
		assertEquals("series106_b.png", web.getStringExtra("largeImage"));
	}

	@Test
	public void oneImageShowsWithoutThePager() throws Exception {
		PackageDetailActivity activity = open("series106_a.png");
		assertEquals(View.GONE, activity.findViewById(R.id.package_detail_auto_viewPager).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.package_detail_auto_imageview).getVisibility());
	}

	@Test
	public void aFailedOrderDoesNotGoOnToPay() throws Exception {
		// nobody logged in: the server refuses the order
		PackageDetailActivity activity = open("series106_a.png");
		activity.findViewById(R.id.package_detail_pay_btn).performClick();
		// Without a login the order request is refused. The 3000 ms settle gives an asynchronous
		// reply time to arrive and be handled.
		TestSupport.settle(3000);
		// None of the payment outcome toasts may appear, and neither may the missing-configuration
		// one. This shows that the flow stopped before it reached PayTask.
		assertFalse(Arrays.asList("支付成功", "支付失败", "支付结果确认中", "缺少支付配置，请稍后重试")
				.contains(ShadowToast.getTextOfLatestToast()));
	}

	/** Needs the orders area's /website/orders/save (OrderApi). */
	@Test
	public void anOrderIsPaidThroughAlipay() throws Exception {
		// The login supplies a token, so the server accepts the order. setPaidForTest(true) then
		// makes PayTask report success without any real payment.
		TestSupport.login();
		PayTask.setPaidForTest(true);
		PackageDetailActivity activity = open("series106_a.png");
		activity.findViewById(R.id.package_detail_pay_btn).performClick();
		TestSupport.waitUntil("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// ORDER_NUM is filled from the order reply. PRICE and SUBJECT come from the "price" and
		// "name" extras given in open().
		assertFalse(PartnerConfig.ORDER_NUM.isEmpty());
		assertEquals("2499", PartnerConfig.PRICE);
		assertEquals("个人艺术写真", PartnerConfig.SUBJECT);
	}
}
