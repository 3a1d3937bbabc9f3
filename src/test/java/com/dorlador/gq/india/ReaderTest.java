/*
 * Robolectric tests follow an issue from the magazine tab's cell into ReaderActivity. The app
 * downloads the issue's thumbnails, base assets and per-page zips under
 * Constants.CN_DIRECTORY_PATH, and each PdfFragment hides its thumbnail once its PDF renders. The
 * tests drive the page pager, the thumbnail strip, the top bar, the share dialog, page galleries,
 * the full gallery with its video and 360 items, and the failure paths: a wrong PDF password, an
 * unowned paid issue, a page released while its PDF opens, another issue's page event and a
 * missing zip. reset empties the storage root before each test, and startOnMagazineTab must run
 * before tapMagazineCell because it sets home and magazineTab.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlador.gq.india.activity.BigGalleryActivity;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.fragment.BuyMagazineDialogFragment;
import com.dorlador.gq.india.fragment.CategoryFragment;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.fragment.MagazineBigGalleryFragment;
import com.dorlador.gq.india.fragment.PdfFragment;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.ObserverableModel;
import com.dorlador.gq.india.utils.PdfUtils;
import com.dorlador.gq.india.utils.StorageUtils;
import com.dorlador.gq.india.widgets.PdfPageView;
import com.dorlador.gq.india.widgets.menu.LeftMenu;
import com.dorlador.gq.india.widgets.pager.HtmlGalleryPager;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** Jobs 17 and 18: reading an issue (downloads, unzipping, the reader, PDF pages) and its page galleries. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Both fields are set by startOnMagazineTab.
	 */
	private FragmentActivity home;
	private CategoryFragment magazineTab;

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void reset() {
		MyApp.bus = new Bus(ThreadEnforcer.ANY);
		File root = new File(Constants.CN_DIRECTORY_PATH);
		// Deleting and recreating the root makes every issue download from scratch, which the file
		// checks rely on.
		StorageUtils.deleteDirectory(root);
		root.mkdirs();
	}

	/** The phone home from the start, on the magazine tab. */
	private void startOnMagazineTab() {
		home = (FragmentActivity) AppHost.home(false, null, null);
		AppHost.pass(Duration.ofSeconds(3));
		IndexListFragment index = (IndexListFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeListFrame);
		// Pager item 1 is the magazine tab. Its fragment is found afterwards through its
		// "position" argument.
		index.pager.setCurrentItem(1);
		AppHost.pass(Duration.ofSeconds(2));
		for (Fragment f : index.getChildFragmentManager().getFragments())
			if (f instanceof CategoryFragment && f.getArguments().getInt("position") == 1)
				magazineTab = (CategoryFragment) f;
	}

	/** Taps the magazine cell, the last row of the magazine tab, and starts what the app asked for. */
	private Activity tapMagazineCell() {
		ListView list = (ListView) magazineTab.getView().findViewById(R.id.list);
		// The magazine cell is the tab's last row. A view built by the adapter is passed as the
		// clicked view.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		// aPaidIssueNotOwnedOpensTheBuyDialogInstead expects null here, because for that issue the
		// app shows the buy dialog instead of starting an activity.
		return AppHost.follow(home);
	}

	private static PdfFragment page(ReaderActivity reader, int position) {
		// Only fragments that have a view count. Pages are matched by their 1-based position, and
		// pager item 1 shows page 2, as the "2/3" counter shows.
		if (reader.getSupportFragmentManager().getFragments() != null)
			for (Fragment f : reader.getSupportFragmentManager().getFragments())
				if (f instanceof PdfFragment && f.getView() != null && ((PdfFragment) f).page.getPosition() == position)
					return (PdfFragment) f;
		return null;
	}

	private static View thumbnail(ReaderActivity reader, int position) {
		PdfFragment f = page(reader, position);
		return f == null ? null : f.getView().findViewById(R.id.imgThumbnail);
	}

	/** Waits until the page's PDF has rendered, which hides its thumbnail. */
	private static boolean rendered(final ReaderActivity reader, final int position) {
		// Polls for up to 30 seconds.
		return AppHost.waitFor(Duration.ofSeconds(30), () -> thumbnail(reader, position) != null && thumbnail(reader, position).getVisibility() == View.GONE);
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
		// The UP event shares the DOWN's downTime and comes 50 ms later, so the two read as one
		// short tap.
		touch(v, MotionEvent.ACTION_UP, x, y, t, t + 50);
		AppHost.pass(Duration.ofSeconds(1));
	}

	private static void touch(View v, int action, float x, float y, long down, long at) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN at 90% of the width, then eight moves of 10% each, 10 ms apart (k = 8 gives 0.9 -
		// 0.8 = 0.1), then UP at 10% after 90 ms. This quick leftward drag turns the pager one
		// item forward.
		float w = v.getWidth(), y = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, w * 0.9f, y, t, t);
		for (int k = 1; k <= 8; k++)
			touch(v, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * k), y, t, t + 10 * k);
		touch(v, MotionEvent.ACTION_UP, w * 0.1f, y, t, t + 90);
		AppHost.pass(Duration.ofSeconds(1));
	}

	@Test
	public void freeIssueDownloadsAndTheReaderShowsTurnsAndTogglesItsPages() {
		startOnMagazineTab();
		Activity next = tapMagazineCell();
		assertEquals(ReaderActivity.class, next.getClass());
		ReaderActivity reader = (ReaderActivity) next;
		// The free issue opened here has magazine id "42".
		assertEquals("42", reader.getIntent().getStringExtra("magazineId"));

		// The reader opens before the files land; each page renders once its zip is in.
		assertTrue(rendered(reader, 1));
		assertTrue(rendered(reader, 3));
		// These files come from the thumbnails, base assets and page zips, one folder per page
		// number.
		for (String file : new String[] { "thumbnails/1.jpg", "base_assets/css/awesome.css", "1/pdf.pdf", "2/images.json", "3/pdf.pdf" })
			assertTrue(file, new File(Constants.CN_DIRECTORY_PATH + "42/" + file).isFile());
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pdfPager);
		TextView counter = (TextView) reader.findViewById(R.id.previewPager);
		assertEquals(0, pager.getCurrentItem());

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", counter.getText().toString());

		reader.findViewById(R.id.openThumnails).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		ViewGroup strip = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.relBottomBarThumbs)).getChildAt(0);
		View third = strip.getChildAt(2);
		// The tap lands 5 pixels inside the third thumbnail's top-left corner, so the pager jumps
		// to item 2 and the counter reads "3/3".
		tap(strip, third.getLeft() + 5, third.getTop() + 5);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", counter.getText().toString());

		View topBar = reader.findViewById(R.id.relTopBar);
		View pageImage = ((ViewGroup) page(reader, 3).getView().findViewById(R.id.muPdfPageView)).getChildAt(0);
		tap(pageImage, 100, 100);
		// The first tap slides the top bar up by its full height, and the second brings it back to
		// 0.
		assertEquals(-topBar.getHeight(), topBar.getY(), 0.5);
		tap(pageImage, 100, 100);
		assertEquals(0, topBar.getY(), 0.5);

		reader.findViewById(R.id.btnShare).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_grid));
	}

	@Test
	public void aPageWithImagesShowsItsGalleryAndATapOpensTheFullGallery() {
		startOnMagazineTab();
		ReaderActivity reader = (ReaderActivity) tapMagazineCell();
		assertTrue(rendered(reader, 2));
		HtmlGalleryPager gallery = (HtmlGalleryPager) page(reader, 2).getView().findViewById(R.id.htmlGalleryPager);
		assertTrue(gallery.isShown());
		assertEquals(3, gallery.getAdapter().getCount());
		// Page 1 has no images, so its gallery pager stays GONE.
		assertEquals(View.GONE, page(reader, 1).getView().findViewById(R.id.htmlGalleryPager).getVisibility());

		gallery.getChildAt(0).findViewById(R.id.image).performClick();
		Activity big = AppHost.follow(reader);
		assertEquals(BigGalleryActivity.class, big.getClass());
		AppHost.pass(Duration.ofSeconds(2));
		HtmlGalleryPager full = (HtmlGalleryPager) big.findViewById(R.id.htmlGalleryPager);
		assertEquals(3, full.getAdapter().getCount());
		assertEquals(0, full.getCurrentItem());
		assertNotNull(((ImageView) full.getChildAt(0).findViewById(R.id.image)).getDrawable());

		// The video item fetches its stream from the video host.
		full.setCurrentItem(1);
		AppHost.pass(Duration.ofSeconds(2));
		View video = full.adapter.mCurrentFragment.getView();
		assertEquals(View.VISIBLE, video.findViewById(R.id.icn_play).getVisibility());
		assertEquals("http://127.0.0.1:" + AppHost.PORT + "/media/2001.mp4",
				shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());

		// The 360 item's button opens it on its frames from the page zip, and a drag turns it.
		gallery.setCurrentItem(2);
		AppHost.pass(Duration.ofSeconds(1));
		gallery.adapter.mCurrentFragment.getView().findViewById(R.id.imageBtn).performClick();
		Activity turning = AppHost.follow(reader);
		AppHost.pass(Duration.ofSeconds(2));
		MagazineBigGalleryFragment view360 = (MagazineBigGalleryFragment) ((HtmlGalleryPager) turning
				.findViewById(R.id.htmlGalleryPager)).adapter.mCurrentFragment;
		assertTrue(view360.is360visible());
		ImageView frames = (ImageView) view360.getView().findViewById(R.id.image360);
		Bitmap first = ((BitmapDrawable) frames.getDrawable()).getBitmap();
		long t = SystemClock.uptimeMillis();
		touch(frames, MotionEvent.ACTION_DOWN, 100, 100, t, t);
		touch(frames, MotionEvent.ACTION_MOVE, 120, 100, t, t + 10);
		// A 20-pixel rightward move must swap in a different frame bitmap.
		assertNotSame(first, ((BitmapDrawable) frames.getDrawable()).getBitmap());

		// A sideways drag through the gallery's pager, as a finger gives it, stays on the 360 page.
		HtmlGalleryPager pager = (HtmlGalleryPager) turning.findViewById(R.id.htmlGalleryPager);
		int item = pager.getCurrentItem();
		t = SystemClock.uptimeMillis();
		// The drag runs from 100 to 420 in 40-pixel steps, which is far enough to turn a pager.
		// The item must still be unchanged afterwards.
		touch(pager, MotionEvent.ACTION_DOWN, 100, 100, t, t);
		for (int k = 1; k <= 8; k++)
			touch(pager, MotionEvent.ACTION_MOVE, 100 + 40 * k, 100, t, t + 10 * k);
		touch(pager, MotionEvent.ACTION_UP, 420, 100, t, t + 90);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(item, pager.getCurrentItem());
	}

	/** The reader turned while a page's PDF opens: the released page view takes no document. */
	@Test
	public void aPageReleasedWhileItsPdfOpensTakesNoDocument() throws Exception {
		startOnMagazineTab();
		ReaderActivity first = (ReaderActivity) tapMagazineCell();
		assertTrue(rendered(first, 3));
		first.finish();
		ReaderActivity reader = (ReaderActivity) tapMagazineCell();
		assertTrue(AppHost.waitFor(Duration.ofSeconds(30), () -> page(reader, 1) != null));
		PdfPageView view = (PdfPageView) page(reader, 1).getView().findViewById(R.id.muPdfPageView);
		List<Runnable> held = new ArrayList<Runnable>();
		// Async tasks are held in a list instead of running, so the page loads stop partway while
		// the activity is recreated. They are then run on their own thread, and the page view of
		// the old activity must end with no core.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page loads start
		reader.recreate(); // the screen turns while they open their PDFs
		Thread opening = new Thread(() -> held.forEach(Runnable::run));
		opening.start();
		opening.join();
		ShadowPausedAsyncTask.overrideExecutor(null);
		AppHost.pass(Duration.ofSeconds(2));
		assertNull(view.getMuPDFCore());
	}

	@Test
	public void aPaidIssueNotOwnedOpensTheBuyDialogInstead() {
		startOnMagazineTab();
		LeftMenu menu = (LeftMenu) home.getSupportFragmentManager().findFragmentById(R.id.left_menu);
		ListView issues = (ListView) menu.getView().findViewById(R.id.list);
		// Row 0 of the left menu is the banner, so the issue's row is its position plus one.
		int row = 1 + ((MyApp) home.getApplication()).getMagazinePosition("41");
		issues.performItemClick(issues.getAdapter().getView(row, null, issues), row, row);
		AppHost.pass(Duration.ofSeconds(3));
		assertNull(tapMagazineCell());
		AppHost.pass(Duration.ofSeconds(1));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_premium") instanceof BuyMagazineDialogFragment);
		assertTrue(AppHost.visibleTexts(home).contains("May 2017"));
		// No page folder for issue 41 may appear, because nothing was downloaded for it.
		assertFalse(new File(Constants.CN_DIRECTORY_PATH + "41/1").exists());
	}

	@Test
	public void aPageWhosePdfPasswordIsWrongKeepsItsThumbnailUntilItsZipLands() throws Exception {
		startOnMagazineTab();
		ReaderActivity first = (ReaderActivity) tapMagazineCell();
		assertTrue(rendered(first, 3));
		first.finish();
		// Page 2's PDF replaced by page 1's, which has another password.
		Files.copy(new File(Constants.CN_DIRECTORY_PATH + "42/1/pdf.pdf").toPath(),
				new File(Constants.CN_DIRECTORY_PATH + "42/2/pdf.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);

		ReaderActivity reader = (ReaderActivity) tapMagazineCell();
		assertTrue(rendered(reader, 1));
		// After extra time the thumbnail is still visible with its image, because the page never
		// rendered.
		AppHost.pass(Duration.ofSeconds(3));
		ImageView thumb = (ImageView) thumbnail(reader, 2);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertNotNull(thumb.getDrawable());

		// The page's zip lands again (the issue opened anew without its folder): the page refreshes.
		StorageUtils.deleteDirectory("42/2");
		tapMagazineCell();
		assertTrue(rendered(reader, 2));

		// A first page that does not open ends the spinner with a message.
		Files.copy(new File(Constants.CN_DIRECTORY_PATH + "42/2/pdf.pdf").toPath(),
				new File(Constants.CN_DIRECTORY_PATH + "42/1/pdf.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		final ReaderActivity failed = (ReaderActivity) tapMagazineCell();
		assertTrue(AppHost.waitFor(Duration.ofSeconds(30), () -> failed.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, failed.findViewById(R.id.progress_load_image).getVisibility());
	}

	/** A page of another issue landing before this issue's pages is not taken for them. */
	@Test
	public void theReaderKeepsToItsIssueWhenAnotherIssuesPageLands() {
		startOnMagazineTab();
		final ObserverableModel model = ((MyApp) home.getApplication()).observerablModel;
		final List<Page> other = new ArrayList<Page>();
		other.add(new Page());
		// Issue 41's page lands right after this issue's thumbnails (file 1).
		model.addObserver((o, data) -> {
			if ((Integer) ((Object[]) data)[0] == 1)
				model.triggerObservers(4101, "41", other);
		});
		ReaderActivity reader = (ReaderActivity) tapMagazineCell();
		assertTrue(rendered(reader, 1));
		assertEquals("42", page(reader, 1).page.getMagazineId());
	}

	@Test
	public void anIssueOfTenPagesOrMoreKeepsItsPagesApartFromTheNextIssues() {
		// Issue 41 gets 12 pages and issue 42 gets 3, each with a thumbnail path per page number.
		// loadPages must return exactly each issue's own pages.
		List<Issue> issues = new ArrayList<Issue>();
		for (String id : new String[] { "41", "42" }) {
			Issue issue = new Issue();
			issue.setMagazineId(id);
			issue.setMagazineTitle(id);
			issue.setIssueDate(id);
			issue.setDate(id);
			issue.setImage("");
			issue.setProductId("");
			issue.setUrlFolder("");
			issue.setUpdated(id);
			issues.add(issue);
		}
		DataManager.get().insertMagazines(issues, new ArrayList<Issue>());
		for (String id : new String[] { "41", "42" }) {
			List<Page> pages = new ArrayList<Page>();
			for (int n = 1; n <= (id.equals("41") ? 12 : 3); n++) {
				Page page = new Page();
				page.setSection("1");
				page.setMonth(id);
				page.setThumbnail("thumbnails/" + n + ".jpg");
				pages.add(page);
			}
			DataManager.get().insertPages(pages, id);
		}
		assertEquals(12, DataManager.get().loadPages("41").size());
		assertEquals(3, DataManager.get().loadPages("42").size());
	}

	@Test
	public void anEncryptedPageZipUnpacksIntoTheFolderTheReaderReads() throws Exception {
		// Folder of issue 42's page zips on the local server.
		String folder = "http://127.0.0.1:" + AppHost.PORT + "/files/42/issue/";
		final List<String> results = new ArrayList<String>();
		DataManager.DownloadCallback callback = new DataManager.DownloadCallback() {
			public void handleProgress(int progress) {}
			public void handleSuccess() { results.add("success"); }
			public void handleFailure() { results.add("failure"); }
		};
		DataManager.get().downlodPageZip("42", folder + "2.zip", callback);
		AppHost.waitFor(Duration.ofSeconds(30), () -> !results.isEmpty());
		assertEquals("[success]", results.toString());

		Page page = new Page();
		page.setMagazineId("42");
		page.setPosition(2);
		// The zip unpacks into the page's folder, including its gallery images, and the zip file
		// itself must be gone afterwards.
		assertTrue(new File(page.getImagesPath()).isFile());
		assertTrue(new File(page.getFolderPath() + "images/gallery-1.png").isFile());
		assertFalse(new File(Constants.CN_DIRECTORY_PATH + "42/2.zip").exists());
		// The page's password opens the unpacked PDF, and its first page is 420 points wide.
		PointF size = PdfUtils.getPdfCore(page.getPdfPath(), page.getPassword()).getPageSize(0);
		assertEquals(420, size.x, 0.5);

		// A zip the server does not have ends in handleFailure.
		DataManager.get().downlodPageZip("42", folder + "9.zip", callback);
		AppHost.waitFor(Duration.ofSeconds(30), () -> results.size() == 2);
		assertEquals("[success, failure]", results.toString());
	}
}
