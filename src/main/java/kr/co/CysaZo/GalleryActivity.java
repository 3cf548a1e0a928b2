/*
 * Lets the user pick a limited number of images from the device's media store in a grid and
 * returns their file paths to the caller. On each resume, a background query fills a fresh list of
 * ThumbImageInfo rows, newest first. A new ThumbAdapter is then built over that list on the main
 * thread. The adapter draws cells from an in-memory cache or fetches a mini thumbnail off the main
 * thread, and skips image work while the grid scrolls. Taps toggle a row's checked state up to
 * maxCount, and the select button returns the checked paths in the launching intent.
 */
package kr.co.CysaZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import kr.co.CysaZo.Gallery.LruMemoryCache;
import kr.co.CysaZo.Gallery.ThumbImageInfo;

public class GalleryActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Stored in each cell's tag so getView can reuse a recycled cell's child views without looking
	 * them up again.
	 */
	public static class ViewHolder {
        public ImageView thumbView;
        public CheckBox  checkBox;
    }

	/**
	 * Grid cell that inflates gallery_cell into itself; getView finds ivImage and chkImage inside
	 * it.
	 */
	public class ImageItemView extends LinearLayout {
        public ImageItemView(Context context) {
            super(context);
            LinearLayout.inflate(context, R.layout.gallery_cell, this);
        }

        // Square cells: the width spec is used for the height as well
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

	/**
	 * Reads the outer isScrolling flag to decide whether to show or load images, and owns a memory
	 * cache keyed by the row's string id.
	 */
	public class ThumbAdapter extends BaseAdapter
	{
		public ArrayList<ThumbImageInfo> items;
		public Context context;
        public Disposable loadDisposable;
        public LruMemoryCache imageCache;
		
		public ThumbAdapter(Context context, int layoutId, ArrayList<ThumbImageInfo> items)
		{
			this.context = context;
			this.items = items;

			// Each adapter gets its own cache, and doFindImageList builds a new adapter on every
			// resume, so cached thumbnails do not carry over from one resume to the next.
			imageCache = new LruMemoryCache();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder viewHolder;

			// A null convertView means no recycled cell is available, so a new cell and holder are
			// built; otherwise the holder kept in the tag is reused.
			if (v == null) {
                v = new ImageItemView(parent.getContext());
                
                viewHolder = new ViewHolder();
                viewHolder.thumbView = v.findViewById(R.id.ivImage);
                viewHolder.checkBox = v.findViewById(R.id.chkImage);
                v.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) v.getTag();
            }

			final ThumbImageInfo item = items.get(position);
			// Tagging the image view with this row's id lets a thumbnail load that finishes after
			// the cell was recycled for another row see that it no longer matches.
			viewHolder.thumbView.setTag(item.getId());
			
			// Both branches set the box because a recycled cell may still show the previous row's
			// state.
			if (item.getCheckedState() == true) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}

			// While scrolling, images are hidden instead of loaded, so flinging past many rows
			// starts no loads. When scrolling stops, onScrollStateChanged calls
			// notifyDataSetChanged, and the visible rows come back through here with isScrolling
			// false.
			if (isScrolling == false) {
				
				try {
					Bitmap result = imageCache.getBitmapFromMemCache(item.getId());
					
					if (result != null) {
				    	viewHolder.thumbView.setImageBitmap(result);
				    	viewHolder.thumbView.setVisibility(View.VISIBLE);
				    } else {
				    	// The id comes from the media store _ID column as a string; parseInt
				    	// throws for a non-numeric id, which lands in the catch below.
				    	loadThumbnail(viewHolder, Integer.parseInt(item.getId()));
				    }

					setProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
					e.printStackTrace();
					setProgressBarIndeterminateVisibility(false);
				}
				
			} else {
				setProgressBarIndeterminateVisibility(true);
				viewHolder.thumbView.setVisibility(View.INVISIBLE);
			}

			return v;
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		/**
		 * Fetches the mini thumbnail on an io thread, caches it under the same string id getView
		 * looks up, and sets it on the view on the main thread. The map only wraps the bitmap as
		 * the callable's single return value. Each call replaces loadDisposable, so only the
		 * latest subscription is held.
		 */
		public void loadThumbnail(final ViewHolder viewHolder, final int thumbId) {

            final HashMap<String, Bitmap> result = new HashMap<>();
            loadDisposable = Observable.fromCallable(new Callable<HashMap<String, Bitmap>>() {
                @Override
                public HashMap<String, Bitmap> call() {
                    Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), thumbId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    imageCache.addBitmapToMemoryCache(String.valueOf(thumbId), bmp);
                    result.put("result", bmp);
                    return result;
                }

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HashMap<String, Bitmap>>() {
                        @Override
                        public void accept(HashMap<String, Bitmap> stringBitmapHashMap) {

                            if (stringBitmapHashMap != null) {

                                // The bitmap is applied only if the cell's tag still equals this
                                // id. For example, a load for id 42 that finishes after the cell
                                // was rebound to id 57 is dropped, and the cached copy is used
                                // when row 42 is drawn again.
                                if (stringBitmapHashMap.containsKey("result") && String.valueOf(thumbId).equals(viewHolder.thumbView.getTag())) {
                                    viewHolder.thumbView.setImageBitmap(stringBitmapHashMap.get("result"));
                                    viewHolder.thumbView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

        }

	}
	
	public ArrayList<ThumbImageInfo> items;
	public GridView gridView;
	public ThumbAdapter adapter;
	/**
	 * Set by onScrollStateChanged and read by getView to skip image work during touch scroll and
	 * fling.
	 */
	public boolean isScrolling = false;
	/**
	 * Upper bound on checked images; the default is 4, replaced by the max_upload_count extra when
	 * present.
	 */
	public int maxCount = 4;
	public Button selectButton;
	public Disposable loadDisposable;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_list);

		items = new ArrayList<ThumbImageInfo>();
		gridView = findViewById(R.id.gvImageList);
		selectButton = findViewById(R.id.btnSelectOk);

		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(this);

		selectButton.setOnClickListener(this);
		// Stays disabled until at least one image is checked; onItemClick switches it.
		selectButton.setEnabled(false);
		
		readMaxCount(getIntent());
	}
	
	/**
	 * Keeps the current maxCount when the intent or its extras are null, and uses 4 when the
	 * extras lack the key.
	 */
	public final void readMaxCount(Intent intent)
	{
		Bundle bundle = null;
		if(intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				maxCount = bundle.getInt("max_upload_count", 4);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		readMaxCount(intent);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The label resets to (0/max) because doFindImageList below replaces the list with every
		// row unchecked.
		selectButton.setText(getString(R.string.gallery_activity_sending) + String.format("(0/%d)", this.maxCount));
		selectButton.setEnabled(false);
		
		doFindImageList();
	}

	/**
	 * Runs loadImageList on an io thread into a local list, then on the main thread swaps it into
	 * items and builds a new adapter. The returned map stays empty and only signals completion.
	 * Until the swap, items and adapter still hold the previous list, or an empty list and null
	 * adapter on the first run.
	 */
	public void doFindImageList() {

        final HashMap<String, Long> result = new HashMap<>();
        final ArrayList<ThumbImageInfo> list = new ArrayList<ThumbImageInfo>();
        loadDisposable = Observable.fromCallable(new Callable<HashMap<String, Long>>() {
            @Override
            public HashMap<String, Long> call() {

                GalleryActivity.this.loadImageList(list);
                return result;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, Long>>() {
                    @Override
                    public void accept(HashMap<String, Long> stringLongHashMap) {

                        loadDisposable.dispose();

                        // Assigned before the adapter is built, so countChecked and onItemClick
                        // read the same list the grid shows.
                        items = list;
                        adapter = new ThumbAdapter(GalleryActivity.this, R.layout.gallery_cell, items);
                        gridView.setAdapter(adapter);
                    }
                });

    }

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				isScrolling = false;

				// Redraws the visible cells so those hidden during the scroll get their images
				// from the cache or a new load.
				adapter.notifyDataSetChanged();
				
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScrolling = true;
				break; 
	    default:
	    	break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ThumbAdapter adapter = (ThumbAdapter)parent.getAdapter();
		ThumbImageInfo info = (ThumbImageInfo)adapter.getItem(position);

		boolean selected = info.getCheckedState();

		int countChecked = countChecked();

		// Unchecking is always allowed, but checking is refused once the limit is reached. For
		// example, with maxCount 4 and 4 rows checked, a tap on an unchecked row does nothing.
		if (selected == false && countChecked >= maxCount) return;
		
		info.setCheckedState(!selected);
		items.set(position, info);
		adapter.notifyDataSetChanged();
		
		// Recounted after the toggle so the button state and label show the new total, e.g. 3
		// checked plus one tap gives (4/4).
		countChecked = countChecked();

		if (countChecked > 0) {
			selectButton.setEnabled(true);
		} else {
			selectButton.setEnabled(false);
		}

		selectButton.setText(getString(R.string.gallery_activity_sending) + String.format("(%d/%d)", countChecked, maxCount));
	}

	public final int countChecked()
	{
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			ThumbImageInfo info = items.get(i);
			if (info.getCheckedState() == true) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Every checked path is followed by a comma, so picking a.jpg and b.jpg gives "a.jpg,b.jpg,"
	 * and the receiver must allow for the trailing comma.
	 */
	public final String getCheckedData()
	{
		String data = "";

		for (int i = 0; i < items.size(); i++) {
			ThumbImageInfo info = items.get(i);
			if (info.getCheckedState() == true) {
				data += (info.getData() + ",");
			}
		}

		return data;
	}

	/**
	 * Clears the given list and fills it from the external images table, newest first by
	 * DATE_ADDED, with every row unchecked. Returns the number of rows added, which is 0 when the
	 * cursor is null or empty. doFindImageList calls it off the main thread and ignores the count.
	 */
	public final long loadImageList(ArrayList<ThumbImageInfo> items)
	{
		items.clear();

		String[] projection = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA
		};

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc ";
		Cursor cursor = managedQuery(uri, projection, null, null, sortOrder);

		long count = 0;
		ThumbImageInfo info;

		if ((cursor != null) && (cursor.getCount() > 0))
		{
			// Column indexes are looked up once before the loop since every row shares the same
			// projection.
			int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			while(cursor.moveToNext())
			{
				info = new ThumbImageInfo();

				info.setId(cursor.getString(idColumnIndex));
				info.setData(cursor.getString(dataColumnIndex));
				info.setCheckedState(false);

				items.add(info);
				count++;
			}
		}

		return count;
	}

	/**
	 * The launching intent is reused as the result, so the caller gets back its own extras plus
	 * checkData.
	 */
	public void onClick(View v)
	{		
		Intent intent = getIntent();
		intent.putExtra("checkData", this.getCheckedData());

		setResult(RESULT_OK, intent);

		finish();
	}
}
