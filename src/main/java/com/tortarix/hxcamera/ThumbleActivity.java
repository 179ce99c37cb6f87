/*
 * Builds date-grouped cells from the pictures of every stop in NaviHelper.navSettings for a
 * four-column thumbnail list, and shares the selected photos to WeChat either as a link to a web
 * page or as a saved route file. buildGroupedItems flattens the "^"- and "|"-separated picture
 * records into the items array, which the selection check and share methods then read. Webpage
 * sharing first calls shareSelectedPhotos, which starts at most one upload per call and returns
 * false when it does, so the share stops there with the loading dialog still open. Upload replies
 * go to the ThumbleHandler created in onCreate.
 */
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
	
	/**
	 * Row to scroll to so the photo named by selectedGroup and selectedIndex is in view; set by
	 * buildGroupedItems.
	 */
	int scrollRow=0;
	Time time=new Time();
	/**
	 * Stop and picture index passed in by the intent; -1 when absent, which no loop index ever
	 * matches.
	 */
	short selectedGroup;
	short selectedIndex;
	String shareTitle;	
	PicOperPopup sharePopup;
	
	byte folderType=2;
	
	IWXAPI wxApi;
	
	/**
	 * Returns the cells in display order, or null when no record has more than four "|" fields.
	 * Each photo takes one cell; a photo whose name yields a shot time on a new day first pads the
	 * open row with filler cells and then adds a full row of header cells.
	 */
	ThumbleItem[] buildGroupedItems() {
		items=null;
		// Starting capacity is the stop count plus one row; it grows further down as needed.
		int size=NaviHelper.navSettings.guideManager.count+this.columns;
		this.scrollRow=0;
		ThumbleItem[] cells=new ThumbleItem[size];	
		int year=0;
		int month=0;
		int monthDay=0;
		int realSize=0;		
		String dateText="";
		
		for(int i=0;i<NaviHelper.navSettings.guideManager.count;i++) {
			
			String[] records=NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[i].pictures,"^");
			if(records==null) {continue;}			
			for(int j=0;j<records.length;j++) {
				String[] fields=NaviHelper.splitString(records[j],"|");
				// Only records with at least five fields are shown; fields[1] is used as the file
				// name.
				if(fields==null||fields.length<=4){
					continue;
				}

				int shotSeconds=this.parseShotSeconds(fields[1]);
				if(shotSeconds>0) {
					// Multiplying by 1000L keeps the product in long range; 1400000000 seconds
					// times an int 1000 would overflow.
					this.time.set(shotSeconds*1000L);		//从图片名中解析出了拍摄时间
					// year, month and monthDay start at 0, so the first photo with a parsed time
					// always opens a group; photos whose time cannot be parsed join the current
					// group without a header.
					if(this.time.year!=year||this.time.month!=month||this.time.monthDay!=monthDay) {
						year=this.time.year;
						month=this.time.month;
						monthDay=this.time.monthDay;
						// Example with 4 columns: realSize 6 leaves 2 cells in the open row, so
						// two filler cells with rowType 2 and 3 are added, and the header then
						// fills cells 8 to 11 with rowType 1 to 4.
						int partial=realSize%this.columns;
						if(partial>0) {
							for(int k=0;k<this.columns-partial;k++) {
								cells[realSize]=new ThumbleItem();									
								cells[realSize].rowType=k+2; //单元格空：说明：组的首尾没有满格
								realSize++;			
							}
						}
						
						cells[realSize]=new ThumbleItem();
						dateText =year+"年"+(month+1)+"月"+monthDay+"日";							
						cells[realSize].fileName=dateText;
						cells[realSize].rowType =1;  //日期格头
						realSize++;	
						for(int k=1;k<this.columns;k++) {
							cells[realSize]=new ThumbleItem();
							cells[realSize].rowType =1+k;  //日期格头：第二、三、四行
							realSize++;												
						}						
					}
				}

				cells[realSize]=new ThumbleItem();					
				cells[realSize].fileName=fields[1]; //图片文件名
				cells[realSize].poiIndex=i;							
				cells[realSize].pngIndex=j;
				realSize++;
				if(this.selectedGroup==i&&this.selectedIndex==j) {
					// realSize already counts this photo; with 4 columns and realSize 18 this
					// gives 18/4-3 = 1, and photos in the first rows clamp to 0.
					this.scrollRow =realSize/this.columns-3;
					if(this.scrollRow < 0) {
						this.scrollRow=0;
					}
				}
				
				// keep room for padding, a date header row and the next photo
				if(realSize+2*this.columns+1>=size) {
					// With 4 columns the next pass can add at most 3 filler cells, 4 header cells
					// and 1 photo, 8 in all, which fits the 2*4+1 margin; items briefly holds the
					// old array during the copy.
					size+=100;
					items=cells;
					cells=new ThumbleItem[size];
					for(int k=0;k<realSize;k++) {
						cells[k]=items[k];
					}
				}
			}
		}
		// items is cleared and then replaced by an exact-length copy, so readers never see the
		// spare capacity.
		items=null;
		if(realSize>0) {
			items=new ThumbleItem[realSize];
			for(int i=0;i<realSize;i++) {
				items[i]=cells[i];
			}
		}
		return items;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Intent intent=this.getIntent();
    	// Both default to -1, so without these extras no scroll target is set.
    	this.selectedGroup=intent.getShortExtra(CameraHub.pngPosPoiIndexKey,(short)-1);
    	this.selectedIndex=intent.getShortExtra(CameraHub.pngPosPngIndexKey,(short)-1);
    	this.shareTitle=intent.getStringExtra(CameraHub.nameKey);

		TextView titleView=(TextView)this.findViewById(R.id.tv_title_name);
    	titleView.setText("查找/选择分享");
		Button button=(Button)this.findViewById(R.id.btn_title_left);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.back);
        button.setOnClickListener(new ThumbleFinishListener(this));
		
        button=(Button)this.findViewById(R.id.btn_title_makenav);
        button.setBackgroundResource(R.drawable.wxfriends);
        button.setOnClickListener(new ThumbleRefreshListener(this));
        
        Looper looper=Looper.myLooper();
        handler =new ThumbleHandler(this,looper);

        this.wxApi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        receiver=new ThumbleReceiver(this);
	    IntentFilter intentFilter =new IntentFilter();
	    intentFilter.addAction(CameraHub.routeAction);
	    this.registerReceiver(receiver, intentFilter); 
	    // columns must be non-zero before buildGroupedItems runs, as it divides and takes
	    // remainders by it; an iconWidth of 720 gives cellSize 720/4-5 = 175.
	    columns=4;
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
        // Any back key event with repeat count 0 finishes the activity after normal dispatch has
        // run.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	this.finish();
        }
        return result;
    }
	void handleMenuAction(int index) {
		// Index 1 shares as app data, 2 shares a web page to a chat and 3 to the timeline, each
		// with its own reply code; other indexes do nothing.
		switch(index) {
			case 1://分享到微信
				this.shareAsAppData(60);
				break;
			case 2://分享到微信朋友
				this.shareAsWebpage(false,62);
				break;
			case 3://分享到朋友圈
				this.shareAsWebpage(true,61);
				return;
					
		}

	}
	/**
	 * Returns true when no selected photo still needs an upload, false right after starting one.
	 * For each selected item with a valid stop and picture index and more than five fields, a
	 * fields[3] without "1" uploads image fields[1] from imagesDir with rec.index 3; otherwise a
	 * fields[5] without "1" uploads the audio named by the second "~" part of fields[2] from
	 * wavDir with rec.index 5. The upload reports to this.handler with replyWhat.
	 */
	private boolean shareSelectedPhotos(int replyWhat) {		
		if(items==null){
			return true;
		}
		RecordInfo rec=new RecordInfo();
		for(int i=0;i<items.length;i++) {
			if(!items[i].selected||items[i].poiIndex<0||items[i].poiIndex>=NaviHelper.navSettings.guideManager.count) {				
				continue;
			}
			rec.poiIndex=(short) items[i].poiIndex;
			rec.pngIndex=(short) items[i].pngIndex;
			String road=NaviHelper.navSettings.guideManager.stops[rec.poiIndex].pictures;
			String[] records=NaviHelper.splitString(road,"^");
			if(records==null||rec.pngIndex<0||rec.pngIndex>=records.length) {
				continue;
			}
			String[] fields=NaviHelper.splitString(records[rec.pngIndex],"|");
			if(fields==null||fields.length<=5) {
				continue;
			}
			if(!fields[3].contains("1")) {
				rec.name=fields[1];
				rec.index=3;
				CameraHub.startFileUpload(this, rec, 0, rec.poiIndex,rec.pngIndex,NaviHelper.imagesDir,rec.name,CameraHub.appPngFolder,CameraHub.uploadFileScript,CameraHub.getBoundary(),replyWhat,this.handler,false,0);
				return false;
			}
			if(fields[5].contains("1")) {
				continue;
			}
			road=fields[2];
			String[] audioParts=NaviHelper.splitString(road,"~");
			if(audioParts==null||audioParts.length<2) {
				continue;
			}				
			rec.name=audioParts[1];
			rec.index=5;
			CameraHub.startFileUpload(this, rec, 0, rec.poiIndex,rec.pngIndex,NaviHelper.wavDir,rec.name,CameraHub.navWavFolder,CameraHub.uploadFileScript,CameraHub.getBoundary(),replyWhat,this.handler,false,0);
			return false;
		}
		return true;
	}
	void showShareMenu() {
		if(!this.hasSelection()) {
			this.showNoSelectionDialog();
			return;
		}
        boolean canShare=false;
        
        int apiVersion=this.wxApi.getWXAppSupportAPI();
        // minimum WeChat API level for the extra share option
        if(apiVersion >= 553779201){
        	canShare=true;
        }        
		// canShare is handed to PicOperPopup, which is shown at the bottom centre of the webwnd
		// view.
		sharePopup=new PicOperPopup(this,new ThumbleMenuClickListener(this),ViewMode.share,canShare);
        View parentView=this.findViewById(R.id.webwnd);        
        sharePopup.showAtLocation(parentView, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Adds the two indexes to the intent that started this activity and returns it with RESULT_OK,
	 * so any extras it already carried go back too.
	 */
	void returnSelection(short poiIndex,short pngIndex) {
		Intent intent=this.getIntent();
		Bundle data=new Bundle();
		data.putShort(CameraHub.pngPosPoiIndexKey,poiIndex);
		data.putShort(CameraHub.pngPosPngIndexKey,pngIndex);
		intent.putExtras(data);
		this.setResult(RESULT_OK,intent);
		this.finish();
	}
	/**
	 * Ends without sharing when offline, when an upload has just been started (dialog kept open),
	 * when nothing is selected, when the title cannot be URL-encoded, or when CameraHub.helpUrl is
	 * null or has no '/' after index 0.
	 */
	void shareAsWebpage(boolean timeline,int replyWhat) {
        if(NetworkUtil.getNetworkType(this)==-1) {
            NaviHelper.showNoNetwork(this, false);
            return;
        }
        this.showLoading();
        // A false result means an upload was just started, so the dialog stays up and the method
        // returns.
        if(!this.shareSelectedPhotos(replyWhat)) {
        	return;
        }
        if(this.loadingDialog!=null) {
        	this.loadingDialog.dismiss();
        }
        // Clearing the field lets showLoading build a fresh dialog next time.
        this.loadingDialog=null;
        
		if(!this.hasSelection()) {
			this.showNoSelectionDialog();
			return;
		}
		// The title is shareTitle when non-empty, else the start road name with a suffix, or the
		// suffix alone when that name is null.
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
			// The encoded title starts the t= value, and the photo pairs are appended after it.
			url=URLEncoder.encode(roadName, "utf-8");
		} catch (Exception e) {
			return;
		}
		Bitmap thumb=null;
		int photoCount=0;		
		
		for(int i=0;i<items.length;i++) {
			if(!items[i].selected) {
				continue;
			}
			String[] records=NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[items[i].poiIndex].pictures,"^");
			if(records==null||records.length<=items[i].pngIndex) {
				continue;
			}
			String[] fields=NaviHelper.splitString(records[items[i].pngIndex],"|");
			if(fields==null||fields.length<=3) {
				continue;
			}			
			String jpegFileName=fields[1];
			// Only the first selected photo that passes the checks gives the thumbnail: it is
			// decoded at icon size, then scaled with 80.0.
			if(thumb==null) {
				thumb=CameraHub.decodeSampledFile(NaviHelper.imagesDir+"/"+jpegFileName,NaviHelper.iconWidth,NaviHelper.iconHeight);
				thumb=CameraHub.scaleBitmapTo(thumb,80.0);
			}
			String[] word=NaviHelper.splitString(fields[2],"~");
			String description="";
			if(word!=null&&word.length>1) {
				description =word[1];
			}
			photoCount++;
			// For two photos the tail becomes "&p1=a.jpg&w1=...&p2=b.jpg&w2=..."; numbering counts
			// only photos that passed the checks.
			url+="&p"+photoCount+"="+jpegFileName+"&w"+photoCount+"="+description;
			// The photo that pushes the string past 1900 characters is still kept and counted; no
			// more are added after it.
			if(url.length()>1900) {
				break;
			}
		}
		
		if(CameraHub.helpUrl==null) {
			return;
		}
		int lastSlash=CameraHub.helpUrl.lastIndexOf('/');
		if(lastSlash<=0) {
			return;
		}

		// The base is helpUrl up to but not including its last '/', and the share page path and
		// query are appended to it.
		String webUrl = CameraHub.helpUrl.substring(0,lastSlash);
		url=webUrl+"/hxxjshare/a_png.asp?n="+	photoCount+"&t="+url;
		CameraHub.shareWebpageToWeChat(this.wxApi,roadName,thumb,true,url,timeline);		
		return;
	}
	void shareAsAppData(int eventCode) {
        // Stops early when offline or with nothing selected. Otherwise it builds a new RouteGuide
        // holding only the selected photos at their stops' positions, saves it under
        // externalRootDir, reads the saved file back and sends its bytes to WeChat with a
        // thumbnail and a fixed message.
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
		String[] arr=NaviHelper.splitString(NaviHelper.navSettings.navFileName,".");
		selectiveGuide.navFileName=NaviHelper.navSettings.navFileName;
		if(arr!=null&&arr.length>1) {
			// A nav file named "trip.nav" becomes "trip_X.nav"; a name that does not split into
			// more than one part is kept unchanged.
			selectiveGuide.navFileName=arr[0]+"_X."+arr[1];
		}	
		if(this.items!=null) {
			for(int i=0;i<this.items.length;i++) {
				if(!this.items[i].selected) {
					continue;
				}
				PoiItem poi=NaviHelper.navSettings.guideManager.stops[items[i].poiIndex];
				arr=NaviHelper.splitString(poi.pictures,"^");
				if(arr==null||arr.length<=items[i].pngIndex) {
					continue;
				}
				String[] fields=NaviHelper.splitString(arr[items[i].pngIndex],"|");
				if(fields==null||fields.length<=3) {
					continue;
				}			
				String jpegFileName=fields[1];
				RecordInfo item =selectiveGuide.addPicture(true,poi.position.x,poi.position.y, 0, (byte)0,0, "", "", "", 
						(byte)0,(byte)0, "", (short)0,(short)0, jpegFileName);		
				String[] word=NaviHelper.splitString(fields[2],"~");
				if(word!=null&&word.length>1) {
					String description =word[1];
					// word[1] is passed as the label text, and whether word[0] contains "1" as its
					// flag.
					selectiveGuide.guideManager.setRoadLabel(item.poiIndex,item.pngIndex, description,word[0].contains("1"));
				}
			}
		}
		selectiveGuide.saveToFile(CameraHub.externalRootDir, (byte)2);
    	arr=NaviHelper.splitString(selectiveGuide.navFileName,".");
    	
    	// The shared file name is the part before the first '.' plus CameraHub.fileExtension, and
    	// the thumbnail comes from stop index 1, picture 0 of the new guide.
    	if(arr!=null) {
            RecordInfo item =new RecordInfo();	
            item.poiIndex=1;
            item.pngIndex=0;
    		String name=arr[0]+CameraHub.fileExtension;
    		String message="下载安装\"欢行相机\"，方便整理照片，制作有声游记、影集，多年后再也不会忘了照相时的情景及照相地点";
    		CameraHub.shareAppDataToWeChat(CameraHub.readFileBytesFromDir(CameraHub.externalRootDir,name),name,selectiveGuide.startRoadName,CameraHub.getRouteThumbnail(selectiveGuide, item),this.wxApi,message);		
    	}	
	}	
	private void showLoading() {
		// Builds and shows the spinner only when none is held, so repeated calls reuse one dialog;
		// back and outside touches cannot cancel it, only its cancel button.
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
	int parseShotSeconds(String pngName) {
	   	String[] arr=NaviHelper.splitString(pngName,".");
		String digits="";
		if(arr==null||arr.length<=0) {
			return -1;
		}
		digits=arr[0];
		// For "IMG_1400000000.jpg" the first '.' part is "IMG_1400000000" and its last '_' part
		// "1400000000" is parsed; a name without '_' uses the whole first part.
		arr=NaviHelper.splitString(arr[0],"_");
		if(arr!=null&&arr.length>1) {
			digits=arr[arr.length-1];
		}
    	int i=0;
        for(i=0;i<digits.length();i++) {
        	char ch=digits.charAt(i);
        	if(ch<'0'||ch>'9') {
        		return -1;
        	}
        }
        
        try {
        	return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
        	return -1;
        }
	}
	boolean hasSelection() {
		// Returns true at the first selected cell; false for null items or when none is selected.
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
		// The default back handling runs first, and finish is then called as well.
		super.onBackPressed();		
		this.finish();
	}
}
