/*
 * Feeds a list whose rows are either text labels or grids of image thumbnails, taken from a
 * ThumbleItem array set through setItems. getView binds a row and attaches per-cell listeners that
 * map each cell back to an item index: a click toggles selection within a byte budget, and a long
 * click returns the item to ThumbleActivity. Thumbnails are decoded from NaviHelper.imagesDir; a
 * missing file queues one download, and uiHandler refreshes the list when it arrives.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarix.navigation.CamConfig;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

import java.io.File;

public class ThumbleAdapter extends BaseAdapter {

	/**
	 * Stays null until setItems; meanwhile getCount reports no rows and asks handler for data.
	 */
	private ThumbleItem[] items;
	int columns;
	int thumbSize;
	Handler handler;
	private Activity activity;
	ThumbleActivity thumbleActivity;
	/**
	 * Makes getCount send message 189 only once while items is null, even though the list calls
	 * getCount repeatedly; setItems does not reset it.
	 */
	boolean needRequest = true;
	private Bitmap checkedOverlay;
	/**
	 * Running total of image plus audio bytes of the selected items, kept by toggleSelect and
	 * capped at 8,500,000 there.
	 */
	int selectedBytes = 0;
	ThumbleHandler2 uiHandler;
	public ThumbleAdapter(Activity activity) {
		this.activity = activity;
		Looper looper = Looper.myLooper();
		// Bound to the constructing thread's Looper, so the adapter must be built on a thread that
		// has one; download results are handled on that thread.
		uiHandler = new ThumbleHandler2(this, looper);
	}
	/**
	 * position is the row's first item. A nonzero rowType there turns the whole row into a text
	 * label. Otherwise four cells show items position to position + 3, each only if it is in range
	 * with rowType 0, else emptied: 10 items from position 8 fill the cells for 8 and 9 and clear
	 * two.
	 */
	private void bindRow(int position,ThumbleViewHolder holder){
		if (items[position].rowType == 0){
			holder.labelOverlay.setVisibility(View.GONE);
			holder.overlay1.setVisibility(View.VISIBLE);
			holder.overlay3.setVisibility(View.VISIBLE);
			holder.overlay2.setVisibility(View.VISIBLE);
			holder.overlay4.setVisibility(View.VISIBLE);
			Bitmap bitmap1 = loadThumb(position,holder);
			showThumb(holder.image1,bitmap1,items[position].selected);			
			holder.overlay1.setPadding(5, 5, 5, 5);
			if (position + 1<items.length && items[position + 1].rowType == 0){
				Bitmap bitmap2 = loadThumb(position + 1,holder);
				showThumb(holder.image2,bitmap2,items[position + 1].selected);	
				holder.overlay2.setPadding(5, 5, 5, 5);
			}
			else{
				holder.image2.setImageBitmap(null);
			}
			if (position + 2<items.length && items[position + 2].rowType == 0){
				Bitmap bitmap3 = loadThumb(position + 2,holder);
				showThumb(holder.image3,bitmap3,items[position + 2].selected);	
				holder.overlay3.setPadding(5, 5, 5, 5);
			}
			else{
				holder.image3.setImageBitmap(null);
			}
			if (position + 3<items.length && items[position + 3].rowType == 0){
				Bitmap bitmap4 = loadThumb(position + 3,holder);
				showThumb(holder.image4,bitmap4,items[position + 3].selected);
				holder.overlay4.setPadding(5, 5, 5, 5);
			}
			else{
				holder.image4.setImageBitmap(null);
			}

		}
		else
		{
			holder.overlay1.setVisibility(View.GONE);
			holder.overlay2.setVisibility(View.GONE);
			holder.overlay3.setVisibility(View.GONE);
			holder.overlay4.setVisibility(View.GONE);
			holder.labelOverlay.setVisibility(View.VISIBLE);
			holder.label.setText(items[position].fileName);
			
		}
	}
	private void showThumb(ImageView imageView, Bitmap bitmap, boolean selected) {
		Bitmap decorated = decorateBitmap(bitmap, selected);
		if (selected)
			imageView.setBackgroundColor(Color.BLUE);
		else
			imageView.setBackgroundColor(Color.WHITE);
		imageView.setImageBitmap(decorated);
	}
	private Bitmap loadThumb(int position,ThumbleViewHolder holder) {
		Bitmap bitmap = null;
		// Requests thumbSize times density pixels per side, so 100 at density 2 asks for 200.
		bitmap = CameraHub.decodeSampledFile(NaviHelper.imagesDir + "/" + items[position].fileName, (int)(thumbSize * NaviHelper.density),(int)( thumbSize * NaviHelper.density));
		if (bitmap == null){
			// loadQueued is never cleared here, so each item of the current array gets one
			// download attempt, and a failed attempt is not retried.
			if (!items[position].loadQueued){
				String folder = CameraHub.appPngFolder;
				String fileName = items[position].fileName;
				File f = new File(NaviHelper.imagesDir, fileName);
				if (f != null){
					// queue the download only once per item
					items[position].loadQueued = true;
					// The result goes to uiHandler, whose refresh rebinds the rows and decodes the
					// file again from imagesDir.
					NaviHelper.downloadAsync(null, folder, fileName, uiHandler, 1, f, 0, CamConfig.downloadServer, 12, true, holder, position, null);
				}
			}
		}
		return bitmap;
	}
	public Bitmap decorateBitmap(Bitmap thumb, boolean isChecked) {
		Paint paint = new Paint();
		Bitmap bitmap;
		// The output is always a thumbSize square: a smaller source is centred, and a larger one
		// is drawn from the top-left and cut at the edges. A 100 by 80 source in a 120 square sits
		// at x 10, y 20.
		bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (thumb != null){
			int x = 0;
			int y = 0;
			int width = thumb.getWidth();
			int height = thumb.getHeight();
			if (width < thumbSize)
				x = (thumbSize - width)/2;
			if (height < thumbSize)
				y = (thumbSize - height)/2;
			canvas.drawBitmap(thumb, x, y, null);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		paint.setColor(Color.TRANSPARENT);
		if (isChecked)
			canvas.drawBitmap(checkedOverlay, 0, 0, null);

		//绘制边框
		paint.setXfermode(null);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);          //设置画笔为抗锯齿
		paint.setStrokeWidth(2);          //线宽
		paint.setStyle(Paint.Style.STROKE);    //空心效果


		// Black 2-pixel outline along the square's edge; a stroke is centred on its path, so half
		// of it falls outside the bitmap.
		Path path=new Path();
		path.moveTo(0, 0);
		path.lineTo(0, thumbSize);
		path.lineTo(thumbSize, thumbSize);
		path.lineTo(thumbSize, 0);
		path.lineTo(0, 0);
		path.close();

		canvas.drawPath(path, paint);

		return bitmap;
	}
	/**
	 * Supplies handler, thumbSize, checkedOverlay and thumbleActivity, which getCount,
	 * decorateBitmap, toggleSelect and openItem read, so it must run before the list asks for
	 * rows. The checked resource must be a BitmapDrawable or the cast fails.
	 */
	void setup(int columns, int size, ThumbleActivity activity, Handler handler) {
		this.handler = handler;
		this.columns = columns;
		this.thumbSize = size;
		checkedOverlay = ((BitmapDrawable)(activity.getResources().getDrawable(R.drawable.checked))).getBitmap();  
		thumbleActivity = activity;
	}
	/**
	 * Toggles one item under a byte budget made of the image file size plus, when the item's audio
	 * flag contains 1 and the wav file exists, the audio size. For example, 8,000,000 already
	 * selected plus a 400,000 image and 200,000 of audio gives 8,600,000, which is over 8,500,000,
	 * so the oversize dialog shows and nothing changes.
	 */
	void toggleSelect(ImageView image, int position) {
		if (position >= items.length || items[position].rowType != 0) return; // empty cell
		// With a null holder this can still queue a download for a missing thumbnail.
		Bitmap bitmap = loadThumb(position, null);
		File f = new File(NaviHelper.imagesDir, items[position].fileName);
		// An item whose image is not on disk can be neither selected nor deselected.
		if (f.exists()){
			int imgSize = (int) f.length();
			int audioSize = 0;
			String[] records = NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[items[position].poiIndex].pictures, "^");
			// The item's data is split on "^" and the entry at pngIndex is split on "|"; the audio
			// part is field 2, as a flag and a file name joined by "~".
			if (records != null && records.length > items[position].pngIndex){
				String record = records[items[position].pngIndex];
				String[] fields = NaviHelper.splitString(record, "|");
				// More than three fields are required, though only field 2 is read.
				if (fields != null && fields.length > 3){
					String[] audioParts = NaviHelper.splitString(fields[2], "~");
					if (audioParts != null && audioParts.length > 1){
						if (audioParts[0].contains("1")){
							File audioFile = new File(NaviHelper.wavDir, audioParts[1]);
							if (audioFile.exists()){
								audioSize = (int) audioFile.length();
							}
						}
					}
				}
			}
			if (items[position].selected){
				selectedBytes -= (imgSize + audioSize);
			}
			else{
				if (selectedBytes + imgSize + audioSize > 8500000){
					thumbleActivity.showOversizeDialog();
					return;
				}
				else{
					selectedBytes += (imgSize + audioSize);
				}
			}
			items[position].selected = (!items[position].selected ? true : false);
			showThumb(image, bitmap, items[position].selected);	
		}
	}
	void bindHolder(ThumbleViewHolder holder) {
		int position = holder.row * columns;
		bindRow(position, holder);
	}
	void setItems(ThumbleItem[] newItems) {
		// Does not refresh the list or reset selectedBytes or needRequest; callers refresh.
		items = newItems;
	}
	void openItem(ImageView image, int position) {
		if (position >= items.length || items[position].rowType != 0) return;
		thumbleActivity.returnSelection((short)items[position].poiIndex, (short)items[position].pngIndex);
	}
	@Override
	public int getCount() {
		// Rows are the items rounded up to whole columns: 10 items in 4 columns make 3 rows.
		int count = 0;
		if (items == null){
			if (needRequest){
				needRequest = false;
				Message msg = Message.obtain();
				msg.what = 189;
				handler.sendMessage(msg);
			}

		}
		else
			count = (items.length + columns - 1)/ columns;
				
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Shared field that each getView call overwrites; it holds the holder bound last.
	 */
	private ThumbleViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its holder in the tag; a new row is inflated once and its views are
		// looked up into a new holder.
		if (convertView != null){
	    	holder = (ThumbleViewHolder) convertView.getTag();
		}else{
			holder = new ThumbleViewHolder(this);
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate( R.layout.thumbleitem, null );
			holder.image1 = (ImageView) convertView.findViewById(R.id.img1);
	        holder.image2 = (ImageView) convertView.findViewById(R.id.img2);
	        holder.image3 = (ImageView) convertView.findViewById(R.id.img3);
	        holder.image4 = (ImageView) convertView.findViewById(R.id.img4);
	        holder.label = (TextView) convertView.findViewById(R.id.tv);
	        holder.overlay1 = convertView.findViewById(R.id.v_img1);
	        holder.overlay2 = convertView.findViewById(R.id.v_img2);
	        holder.overlay3 = convertView.findViewById(R.id.v_img3);
	        holder.overlay4 = convertView.findViewById(R.id.v_img4);
	        holder.labelOverlay = convertView.findViewById(R.id.v_tv);
	        
			convertView.setTag(holder);
		}
		holder.row = position;
		
		ImageView img = holder.image1;
		// Listeners are created on every bind because each carries the row index; recycled rows
		// get theirs replaced.
		img.setOnLongClickListener(new ThumbleLongClickFirst(this, img, position));
		img.setOnClickListener(new ThumbleClickFirst(this, img, position));
		img = holder.image2;
		img.setOnLongClickListener(new ThumbleLongClickSecond(this, img, position));
		img.setOnClickListener(new ThumbleClickSecond(this, img, position));
		img = holder.image3;
		img.setOnLongClickListener(new ThumbleLongClickThird(this, img, position));
		img.setOnClickListener(new ThumbleClickThird(this, img, position));
		img = holder.image4;
		img.setOnLongClickListener(new ThumbleLongClickFourth(this, img, position));
		img.setOnClickListener(new ThumbleClickFourth(this, img, position));
		bindHolder(holder);

		return convertView;
	}


}
