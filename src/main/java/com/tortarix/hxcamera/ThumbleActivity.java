package com.tortarix.hxcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.PoiItem;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.vh.hxcamera.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

public class ThumbleActivity extends Activity {
	ListView listView;
    ThumbleAdapter adapter;
    ThumbleHandler handler;
    
	int columns;
	BroadcastReceiver receiver;
	int cellSize;
	ThumbleItem[] items;
	BlockingProgressDialog loadingDialog;
	
	int scrollRow=0;
	Time time=new Time();
	short selectedGroup;
	short selectedIndex;
	String shareTitle;	
	PicOperPopup sharePopup;
	
	byte shareMode=2;
	
	IWXAPI wxApi;
	
	/**
	 * Builds a flat grid list, columns cells per row. Each new shooting date pads the current row
	 * with empty cells (rowType 2 and up), then adds a full header row (rowType 1 holding the date
	 * text, 2..columns after it), then photos. Example with 4 columns: 6 photos then a new date
	 * adds 2 pads and 4 header cells. Returns null when nothing was added.
	 */
	ThumbleItem[] buildGroupedItems() {
		items=null;
		int size=NaviHelper.navSettings.guideManager.count+this.columns;
		this.scrollRow=0;
		ThumbleItem[] mirror=new ThumbleItem[size];	
		int year=0;
		int month=0;
		int monthDay=0;
		int realSize=0;		
		String order="";
		
		for(int i=0;i<NaviHelper.navSettings.guideManager.count;i++) {
			
			// Each entry holds photo records separated by "^", fields separated by "|"; records
			// with 4 or fewer fields are skipped.
			String[] arr=NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[i].roadName,"^");
			if(arr==null) {continue;}			
			for(int j=0;j<arr.length;j++) {
				String[] pair=NaviHelper.splitString(arr[j],"|");
				if(pair==null||pair.length<=4){
					continue;
				}

				// The last "_" part of the name before the dot, read as seconds; photos whose name
				// yields 0 or less get no date header.
				int dispOrder=this.parseIndex(pair[1]);
				if(dispOrder>0) {
					this.time.set(dispOrder*1000L);		//从图片名中解析出了拍摄时间
					if(this.time.year!=year||this.time.month!=month||this.time.monthDay!=monthDay) {
						year=this.time.year;
						month=this.time.month;
						monthDay=this.time.monthDay;
						// Pads the partial row so the header starts on a fresh row.
						int nTemp=realSize%this.columns;
						if(nTemp>0) {
							for(int k=0;k<this.columns-nTemp;k++) {
								mirror[realSize]=new ThumbleItem();									
								mirror[realSize].rowType=k+2; //单元格空：说明：组的首尾没有满格
								realSize++;			
							}
						}
						
						mirror[realSize]=new ThumbleItem();
						order =year+"年"+(month+1)+"月"+monthDay+"日";							
						mirror[realSize].fileName=order;
						mirror[realSize].rowType =1;  //日期格头
						realSize++;	
						for(int k=1;k<this.columns;k++) {
							mirror[realSize]=new ThumbleItem();
							mirror[realSize].rowType =1+k;  //日期格头：第二、三、四行
							realSize++;												
						}						
					}
				}

				mirror[realSize]=new ThumbleItem();					
				mirror[realSize].fileName=pair[1]; //图片文件名
				mirror[realSize].fileIndex=i;							
				mirror[realSize].subIndex=j;
				realSize++;
				if(this.selectedGroup==i&&this.selectedIndex==j) {
					// Scrolls so the preselected photo's row sits about three rows down, clamped
					// at 0.
					this.scrollRow =realSize/this.columns-3;
					if(this.scrollRow < 0) {
						this.scrollRow=0;
					}
				}
				
				// keep room for padding, a date header row and the next photo
				if(realSize+2*this.columns+1>=size) {
					// Grows by 100 and copies the filled part whenever the next header block might
					// not fit.
					size+=100;
					items=mirror;
					mirror=new ThumbleItem[size];
					for(int k=0;k<realSize;k++) {
						mirror[k]=items[k];
					}
				}
			}
		}
		items=null;
		// Trims to the exact count.
		if(realSize>0) {
			items=new ThumbleItem[realSize];
			for(int i=0;i<realSize;i++) {
				items[i]=mirror[i];
			}
		}
		return items;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Intent intent=this.getIntent();
    	this.selectedGroup=intent.getShortExtra(CameraHub.pngPosPoiIndexKey,(short)-1);
    	this.selectedIndex=intent.getShortExtra(CameraHub.pngPosPngIndexKey,(short)-1);
    	this.shareTitle=intent.getStringExtra(CameraHub.nameKey);

		TextView TV=(TextView)this.findViewById(R.id.tv_title_name);
    	TV.setText("查找/选择分享");
		Button Btn=(Button)this.findViewById(R.id.btn_title_left);
        Btn.setVisibility(View.VISIBLE);
        Btn.setBackgroundResource(R.drawable.back);
        Btn.setOnClickListener(new ThumbleFinishListener(this));
		
        Btn=(Button)this.findViewById(R.id.btn_title_makenav);
        Btn.setBackgroundResource(R.drawable.wxfriends);
        Btn.setOnClickListener(new ThumbleRefreshListener(this));
        
        Looper looper=Looper.myLooper();
        handler =new ThumbleHandler(this,looper);

        this.wxApi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        receiver=new ThumbleReceiver(this);
	    IntentFilter intentFilter =new IntentFilter();
	    intentFilter.addAction(CameraHub.routeAction);
	    this.registerReceiver(receiver, intentFilter); 
	    columns=4;
	    // Cell width is the icon width split into 4 columns, minus 5 pixels each.
	    cellSize=NaviHelper.iconWidth/columns-5;
        listView = (ListView)this.findViewById(R.id.list_viewsite);
        listView.setDivider(null);
        this.adapter=new ThumbleAdapter(this);
        adapter.setup(columns,cellSize,this,handler);
        listView.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);
        // Only the first back press finishes, not key repeats.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	this.finish();
        }
        return result;
    }
	void handleMenuAction(int index) {
		switch(index) {
			case 1://分享到微信
				this.shareWithMode(60);
				break;
			case 2://分享到微信朋友
				this.shareToTimeline(false,62);
				break;
			case 3://分享到朋友圈
				this.shareToTimeline(true,61);
				return;
					
		}

	}
	/**
	 * Returns false after starting the first upload still needed (image when field 3 lacks "1",
	 * else audio when field 5 lacks "1"); callers stop and wait. Returns true once every selected
	 * item is uploaded or skipped.
	 */
	private boolean shareSelectedPhotos(int destination) {		
		if(items==null){
			return true;
		}
		RecordInfo rec=new RecordInfo();
		for(int i=0;i<items.length;i++) {
			if(!items[i].selected||items[i].fileIndex<0||items[i].fileIndex>=NaviHelper.navSettings.guideManager.count) {				
				continue;
			}
			rec.kind=(short) items[i].fileIndex;
			rec.flag=(short) items[i].subIndex;
			String road=NaviHelper.navSettings.guideManager.stops[rec.kind].roadName;
			String[] arr=NaviHelper.splitString(road,"^");
			if(arr==null||rec.flag<0||rec.flag>=arr.length) {
				continue;
			}
			String[] subArray=NaviHelper.splitString(arr[rec.flag],"|");
			if(subArray==null||subArray.length<=5) {
				continue;
			}
			if(!subArray[3].contains("1")) {
				rec.name=subArray[1];
				rec.index=3;
				CameraHub.startFileUpload(this, rec, 0, rec.kind,rec.flag,NaviHelper.imagesDir,rec.name,CameraHub.appPngFolder,CameraHub.uploadFileScript,CameraHub.getBoundary(),destination,this.handler,false,0);
				return false;
			}
			if(subArray[5].contains("1")) {
				continue;
			}
			road=subArray[2];
			String[] arrTTS=NaviHelper.splitString(road,"~");
			if(arrTTS==null||arrTTS.length<2) {
				continue;
			}				
			rec.name=arrTTS[1];
			rec.index=5;
			CameraHub.startFileUpload(this, rec, 0, rec.kind,rec.flag,NaviHelper.wavDir,rec.name,CameraHub.navWavFolder,CameraHub.uploadFileScript,CameraHub.getBoundary(),destination,this.handler,false,0);
			return false;
		}
		return true;
	}
	void showShareMenu() {
		if(!this.hasSelection()) {
			this.showNoSelectionDialog();
			return;
		}
        boolean bWX4Share=false;
        
        int apiVersion=this.wxApi.getWXAppSupportAPI();
        // minimum WeChat API level for the extra share option
        if(apiVersion >= 553779201){
        	bWX4Share=true;
        }        
		sharePopup=new PicOperPopup(this,new ThumbleMenuClickListener(this),ViewMode.share,bWX4Share);
        View parentView=this.findViewById(R.id.webwnd);        
        sharePopup.showAtLocation(parentView, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	void returnSelection(short nPOI,short nIndex) {
		Intent intent=this.getIntent();
		Bundle data=new Bundle();
		data.putShort(CameraHub.pngPosPoiIndexKey,nPOI);
		data.putShort(CameraHub.pngPosPngIndexKey,nIndex);
		intent.putExtras(data);
		this.setResult(RESULT_OK,intent);
		this.finish();
	}
	void shareToTimeline(boolean bIsTimeline,int eventCode) {
        if(NetworkUtil.getNetworkType(this)==-1) {
            NaviHelper.showNoNetwork(this, false);
            return;
        }
        this.showLoading();
        // Sharing continues only when nothing remains to upload; otherwise the loading dialog
        // stays up.
        if(!this.shareSelectedPhotos(eventCode)) {
        	return;
        }
        if(this.loadingDialog!=null) {
        	this.loadingDialog.dismiss();
        }
        this.loadingDialog=null;
        
		if(!this.hasSelection()) {
			this.showNoSelectionDialog();
			return;
		}
		String roadName="";
		if(this.shareTitle!=null&&this.shareTitle.length()>=1) {
			roadName=this.shareTitle;
		} else {
			roadName=NaviHelper.navSettings.startRoadName;
			if(roadName!=null) {
				roadName+="(节选)";
			} else {
				roadName="(节选)";
			}
		}
		String url="";
		try {
			// The title is URL-encoded once and the photo parameters are appended after it.
			url=URLEncoder.encode(roadName, "utf-8");
		} catch (Exception e) {
			return;
		}
		Bitmap bmp=null;
		int nPhotoIndex=0;		
		
		for(int i=0;i<items.length;i++) {
			if(!items[i].selected) {
				continue;
			}
			String[] arr=NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[items[i].fileIndex].roadName,"^");
			if(arr==null||arr.length<=items[i].subIndex) {
				continue;
			}
			String[] pair=NaviHelper.splitString(arr[items[i].subIndex],"|");
			if(pair==null||pair.length<=3) {
				continue;
			}			
			String jpegFileName=pair[1];
			if(bmp==null) {
				// Only the first selected photo is decoded as the thumbnail.
				bmp=CameraHub.decodeSampledFile(NaviHelper.imagesDir+"/"+jpegFileName,NaviHelper.iconWidth,NaviHelper.iconHeight);
				bmp=CameraHub.scaleBitmapTo(bmp,80.0);
			}
			String[] word=NaviHelper.splitString(pair[2],"~");
			String description="";
			if(word!=null&&word.length>1) {
				description =word[1];
			}
			nPhotoIndex++;
			url+="&p"+nPhotoIndex+"="+jpegFileName+"&w"+nPhotoIndex+"="+description;
			// Stops adding photos once the URL passes 1900 characters.
			if(url.length()>1900) {
				break;
			}
		}
		
		if(CameraHub.helpUrl==null) {
			return;
		}
		// The share page is built from the directory part of this URL; with no slash after index 0
		// nothing is shared.
		int n=CameraHub.helpUrl.lastIndexOf('/');
		if(n<=0) {
			return;
		}

		String webUrl = CameraHub.helpUrl.substring(0,n);
		url=webUrl+"/hxxjshare/a_png.asp?n="+	nPhotoIndex+"&t="+url;
		CameraHub.shareWebpageToWeChat(this.wxApi,roadName,bmp,true,url,bIsTimeline);		
		return;
	}
	void shareWithMode(int eventCode) {
        if(NetworkUtil.getNetworkType(this)==-1) {
            NaviHelper.showNoNetwork(this, false);
            return;
        }
		if(!this.hasSelection()) {
			this.showNoSelectionDialog();
			return;
		}
		RouteGuide selectiveGuide=new RouteGuide();	
		if(this.shareTitle!=null&&this.shareTitle.length()>=1) {
			selectiveGuide.startRoadName=this.shareTitle;
		} else {
			selectiveGuide.startRoadName=NaviHelper.navSettings.startRoadName;
			if(selectiveGuide.startRoadName!=null) {
				selectiveGuide.startRoadName+="(节选)";
			} else {
				selectiveGuide.startRoadName="(节选)";
			}
		}
		// The excerpt file name inserts "_X" before the extension, e.g. "trip.nav" becomes
		// "trip_X.nav".
		String[] arr=NaviHelper.splitString(NaviHelper.navSettings.navFileName,".");
		selectiveGuide.navFileName=NaviHelper.navSettings.navFileName;
		if(arr!=null&&arr.length>1) {
			selectiveGuide.navFileName=arr[0]+"_X."+arr[1];
		}	
		if(this.items!=null) {
			for(int i=0;i<this.items.length;i++) {
				if(!this.items[i].selected) {
					continue;
				}
				PoiItem poi=NaviHelper.navSettings.guideManager.stops[items[i].fileIndex];
				arr=NaviHelper.splitString(poi.roadName,"^");
				if(arr==null||arr.length<=items[i].subIndex) {
					continue;
				}
				String[] pair=NaviHelper.splitString(arr[items[i].subIndex],"|");
				if(pair==null||pair.length<=3) {
					continue;
				}			
				String jpegFileName=pair[1];
				RecordInfo item =selectiveGuide.addPicture(true,poi.position.x,poi.position.y, 0, (byte)0,0, "", "", "", 
						(byte)0,(byte)0, "", (short)0,(short)0, jpegFileName);		
				String[] word=NaviHelper.splitString(pair[2],"~");
				if(word!=null&&word.length>1) {
					String description =word[1];
					// A "1" in the first "~" part sets the label's flag.
					selectiveGuide.guideManager.setRoadLabel(item.kind,item.flag, description,word[0].contains("1"));
				}
			}
		}
		selectiveGuide.saveToFile(CameraHub.externalRootDir, (byte)2);
    	arr=NaviHelper.splitString(selectiveGuide.navFileName,".");
    	
    	if(arr!=null) {
            RecordInfo item =new RecordInfo();	
            item.kind=1;
            item.flag=0;
    		String name=arr[0]+CameraHub.fileExtension;
    		String message="下载安装\"欢行相机\"，方便整理照片，制作有声游记、影集，多年后再也不会忘了照相时的情景及照相地点";
    		CameraHub.shareAppDataToWeChat(CameraHub.readFileBytesFromDir(CameraHub.externalRootDir,name),name,selectiveGuide.startRoadName,CameraHub.getRouteThumbnail(selectiveGuide, item),this.wxApi,message);		
    	}	
	}	
	private void showLoading() {
		if(this.loadingDialog==null) {
			this.loadingDialog=new BlockingProgressDialog(this);
			loadingDialog.setTitle(null);
			loadingDialog.setMessage("请稍候...");
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setProgress(0);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setButton("取消", new ThumbleDialogDismissListener(this));
			loadingDialog.onStart();
			loadingDialog.show();
		}			
	}
	/**
	 * Returns -1 when the name has no parts or the part is not a number that fits an int (a
	 * non-digit, empty, or too long).
	 */
	int parseIndex(String pngName) {
	   	String[] arr=NaviHelper.splitString(pngName,".");
		String temp="";
		if(arr==null||arr.length<=0) {
			return -1;
		}
		temp=arr[0];
		arr=NaviHelper.splitString(arr[0],"_");
		if(arr!=null&&arr.length>1) {
			temp=arr[arr.length-1];
		}
    	int n=0;
        for(n=0;n<temp.length();n++) {
        	char ch=temp.charAt(n);
        	if(ch<'0'||ch>'9') {
        		return -1;
        	}
        }
        
        try {
        	int nRet=Integer.parseInt(temp);
        	return nRet;
        } catch (NumberFormatException e) {
        	return -1;
        }
	}
	/**
	 * False when the grid is empty or nothing is selected.
	 */
	boolean hasSelection() {
		if(items==null) {
			return false;
		}
		for(int i=0;i<items.length;i++) {
			if(items[i].selected) {
				return true;
			}
		}
		return false;
	}
	void showNoSelectionDialog() {
		new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("    选择性分享可将选中的照片分享给好友。请单击选中图片（可多选）后，再执行本操作！\r\n    长按某一照片可选择从该照片处浏览。")
        .setPositiveButton("关闭", new ThumbleDismissListener(this))
        .create()
        .show();		
	}
	void showOversizeDialog() {
		new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("    所选照片已超出最大允许大小。")
        .setPositiveButton("关闭", new ThumbleCancelListener(this))
        .create()
        .show();		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		this.finish();
	}
}
