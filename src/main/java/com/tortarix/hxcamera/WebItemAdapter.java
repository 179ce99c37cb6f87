package com.tortarix.hxcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarix.vh.hxcamera.R;
import com.tortarix.navigation.CamConfig;
import com.tortarix.navigation.NaviHelper;

import java.io.File;

/**
 * Shows WebItem rows as either an image, centered text or a plain description.
 */
public class WebItemAdapter extends BaseAdapter {
    private Activity activity;
    private WebItem[] items;
    AdapterHandler handler;
    private WebItemHolder holder;

    public WebItemAdapter(Activity activity) {
        this.activity = activity;
        // The handler runs on the constructing thread's looper and refreshes this list when an
        // image download finishes.
        this.handler = new AdapterHandler(this, Looper.myLooper());
    }

    private void showImage(int position, WebItemHolder holder) {
        Drawable drawable = loadDrawable(position, holder);
        if (drawable != null) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // Images are only scaled down, keeping their aspect ratio. With iconWidth 300, a
            // 400x300 bitmap becomes 200x150.
            int maxWidth = (NaviHelper.iconWidth * 2) / 3;
            if (width > maxWidth) {
                height = (height * maxWidth) / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
        }
        // A null drawable clears any image left over from a recycled row.
        holder.iconView.setCompoundDrawables(null, null, null, drawable);
    }

    private Drawable loadDrawable(int position, WebItemHolder holder) {
        Drawable drawable = Drawable.createFromPath(NaviHelper.imagesDir + "/" + this.items[position].content);
        if (drawable == null && !this.items[position].downloadRequested) {
            String url = NaviHelper.baseUrl;
            // Everything from the first '/' after the first '.' is cut off, leaving the scheme and
            // host. Without a '.', no download is started.
            int dot = NaviHelper.baseUrl.indexOf(".");
            if (dot > 0) {
                int slash = NaviHelper.baseUrl.indexOf("/", dot);
                if (slash > 0) {
                    url = NaviHelper.baseUrl.substring(0, slash);
                }
                String imageUrl = url + "/images" + "/" + this.items[position].content;
                File file = new File(NaviHelper.imagesDir, this.items[position].content);
                if (file != null) {
                    this.items[position].downloadRequested = true;
                    // 12 is the completion code AdapterHandler answers with notifyDataSetChanged,
                    // so the row reloads from imagesDir.
                    NaviHelper.downloadAsync(null, null, imageUrl, this.handler, 1, file, 0, CamConfig.imageOption, 12, true, holder, position, null);
                }
            }
        }
        return drawable;
    }

    void bindView(WebItemHolder holder) {
        int position = holder.position;
        if (this.items[position].content != null) {
            if (this.items[position].isImage) {
                holder.iconView.setVisibility(View.VISIBLE);
                showImage(position, holder);
                holder.iconView.setText(null);
                holder.descView.setVisibility(View.GONE);
            } else if (this.items[position].centered) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setCompoundDrawables(null, null, null, null);
                holder.descView.setVisibility(View.GONE);
                holder.iconView.setText(this.items[position].content);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(this.items[position].content);
            }
        }
    }

    /**
     * items may be null, and getCount then returns 0.
     */
    void setItems(WebItem[] items) {
        this.items = items;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items == null ? 0 : this.items.length;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int id) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView != null) {
            rootView = convertView;
            // Recycled rows keep their holder in the view tag. Its position is overwritten below
            // before binding.
            this.holder = (WebItemHolder) rootView.getTag();
        } else {
            rootView = this.activity.getLayoutInflater().inflate(R.layout.webitem, null);
            this.holder = new WebItemHolder(this);
            this.holder.iconView = (TextView) rootView.findViewById(R.id.tv_png);
            this.holder.descView = (TextView) rootView.findViewById(R.id.tv_desc);
            rootView.setTag(this.holder);
        }
        this.holder.position = position;
        bindView(this.holder);
        return rootView;
    }
}
