/*
 * Robolectric tests that build MainActivity, switch to its first tab and drive the home screen
 * against the backend that Host.backend starts before every test. Each test first fetches the
 * reference data itself through Host.post and the Utils parsers, then compares the screen with it.
 * Loads run asynchronously, so checks poll with Host.idleUntil, and launched screens are read from
 * Host.nextStarted. State outlives a single activity within a test: the HomeSqliteHelper cache and
 * the SharePerfenceUtil preferences written by one home() are what a later home() reads, including
 * when it runs offline.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.AdvertisementBean;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.beans.SearchList;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.db.HomeSqliteHelper;
import com.renrorio.travel.shadows.SimulatedGeocoder;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.Utils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The home tab's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedGeocoder.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		Host.backend();
	}

	@After
	public void settle() {
		// Runs after every test, failed ones included, so whatever the previous test left for
		// Host.settle is handled before the next test.
		Host.settle();
	}

	/**
	 * Each call builds a new MainActivity through the whole create-start-resume lifecycle and
	 * returns its tab 0, so two calls share nothing but preferences, the database and the backend.
	 */
	private static HomeActivity home() {
		return Host.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
	}

	/**
	 * Polls for up to 10 s until the goods list has an adapter and at least one row, and fails the
	 * test otherwise, so an empty server list fails here too.
	 */
	private static ListView loaded(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.search_goods_listView);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0, 10000));
		return list;
	}

	/**
	 * Waits up to 10 s for the next started intent and checks only the class it targets; the
	 * caller reads the extras from the returned intent.
	 */
	private static Intent started(Class<?> activity) {
		Intent intent = Host.nextStarted(10000);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void goodsRowsComeFromTheServerOpenTheirDetailAndAreShownFromTheCacheOffline() throws Exception {
		// Uses the request arguments "home" and "1" so the count, id and type compared below come
		// from the same list the screen loads.
		List<GoodsListBean> server = Utils.analyGoodsList(Host.post(R.string.goods_list_url, "home", "1"));
		// After a tap on the launcher icon; the page opens at its top, above the rows.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeActivity home = home();
		ListView list = loaded(home);
		assertEquals(server.size(), list.getCount());
		// A scroll of 0 shows the list loading did not pull the scroll view down to the rows.
		assertEquals(0, home.findViewById(R.id.scrollview_home).getScrollY());
		// Position 2 is the third row, so the extras must match server.get(2).
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = started(GoodsInfoActivity.class);
		assertEquals(server.get(2).getId(), detail.getStringExtra("goods_id"));
		assertEquals(server.get(2).getType(), detail.getStringExtra("type"));
		HomeSqliteHelper cache = new HomeSqliteHelper(Host.app());
		// The cache is written asynchronously after display; this waits for every goods row and
		// exactly 3 ads, which the offline half below depends on.
		assertTrue(Host.idleUntil(() -> cache.getGoods().size() == server.size() && cache.getAd().size() == 3, 10000));

		// Offline, a fresh home page must be built from the cache: no panel, the last cached row's
		// name on screen and one dot per cached ad.
		Host.offline();
		HomeActivity offline = home();
		assertEquals(View.GONE, offline.findViewById(R.id.show_noNetwork).getVisibility());
		assertTrue(Host.texts(offline).contains(server.get(server.size() - 1).getName()));
		assertEquals(3, ((ViewGroup) offline.findViewById(R.id.home_goods_viewGroup)).getChildCount());
	}

	@Test
	public void offlineWithoutCacheShowsTheNoNetworkPanelAndUpdateDataRetries() {
		// Nothing has been loaded in this test, so the offline home page has only the no-network
		// panel to show.
		Host.offline();
		HomeActivity home = home();
		View panel = home.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, panel.getVisibility());
		home.findViewById(R.id.update_data).performClick();
		// A retry while still offline leaves the panel in place.
		assertEquals(View.VISIBLE, panel.getVisibility());
		Host.online();
		home.findViewById(R.id.update_data).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		loaded(home);
		// The carousel, which had nothing to turn, turns now.
		TextView title = (TextView) home.findViewById(R.id.home_ad_textView);
		// Waits 12 s, longer than loaded's 10 s, because the title only changes on the carousel's
		// next turn.
		assertTrue(Host.idleUntil(() -> title.getText().toString().equals("苗族手工银手镯 匠心之作"), 12000));
	}

	@Test
	public void carouselHasAPageAndDotPerAdTurnsByItselfAndOpensTheAdsDetail() throws Exception {
		List<AdvertisementBean> ads = Utils.analyAdvertisement(Host.post(R.string.advertisement_url));
		// The platform ad was closed a moment ago: it stays hidden for its hours.
		SharePerfenceUtil.saveAdTime(Host.app(), 24);
		HomeActivity home = home();
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.home_goods_viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.home_goods_viewGroup);
		TextView title = (TextView) home.findViewById(R.id.home_ad_textView);
		// One dot is created per ad from the server.
		assertTrue(Host.idleUntil(() -> dots.getChildCount() == ads.size(), 10000));
		// After each automatic turn the title is that ad's title and only that dot uses the "yes"
		// drawable; with three ads and turn = 2, dots 0 and 1 are "no" and dot 2 is "yes".
		for (int turn = 1; turn <= 2; turn++) {
			String next = ads.get(turn).getTitle();
			assertTrue(Host.idleUntil(() -> title.getText().toString().equals(next), 12000));
			for (int i = 0; i < ads.size(); i++) {
				assertEquals(i == turn ? R.drawable.home_img_point_yes : R.drawable.home_img_point_no,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
			}
		}
		// The test expects ad 1 to open a goods detail with type "1" and ad 2 to open an
		// information detail.
		page(pager, 1).performClick();
		Intent goods = started(GoodsInfoActivity.class);
		assertEquals(ads.get(1).getId(), goods.getStringExtra("goods_id"));
		assertEquals("1", goods.getStringExtra("type"));
		page(pager, 2).performClick();
		assertEquals(ads.get(2).getId(), started(InformationInfoActivity.class).getStringExtra("information_id"));
		assertEquals(View.GONE, home.findViewById(R.id.home_showad_rlayid).getVisibility());
	}

	/**
	 * Pager children are not matched by child index: the page at index sits at left = index ×
	 * pager width, so with a 480 px pager page 2 is the child whose left is 960. Throws
	 * AssertionError when no child is there.
	 */
	private static View page(ViewGroup pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + index);
	}

	@Test
	public void platformAdShowsOpensItsLinkAndCloseHidesItForItsHours() {
		HomeActivity home = home();
		View overlay = home.findViewById(R.id.home_showad_rlayid);
		// The carousel's turns pick one of the two ads at random; one may show.
		assertTrue(Host.idleUntil(() -> overlay.getVisibility() == View.VISIBLE, 60000));
		overlay.performClick();
		Intent link = Host.nextStarted(2000);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is the server root from R.string.ip plus the image path.
		assertEquals(Host.app().getString(R.string.ip) + "img/platform1.png", link.getDataString());
		// Taken just before the close click, so the stored time must be now plus 24 × 3 600 000
		// ms, within the 1000 ms allowed.
		long now = System.currentTimeMillis();
		home.findViewById(R.id.home_closead_ivid).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(SharePerfenceUtil.getShouldAdShow(Host.app()));
		long until = Host.app().getSharedPreferences("travel", 0).getLong("ad_hidden_until", 0);
		assertEquals(now + 24 * 3600000, until, 1000);
	}

	@Test
	public void aNewerVersionOffersItsApkAndYesDownloadsAndInstallsIt() {
		// LoadingActivity starts MainActivity once the location fix below arrives; that intent is
		// used to build the MainActivity whose version check shows the dialog.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Host.locate(26.5, 106.7, "贵阳市");
		Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().endsWith("1.1"));
		File apk = new File(Constant.APK_PATH);
		// Deleted first so the length check at the end can only pass on a fresh download.
		apk.delete();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = Host.nextStarted(10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The downloaded file must be as long as the file the backend serves.
		assertEquals(new File("stubs/backend/file/Travel.apk").length(), apk.length());
	}

	@Test
	public void theSameVersionIsSavedAndAskedForAgainOnlyAfterAWeek() {
		String app = Host.app().getPackageName();
		// With the installed version equal to the server's, no dialog is expected, but the check
		// time is saved.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.1";
		long before = System.currentTimeMillis();
		loaded(home());
		// A saved time at or after before shows it was written by this start.
		assertTrue(Host.idleUntil(() -> SharePerfenceUtil.getVersionTime(Host.app()) >= before, 10000));
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.0";
		loaded(home());
		// A condition that is never true just runs the looper for 1.5 s, giving a dialog time to
		// appear.
		Host.idleUntil(() -> false, 1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Moves the saved time back 8 days (8 × 86 400 000 ms), past the one-week gap, so the next
		// start asks again.
		Host.app().getSharedPreferences("travel", 0).edit().putLong("version_time", before - 8 * 86400000L).commit();
		home();
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
	}

	@Test
	public void headerIconOpensLoginWithoutAUserOrAfterLogoutAndTheUserPageWithOne() {
		HomeActivity home = home();
		home.findViewById(R.id.back_img_id).performClick();
		started(LoginActivity.class);
		Host.newUser();
		home.findViewById(R.id.back_img_id).performClick();
		started(MyActivity.class);
		// Clearing the saved user acts as a logout for the header icon.
		SharePerfenceUtil.setUserInfo(Host.app(), null);
		home.findViewById(R.id.back_img_id).performClick();
		started(LoginActivity.class);
	}

	@Test
	public void searchOpensTheMatchingGoodsAndTellsOfAnEmptyKeywordOrNoMatch() throws Exception {
		EditText keyword = (EditText) home().findViewById(R.id.merchant_search_id2);
		// An Enter key-up in the keyword field starts the search.
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		keyword.dispatchKeyEvent(enter);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty keyword must start nothing at all.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		keyword.setText("牛肉");
		keyword.dispatchKeyEvent(enter);
		Intent intent = started(SearchActivity.class);
		assertEquals("", keyword.getText().toString());
		// Reference results for the keyword with type "0"; every row must contain the keyword.
		List<SearchList> server = Utils.analySearchList(Host.post(R.string.search_url, "name", "牛肉", "type", "0"));
		// Robolectric records the started intent without starting it, so SearchActivity is built
		// from that intent here.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_listView);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(server.size(), list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(list.getItemAtPosition(i).toString().contains("牛肉"));
		}
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(server.get(1).getId(), started(GoodsInfoActivity.class).getStringExtra("goods_id"));

		// Reuses the same intent with a keyword no goods match; only the not-found toast is
		// expected.
		intent.putExtra("name", "没有这种东西");
		Robolectric.buildActivity(SearchActivity.class, intent).setup();
		String none = Host.app().getString(R.string.not_aboat_hint_data);
		assertTrue(Host.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
