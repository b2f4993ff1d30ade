/*
 * Exercises the content library behind HomeActivity's second tab and the recommended list on home,
 * against RestServer. signedInHome signs in a female account in the normal state, builds
 * HomeActivity and waits until her family member row is stored. Tests switch library categories
 * through tab(), which waits out the tabs' click guard, and read each category's RecyclerView
 * through list(int), which polls until it holds the given number of items. open() turns the
 * activity a screen last started into a built one, so taps can be followed from one screen to the
 * next.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.module.content.ContentSerieListActivity;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.widget.HomeScrollView;
import com.zalsarel.android.mo.widget.jcvideo.JCFullScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The content library of HomeActivity's second tab, and the recommended reading on home.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private RestServer server;
	private Accounts.Account account;
	private HomeActivity home;

	@Before
	public void signedInHome() {
		server = RestServer.start();
		server.reset();
		account = server.accounts.add("13800000001", null, "secret1");
		account.profile.setGender(DTOUserProfile.Gender.FEMALE);
		account.profile.setState(DTOUserProfile.PhysicalState.NORMAL);
		Session.signIn(server, account);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home stores the user as a family member once its startup calls return; waiting for that
		// row keeps the tests from racing that startup.
		Wait.until(() -> FamilyMememberController.queryFamilyMemberByEntityId(account.userId) != null);
	}

	@Test
	public void libraryTabsPageAndOpenSeriesArticleAndVideo() {
		// This button switches home to the library tab.
		home.findViewById(R.id.pager_btn_right).performClick();
		RecyclerView hot = list(5); // the topics, then four hot items
		((ViewGroup) hot.getChildAt(0)).getChildAt(0).performClick();
		// Clicking the topic's first child opens its series list.
		ContentSerieListActivity series = open(home, ContentSerieListActivity.class);
		ListView rows = series.findViewById(R.id.mCardListView);
		Wait.until(() -> { // the series items under a header over the cover
			// Each poll lets the main looper run 50 ms so the list can load and lay out before it
			// is checked.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// A requested layout means child positions may still move, so the rows are read only
			// once it has settled with more than two children.
			return rows.getHeaderViewsCount() == 1 && !rows.isLayoutRequested() && rows.getChildCount() > 2;
		});
		rows.performItemClick(null, 0, 0); // the header over the cover opens nothing
		// getChildAt takes a child index, not an adapter position, so position 2 is shifted by the
		// first visible position; with the list at the top this is child 2.
		View second = rows.getChildAt(2 - rows.getFirstVisiblePosition());
		assertEquals("Weigh at the same time", title(second, R.id.mHomeRecTitle));
		rows.performItemClick(second, 2, 0);
		DetailDocumentActivity article = open(series, DetailDocumentActivity.class);
		WebView page = (WebView) ((ViewGroup) article.findViewById(R.id.mWebViewContainer)).getChildAt(0);
		// The WebView loads its page after the article's details arrive, so the loaded URL is
		// polled before it is compared.
		Wait.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(server.fileUrl("doc-k2.html"), shadowOf(page).getLastLoadedUrl());

		tab(R.id.mCategoryKnowledge);
		assertEquals("How much weight to gain", title(list(5).getChildAt(0), R.id.titleText));
		tab(R.id.mCategoryRecipe);
		// The recipe category shows 10 items first; scrolling to the end loads the rest, 12 in
		// all, and the load_all toast says nothing more remains.
		RecyclerView recipes = list(10);
		scrollToEnd(recipes);
		Wait.until(() -> recipes.getAdapter().getItemCount() == 12);
		assertEquals(home.getString(R.string.message_load_all_data), ShadowToast.getTextOfLatestToast());

		tab(R.id.mCategoryCourse);
		list(3).getChildAt(0).findViewById(R.id.video_frame).performClick();
		// The video asks before playing; the positive button lets it open full screen with the
		// course file from the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		JCFullScreenActivity video = open(home, JCFullScreenActivity.class);
		assertEquals(server.fileUrl("course.mp4"),
				((JCVideoPlayer) video.findViewById(JCVideoPlayer.FULLSCREEN_ID)).url);
	}

	@Test
	public void pullToRefreshReloadsFirstPageAndCategoryPagesFilter() {
		home.findViewById(R.id.pager_btn_right).performClick();
		list(5);
		tab(R.id.mCategoryRecipe);
		RecyclerView all = list(10);
		scrollToEnd(all);
		Wait.until(() -> all.getAdapter().getItemCount() == 12);
		((BGARefreshLayout) all.getParent()).beginRefreshing();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Wait.until(() -> all.getAdapter().getItemCount() == 10);
		// Going back to the top and then to the end again loads the second page once more, showing
		// paging restarted after the refresh.
		all.scrollToPosition(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		scrollToEnd(all);
		Wait.until(() -> all.getAdapter().getItemCount() == 12);

		SmartTabLayout categories = home.findViewById(R.id.viewpagertab);
		// Category tab 2 is "Dinner"; its page, checked as the pager's last child view, must show
		// its own five items starting with the ginger fish, so categories filter rather than
		// repeat the full list.
		assertEquals("Dinner", ((TextView) categories.getTabAt(2)).getText().toString());
		categories.getTabAt(2).performClick();
		ViewPager pages = home.findViewById(R.id.mViewPager);
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			RecyclerView dinner = list(pages.getChildAt(pages.getChildCount() - 1));
			return dinner.getAdapter().getItemCount() == 5 && dinner.getChildCount() > 0
					&& title(dinner.getChildAt(0), R.id.titleText).equals("Steamed fish with ginger");
		});
	}

	@Test
	public void videoNeedsANetworkAndAsksFirstOnMobileData() {
		home.findViewById(R.id.pager_btn_right).performClick();
		list(5);
		tab(R.id.mCategoryCourse);
		View video = list(3).getChildAt(0).findViewById(R.id.video_frame);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the video click toasts warning_network_invalid and shows no
		// dialog, which the unchanged dialog count proves.
		shadowOf(cm).setActiveNetworkInfo(null);
		int dialogs = ShadowDialog.getShownDialogs().size();
		video.performClick();
		assertEquals(home.getString(R.string.warning_network_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// On a connected mobile network the click asks first; the negative button leaves without
		// starting any activity.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		video.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		CountDownLatch held = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// The summary call is held on a latch for up to 10 seconds so the reply can be made to
		// arrive after the user has left the tab.
		server.register("retrieveContentSummary", call -> {
			try {
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			answered.set(true);
			return new JsonObject();
		});
		tab(R.id.mCategoryKnowledge);
		ShadowLooper.idleMainLooper();
		// Switching back before the latch opens means the held reply lands on a tab no longer
		// shown.
		tab(R.id.mCategoryRecommend); // away before the summary comes
		held.countDown();
		int[] rounds = {0};
		// Ten polling rounds after the reply is sent give it time to be handled; list(5) then
		// shows the recommend tab still holds its own five rows.
		Wait.until(() -> answered.get() && ++rounds[0] > 10); // the reply reaches the tab left behind
		list(5);
	}

	@Test
	public void missingArticleShowsTheServerRefusal() {
		// The id "gone" names no article, so the server refuses it and the empty view shows
		// data_not_exist.
		Intent gone = new Intent(home, DetailDocumentActivity.class).putExtra(DetailDocumentActivity.PARAMETER_ID, "gone");
		DetailDocumentActivity article = Robolectric.buildActivity(DetailDocumentActivity.class, gone).setup().get();
		TextView error = article.findViewById(R.id.emptyErrorText);
		Wait.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.data_not_exist), error.getText().toString());
	}

	@Test
	public void homeRecommendsTenAtATimeByDayCachedAndOpensArticle() {
		ListView list = home.findViewById(android.R.id.list);
		// Home's first load gives 14 list entries, and the same 14 are cached in the user's folder
		// under Home_recommend_list.
		Wait.until(() -> list.getAdapter().getCount() == 14);
		assertEquals("How much weight to gain", title(list.getChildAt(1), R.id.mHomeRecTitle));
		List<?> cached = (List<?>) FileCache.readUserFolder(account.userId, "Home_recommend_list");
		assertEquals(14, cached.size());

		HomeScrollView page = home.findViewById(R.id.mHomeScrollView);
		// Scrolling the home page by its content height reaches the bottom, which loads more and
		// brings the list to 23 entries.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		Wait.until(() -> list.getAdapter().getCount() == 23);
		assertEquals("Growth charts explained", title(list.getChildAt(22), R.id.mHomeRecTitle));

		// Clicking entry 22 starts the document screen with the article id k5.
		list.performItemClick(list.getChildAt(22), 22, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("k5", next.getStringExtra(DetailDocumentActivity.PARAMETER_ID));
		assertEquals(DetailDocumentActivity.class.getName(), next.getComponent().getClassName());
	}

	private void tab(int id) {
		try {
			// The sleep is real time on the test thread, since the guard counts wall-clock time
			// rather than looper time.
			Thread.sleep(600); // the tabs ignore a click within 500 ms of the last switch
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		home.findViewById(id).performClick();
	}

	/** The list the library shows, once it holds that many rows. */
	private RecyclerView list(int rows) {
		Wait.until(() -> {
			// The library's container may not hold a RecyclerView yet, so a null is waited through
			// rather than failing.
			RecyclerView list = list(home.findViewById(R.id.mDocLibContainer));
			return list != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
		});
		// The view is looked up again after the wait rather than kept from the last poll.
		return list(home.findViewById(R.id.mDocLibContainer));
	}

	private static RecyclerView list(View page) {
		// Returns null when the page holds no recyclerview, which list(int) relies on while
		// polling.
		return page.findViewById(R.id.recyclerview);
	}

	private static void scrollToEnd(RecyclerView list) {
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Idling the main looper for a second lets the smooth scroll finish and the load of the
		// next page start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static String title(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the activity that the screen started last, which must be of that class. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// The intent is taken from the shadow's queue, so each started activity can be opened
		// once; the class check fails fast when a tap led elsewhere.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T opened = Robolectric.buildActivity(type, next).setup().get();
		// Idling after setup runs the work the new screen posted while starting.
		ShadowLooper.idleMainLooper();
		return opened;
	}
}
