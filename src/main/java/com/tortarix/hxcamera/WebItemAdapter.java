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

public class WebItemAdapter extends BaseAdapter {
    private Activity activity;
    private WebItem[] items;
    AdapterHandler handler;
    private WebItemHolder holder;

    public WebItemAdapter(Activity activity2) {
        this.activity = activity2;
        this.handler = new AdapterHandler(this, Looper.myLooper());
    }

    private void showImage(int position, WebItemHolder holder2) {
        Drawable drawable = loadDrawable(position, holder2);
        if (drawable != null) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int r = (NaviHelper.iconWidth * 2) / 3;
            if (w > r) {
                h = (h * r) / w;
                w = r;
            }
            drawable.setBounds(0, 0, w, h);
        }
        holder2.iconView.setCompoundDrawables(null, null, null, drawable);
    }

    private Drawable loadDrawable(int position, WebItemHolder holder2) {
        Drawable drawable = Drawable.createFromPath(String.valueOf(NaviHelper.imagesDir) + "/" + this.items[position].fileName);
        if (drawable == null && !this.items[position].downloadRequested) {
            String url = NaviHelper.baseUrl;
            int ix = NaviHelper.baseUrl.indexOf(".");
            if (ix > 0) {
                int ix2 = NaviHelper.baseUrl.indexOf("/", ix);
                if (ix2 > 0) {
                    url = NaviHelper.baseUrl.substring(0, ix2);
                }
                String url2 = String.valueOf(url) + "/images" + "/" + this.items[position].fileName;
                File file = new File(NaviHelper.imagesDir, this.items[position].fileName);
                if (file != null) {
                    this.items[position].downloadRequested = true;
                    NaviHelper.downloadAsync(null, null, url2, this.handler, 1, file, 0, CamConfig.imageOption, 12, true, holder2, position, null);
                }
            }
        }
        return drawable;
    }

    void bindView(WebItemHolder holder2) {
        int position = holder2.position;
        if (this.items[position].fileName != null) {
            if (this.items[position].imageReady) {
                holder2.iconView.setVisibility(0);
                showImage(position, holder2);
                holder2.iconView.setText((CharSequence) null);
                holder2.descView.setVisibility(8);
            } else if (this.items[position].textOnly) {
                holder2.iconView.setVisibility(0);
                holder2.iconView.setCompoundDrawables(null, null, null, null);
                holder2.descView.setVisibility(8);
                holder2.iconView.setText(this.items[position].fileName);
            } else {
                holder2.iconView.setVisibility(8);
                holder2.descView.setVisibility(0);
                holder2.descView.setText(this.items[position].fileName);
            }
        }
    }

    void setItems(WebItem[] items2) {
        this.items = items2;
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
            this.holder = (WebItemHolder) rootView.getTag();
        } else {
            rootView = this.activity.getLayoutInflater().inflate(R.layout.webitem, (ViewGroup)null);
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
