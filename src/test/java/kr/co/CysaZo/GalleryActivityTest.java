/*
 * Robolectric tests for GalleryActivity, fed by a fake provider registered under the media
 * authority. Each test opens the activity and waits until the background load fills items and
 * builds the adapter. It then drives the grid through item clicks, scroll-state changes and direct
 * getView calls. The provider's static sortOrder and gate let a test see that a query ran and hold
 * it open. Thumbnails come from ShadowMediaStore's stub bitmap, so the view and cache checks
 * compare object identity.
 */
package kr.co.CysaZo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kr.co.CysaZo.Gallery.LruMemoryCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	// The host's media provider: three images, newest first
	public static class MediaProvider extends ContentProvider {
		/**
		 * Holds the last query's sort order. It is volatile because the query can run on a
		 * background thread while the test thread polls it.
		 */
		public static volatile String sortOrder;
		/**
		 * When set, the query blocks until the latch is counted down, which holds a reload
		 * mid-way. setUp clears it so no later test blocks.
		 */
		public static CountDownLatch gate;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MediaProvider.sortOrder = sortOrder;
			try {
				// An interrupt just ends the wait, and the rows are still returned.
				if (gate != null) gate.await();
			} catch (InterruptedException e) {
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			// Rows come out as ids 3, 2, 1 whatever order is asked for, so position 0 is id 3 with
			// the path /sdcard/DCIM/3.jpg.
			for (int id = 3; id >= 1; id--) {
				cursor.newRow().add("_id", id).add("_data", "/sdcard/DCIM/" + id + ".jpg");
			}
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The gate is static, so it must be reset here or a latch left by one test would block the
		// next.
		MediaProvider.gate = null;
	}

	/**
	 * Polls up to 300 times at 10 ms each, about 3 seconds. Each round drains the main looper so
	 * that work posted back from background threads gets delivered. On timeout it returns quietly,
	 * so callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	static GalleryActivity open(Intent intent) throws InterruptedException {
		final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		waitFor(() -> activity.adapter != null);
		return activity;
	}

	static GalleryActivity.ViewHolder cell(GalleryActivity activity, int position) {
		// Binds a new cell with no convertView, so it shows the adapter's current state rather
		// than what the grid drew earlier.
		View view = activity.adapter.getView(position, null, activity.gridView);
		return (GalleryActivity.ViewHolder) view.getTag();
	}

	static Bitmap shown(GalleryActivity.ViewHolder holder) {
		BitmapDrawable drawable = (BitmapDrawable) holder.thumbView.getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void openingFillsTheGridNewestFirst() throws Exception {
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, new Intent()).setup();
		GalleryActivity activity = controller.get();
		waitFor(() -> activity.adapter != null);

		// The activity must order by date_added descending, so the newest image comes first;
		// startsWith allows further ordering after it.
		assertTrue(MediaProvider.sortOrder.startsWith("date_added desc"));
		assertEquals(3, activity.gridView.getAdapter().getCount());
		assertEquals("3", activity.items.get(0).getId());
		// With no max_upload_count extra the limit is 4. The label reads checked/limit, and
		// sending stays disabled with nothing checked.
		assertEquals("전송(0/4)", activity.selectButton.getText().toString());
		assertFalse(activity.selectButton.isEnabled());

		// a second resume reloads into a new list while the grid keeps showing the old one
		activity.gridView.performItemClick(null, 0, 0);
		GalleryActivity.ThumbAdapter shownAdapter = activity.adapter;
		MediaProvider.sortOrder = null;
		// Blocks the reload's query so the old adapter can be inspected before new rows arrive.
		MediaProvider.gate = new CountDownLatch(1);
		controller.newIntent(new Intent().putExtra("max_upload_count", 2)).pause().resume();
		waitFor(() -> MediaProvider.sortOrder != null);
		assertEquals(3, shownAdapter.getCount());
		// The new intent's limit of 2 already shows in the label while the query is still held.
		assertEquals("전송(0/2)", activity.selectButton.getText().toString());
		assertFalse(activity.selectButton.isEnabled());

		// Releasing the gate lets the reload finish. The activity then swaps in a new adapter, and
		// item 0 of the new list is unchecked although it was checked before.
		MediaProvider.gate.countDown();
		waitFor(() -> activity.adapter != shownAdapter);
		assertEquals(3, activity.gridView.getAdapter().getCount());
		assertFalse(activity.items.get(0).getCheckedState());
	}

	@Test
	public void thumbnailsLoadOnceAndHideWhileScrolling() throws Exception {
		// Every thumbnail load returns this one bitmap, so assertSame proves which load filled a
		// view.
		Bitmap loaded = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ShadowMediaStore.setStubBitmapForThumbnails(loaded);
		GalleryActivity activity = open(new Intent());
		BooleanSupplier allShown = () -> {
			for (int i = 0; i < activity.gridView.getChildCount(); i++) {
				if (shown((GalleryActivity.ViewHolder) activity.gridView.getChildAt(i).getTag()) != loaded) return false;
			}
			// Done only once all three children exist and each shows the stub.
			return activity.gridView.getChildCount() == 3;
		};
		waitFor(allShown);

		assertTrue(allShown.getAsBoolean());
		// Thumbnails are cached under the media id string, so id 3 is found under "3".
		assertSame(loaded, activity.adapter.imageCache.getBitmapFromMemCache("3"));

		// A different stub from here on shows whether a later view reads the cache or loads again.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
		// While flinging, a newly bound cell hides its thumbnail.
		activity.onScrollStateChanged(activity.gridView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(View.INVISIBLE, cell(activity, 0).thumbView.getVisibility());

		// Back at idle the cell is visible and shows the first bitmap, which proves it came from
		// the cache and no new load ran.
		activity.onScrollStateChanged(activity.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		GalleryActivity.ViewHolder again = cell(activity, 0);
		assertEquals(View.VISIBLE, again.thumbView.getVisibility());
		assertSame(loaded, shown(again));

		// a load that ends after its cell was reused for another position leaves that cell alone
		Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A new cache that holds only id 2 forces position 0 to start a real load, while position
		// 1 can be served from the cache.
		activity.adapter.imageCache = new LruMemoryCache();
		activity.adapter.imageCache.addBitmapToMemoryCache("2", cached);
		View reused = activity.adapter.getView(0, null, activity.gridView);
		// The adapter's most recent load, the one started for position 0.
		Disposable lateLoad = activity.adapter.loadDisposable;
		// Rebinding the same view to position 1 is expected to dispose the pending load.
		activity.adapter.getView(1, reused, activity.gridView);
		waitFor(lateLoad::isDisposed);
		assertTrue(lateLoad.isDisposed());
		// The cell keeps id 2's cached bitmap, so the disposed load for position 0 never overwrote
		// it.
		assertSame(cached, shown((GalleryActivity.ViewHolder) reused.getTag()));
	}

	@Test
	public void tappingChecksUpToTheMaximum() throws Exception {
		// With a limit of 1, the first tap fills it, a tap on another item is refused, and
		// un-checking item 0 frees the slot and disables sending again.
		GalleryActivity activity = open(new Intent().putExtra("max_upload_count", 1));

		activity.gridView.performItemClick(null, 0, 0);
		assertTrue(activity.items.get(0).getCheckedState());
		assertEquals("전송(1/1)", activity.selectButton.getText().toString());
		assertTrue(activity.selectButton.isEnabled());

		activity.gridView.performItemClick(null, 1, 1);
		assertFalse(activity.items.get(1).getCheckedState());

		activity.gridView.performItemClick(null, 0, 0);
		assertEquals("전송(0/1)", activity.selectButton.getText().toString());
		assertFalse(activity.selectButton.isEnabled());
	}

	@Test
	public void sendingReturnsTheCheckedPaths() throws Exception {
		// Positions 0 and 2 are ids 3 and 1.
		GalleryActivity activity = open(new Intent());
		activity.gridView.performItemClick(null, 0, 0);
		activity.gridView.performItemClick(null, 2, 2);

		activity.selectButton.performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// checkData joins the checked paths in grid order, each followed by a comma, including the
		// last.
		assertEquals("/sdcard/DCIM/3.jpg,/sdcard/DCIM/1.jpg,", shadowOf(activity).getResultIntent().getStringExtra("checkData"));
	}

	@Test
	public void cacheSkipsNullAndKeepsBitmaps() {
		LruMemoryCache cache = new LruMemoryCache();
		// A null bitmap is dropped, not stored, so the lookup misses.
		cache.addBitmapToMemoryCache("1", null);
		assertNull(cache.getBitmapFromMemCache("1"));

		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		cache.addBitmapToMemoryCache("2", bitmap);
		assertSame(bitmap, cache.getBitmapFromMemCache("2"));
	}
}
