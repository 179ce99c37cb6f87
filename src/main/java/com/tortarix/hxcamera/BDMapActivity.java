/*
 * Shows a Baidu map screen whose mode comes from the intent's type extra. Mode 1 tracks everyone
 * in CameraHub.babyList and starts a repeating task. Mode 2 guides to one friend, mode 3 draws the
 * current route, and modes 4 to 6 add a centre button and move to the last known position.
 * Positions are stored as integers: degrees times 100000, with latitude negated. They pass through
 * CameraHub.convertGpsToMap before drawing. Each person's marker turns grey once its newest fix
 * has zero priority or is older than staleSeconds. Most drawing methods return early when the
 * MapView is missing or in edit mode. CameraHub.mainHandler points at this screen's handler while
 * it is resumed.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.evrF.BxHandler;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteHolder;
import com.tortarix.navigation.NavType;
import com.tortarix.navigation.Style;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDMapActivity extends Activity{
	/**
	 * Static, so every instance of this screen shares it. onCreate zeroes both indexes and then
	 * reloads them from the intent; it is also passed to every route drawing call.
	 */
	static RecordInfo selectedStop = new RecordInfo();
	static MediaRecorder recorder = null;
	double scaleX, scaleY;
	NavItem target;
	/**
	 * Screen mode; 4 is used when the intent carries no type, and refreshAll, refreshItemAt and
	 * initFromIntent all branch on it.
	 */
	int pageType = 4;
	int dirType = 1;	
	MapView mapView;	
	BaiduMap map;
	LatLng startPoint, endPoint;
	ActivityMessageHandler handler;
	Polyline polyline;	
	long recordStartTime;
	String wavName;
	BroadcastReceiver receiver;
	List<NavItem> routeList = new ArrayList<NavItem>();
	boolean useWav = true;
	BitmapDescriptor dragIcon;
	BitmapDescriptor dragActiveIcon;
	Marker dragMarker = null;
	Style ownPosition;
	boolean started = false;
	Marker micMarker = null, cancelMarker = null;
	boolean needsRefresh = false;
	/**
	 * Scratch point reused by resetMarkers for both of its screen-to-map conversions.
	 */
	Point screenPoint = new Point();
	/**
	 * Shared scratch clock, overwritten by updateMarker, refreshStaleMarkers and showInfoWindow
	 * each time they run.
	 */
	Time time = new Time();	
	int anchorOffset;	
	/**
	 * Staleness limit in seconds, 300, compared against the age of a person's newest fix.
	 */
	final int staleSeconds = 60*5;


	/**
	 * Creates or moves the marker for item's newest record. The record's y of -3990000 and x of
	 * 11640000 become latitude 39.9 and longitude 116.4 before conversion. Both the colour and the
	 * grey bitmaps are built once, when the marker is first made; later calls only move the
	 * marker. They swap the icon only when validity differs from item.visible, which stores the
	 * last state drawn.
	 */
	void updateMarker(NavItem item, int index) {
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		if(item.records.size() < 1)
			return;		
		Style style = item.records.get(item.records.size()-1);

		LatLng point = CameraHub.convertGpsToMap(new LatLng(-style.y / 100000.0, style.x / 100000.0));
		String label = null;
		if(CameraHub.showNameLabels) {
			label = item.customName;			
			if(label == null || label.length() == 0)
				label = item.defaultName;
		}
		time.setToNow();
		// a position older than staleSeconds is drawn with the grey icon
		boolean valid = style.priority != 0 && time.toMillis(false) / 1000 - style.time <= staleSeconds; 						
		Bitmap photo = null;


		if(item.marker == null) {
			
			if(item.imageName != null && item.imageName.length() >= 4) {
				photo = BitmapFactory.decodeFile(NaviHelper.headPhotoDir + "/" + item.imageName);			
				// When the cached photo can't be decoded, a download is started with the handler
				// and the list index, and the default head drawable is used for now.
				if(photo == null) {					
					File localFile = new File(NaviHelper.headPhotoDir, item.imageName);
					NaviHelper.downloadAsync(NaviHelper.headPhotoDir, CameraHub.headPhotoPath, item.imageName, handler, 1, localFile, 0, index, 52, true, null, 0, null);					
				}
			}						
			if(photo == null) {
				photo = ((BitmapDrawable) getResources().getDrawable(R.drawable.head)).getBitmap();
			}
			
			if(photo == null)
				return;
			
			// The label is null unless name labels are on; customName wins over defaultName when
			// it is non-empty.
			item.originalBitmap = CameraHub.buildMapMarker(photo, iconSize, iconBorder, label, 24);
			item.grayBitmap = CameraHub.desaturateBitmap(item.originalBitmap);

			Bitmap iconBitmap = item.originalBitmap;

			if(!valid)
				iconBitmap = item.grayBitmap;
																		
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
			MarkerOptions options = new MarkerOptions().position(point).icon(icon);	
			item.marker = (Marker)map.addOverlay(options);
			// The anchor is given as fractions of the chosen bitmap: half its width and its full
			// height.
			item.marker.setAnchor(0.5f, 1.0f);
		}
		else {			
			item.marker.setPosition(point);			
			if(item.visible != valid){
				item.marker.setIcon(BitmapDescriptorFactory.fromBitmap(valid ? item.originalBitmap : item.grayBitmap));				
			}
		}
		// Records the validity just drawn so the next call and refreshStaleMarkers can tell
		// whether the icon must change.
		item.visible = valid;
	}		

	/**
	 * Finds the first Baby whose recordId and serial match, updates its marker only if it has
	 * records, and stops searching at that match either way. Every element is cast to Baby.
	 */
	final void refreshOverlay(List list, short areaId, int clientId) {	
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		for(int n = 0; n < list.size(); n++) {
			Baby baby = (Baby)list.get(n);
			if(baby.recordId != areaId || baby.serial != clientId)
				continue;			
			if(baby.records.size() > 0) {
				updateMarker(baby, n);			
			}
			return;
		}				
	}
		
	/**
	 * In mode 1 the index must be below the size of babyList; in mode 2 the index is ignored and
	 * the single target is reloaded.
	 */
	void refreshItemAt(int index) {		
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		if(pageType == 1) {
			if(index < CameraHub.babyList.size()) {
				Baby baby = CameraHub.babyList.get(index);		
				if(baby != null) {
					baby.loadImage(iconSize, iconBorder);
				}		
			}
		}
		else if(pageType == 2) {
			if(target != null)
				target.loadImage(iconSize, iconBorder);
		}
		
	}	
		
	/**
	 * Needs item.marker and item.originalBitmap, so updateMarker must already have built the
	 * marker. A level above 30 is shown as network positioning. Otherwise it is shown as a
	 * satellite count, and speed appears only with more than 2 satellites and above 0.6. The speed
	 * is multiplied by 3.6, so 10 shows as 36.
	 */
	void showInfoWindow(NavItem item) {
		
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		String label = item.customName;
		if(label == null || label.length() < 1)
			label = item.defaultName;

		if(item.records.size() > 0) {
			Style style = item.records.get(item.records.size() - 1);
			if(style != null) {
				
				String text = label == null ? "" : label + "\r\n";
				// more than 30 satellites means the fix came from the network
				if (style.level > 30) {
					text += "网络定位\r\n";
				}
				else {
				    text += style.level + "颗GPS卫星\r\n";
				    if (style.level > 2) {				    	
				        if (style.speed > 0.6)
				        	text += "时速：" + (int)(style.speed * 3.6) + "公里    ";				        
				    }
				}
				text += "误差：" + (int)style.accuracy + "米\r\n";
				// style.time holds seconds and is scaled to milliseconds, while receiveTime below
				// is used as milliseconds directly. Time.month counts from zero, hence the +1, and
				// fields are not zero-padded, so 09:05:03 prints as 9:5:3.
				time.set(style.time * 1000L);
				text += "定位时间：" + time.year + "-" + (time.month + 1)
						+ "-" + time.monthDay + "   "
						+ time.hour + ":" + time.minute + ":"
						+ time.second + "\r\n";
				time.set(style.receiveTime);
				text += "接收时间：" + time.year + "-" + (time.month + 1)
						+ "-" + time.monthDay + "   "
						+ time.hour + ":" + time.minute + ":"
						+ time.second + "\r\n";				
							        
				button.setText(text);
				LatLng point = item.marker.getPosition();
				MapInfoWindowClickListener listener = new MapInfoWindowClickListener(this);
				// The negative offset of the full marker bitmap height lifts the window above the
				// bottom-anchored marker icon.
				InfoWindow window = new InfoWindow(BitmapDescriptorFactory.fromView(button), point, -item.originalBitmap.getHeight(), listener);
				map.showInfoWindow(window);
			}
		}
	}

	Rect mapBounds = new Rect();

	
	int iconSize = 64;	
	int iconBorder = 4;


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		
        // The screen closes on the first key-down event of Back, after normal dispatch; repeat
        // events and the key-up event are ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
           	closeScreen();
        }
		return handled;		
	}
	
	int zoomLevel = -1;

	/**
	 * Coordinates with magnitude under 100 are treated as unset. The saved last position is used
	 * first, then the first guide stop whose coordinates both pass that test. If no stop passes,
	 * the last one checked still fails the final test and the map does not move.
	 */
	void moveToCurrentLocation() {
		Point location = NaviHelper.navSettings.lastPosition;
		if(location == null || Math.abs(location.x) < 100 || Math.abs(location.y) < 100) {
			for(int n = 0; n < NaviHelper.navSettings.guideManager.count; n++) {
				location = NaviHelper.navSettings.guideManager.stops[n].position;		
				if (Math.abs(location.x) > 100 && Math.abs(location.y) > 100)
					break;
			}				
		}
		if(location != null) {
			if(Math.abs(location.x) > 100 && Math.abs(location.y) > 100)
				animateToPoint(location.y, location.x);
		}
	}

	PowerManager.WakeLock wakeLock = null;

	/**
	 * Each route is reloaded before its marker so the marker reflects the newest record; the list
	 * position doubles as the download index.
	 */
	void updateAllRoutes() {
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		 
		for (int n = 0; n < CameraHub.babyList.size(); ++n) {
			Baby baby = CameraHub.babyList.get(n);
			baby.loadRoute();
			updateMarker(baby, n);
		}					
	}
			
	/**
	 * Each overlay's z-index serves as the lowest zoom at which it is shown: an overlay with
	 * z-index 15 is visible at zoom 15 and above and hidden at 14. Bounds are recomputed first so
	 * later drawing uses the current view.
	 */
	void filterByZoom(int zoom) {
		
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		
		updateBounds();
		
		for(int n = 0; n < NaviHelper.overlayMarkers.size(); n++) {
			Marker marker = (Marker)NaviHelper.overlayMarkers.get(n);			
			marker.setVisible(marker.getZIndex() <= zoom);
		}		
		for(int n = 0; n < NaviHelper.routeOverlays.size(); n++) {
			RouteHolder holder = (RouteHolder)NaviHelper.routeOverlays.get(n);
			if(holder.polyline.getZIndex() <= zoom) {
				holder.polyline.setVisible(true);
				// Only visible route lines get a width, recomputed for this zoom from the route
				// type.
				int width = NaviHelper.getLineWidth(holder.type, zoom);
				holder.polyline.setWidth(width);
			}
			else {
				holder.polyline.setVisible(false);			
			}
		}		
		for(int n = 0; n < NaviHelper.polygonOverlays.size(); n++) {
			Polygon polygon = (Polygon)NaviHelper.polygonOverlays.get(n);
			polygon.setVisible(polygon.getZIndex() <= zoom);			
		}
		for(int n = 0; n < NaviHelper.textOverlays.size(); n++) {
			Text text = (Text)NaviHelper.textOverlays.get(n);
			text.setVisible(text.getZIndex() <= zoom);
		}			
	}	
			
	/**
	 * Only turns markers grey, using the same rule as updateMarker. A person whose newest fix
	 * becomes fresh again regains colour only through updateMarker.
	 */
	void refreshStaleMarkers() {
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		time.setToNow();
		for (int n = 0; n < CameraHub.babyList.size(); ++n) {
			NavItem item = CameraHub.babyList.get(n);
			if (item != null && item.records.size() > 0) {
				Style style = item.records.get(item.records.size()-1);
				if (style != null) {					
					boolean valid = style.priority != 0 && time.toMillis(false) / 1000 - style.time <= staleSeconds;
					if(!valid && item.visible) {
						if(item.marker != null) {
							item.marker.setIcon(BitmapDescriptorFactory.fromBitmap(item.grayBitmap));					
						}
						item.visible = false;						
					}
				}
			}
		}
	}
	

	void refreshMarker(NavItem item) {
		// Index 0 is what any photo download started here will carry.
		updateMarker(item, 0);
	}
	
	
	@Override
	protected void onResume() {
		mapView.onResume();
		// Reclaims the shared handler, since another screen may have set its own while this one
		// was paused.
		CameraHub.mainHandler = handler;
		super.onResume();
	}
	
	
	/**
	 * Takes the stored integer format, so latY is negated latitude times 100000.
	 */
	public void animateToPoint(int latY, int lngX) {
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		
		LatLng latLng = new LatLng(-latY / 100000.0, lngX / 100000.0);
		latLng = CameraHub.convertGpsToMap(latLng);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
		map.animateMapStatus(update);
	}  
	
	
	void initFromIntent(Intent intent) {	

		// Modes 4 to 6 set no title text, so the layout's title is kept.
		pageType = intent.getIntExtra(CameraHub.typeKey, 4);		

		TextView tv = (TextView) findViewById(R.id.tv_title_name);
		String text = null;
	
		switch(pageType) {
		case 1:
			text = "家人关爱";
			break;
		case 2:
			text = "指路-";
			SharedState.paused = true;
			SharedState.agreed = intent.getBooleanExtra("agree", false);
			SharedState.followState = intent.getByteExtra("followstate", (byte)0);

			// The friend is looked up by area id and user id. When the lookup yields nothing, the
			// route list stays empty and the title keeps just its prefix.
			target = CameraHub.findFriend(intent.getShortExtra(CameraHub.areaIdKey, (short)0),
					intent.getIntExtra(CameraHub.userIdKey,0));
			if (target != null)
				routeList.add(target);
			if (target != null && target.defaultName != null)
				text += target.defaultName;			
			
			SharedState.target = target;		
			CameraHub.sendPendingList(routeList, SharedState.text, (byte)1);
						
			// Follow states 2 and 5 switch navigation to vehicle mode and start GPS tracking, but
			// only when no navigation type is active yet.
			if ((SharedState.followState == 2 || SharedState.followState == 5) && NaviHelper.navType == NavType.NAVTYPENon) {
				NaviHelper.navType = NavType.NAVTYPEVehicle;
				CameraHub.startGpsTracking(true);
			}
			break;
		case 3:			
			text = "导航制作";
			break;
		}
		if(text != null)
			tv.setText(text);
		
		Button btn = (Button) findViewById(R.id.btn_title_makenav);
		btn.setOnClickListener(new MapClickListener(this));
		
		// The title button is hidden by default and shown as a centre button only in modes 4, 5
		// and 6.
		btn.setVisibility(View.GONE);
		
		switch (pageType) {
		case 4:				
		case 5:
		case 6:
			btn.setBackgroundDrawable(null);
			btn.setText("居中");
			btn.setVisibility(View.VISIBLE);
			break;
		}
		
		btn = (Button)findViewById(R.id.btn_title_left);
		btn.setBackgroundResource(R.drawable.back);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new MapActivityClickListener(this));

		if(pageType == 1) {
			RepeatTask task = new RepeatTask(25000, new MapActivityRunnable(this));
			task.start();
		}
				
		
		// Runs last, because it animates the map obtained in onCreate.
		if(pageType == 4 || pageType == 5 || pageType == 6) {
			moveToCurrentLocation();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		BxHandler.handleBack(this, 2);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bdmap);			
		
		CurrentActivity.activity = this;
		
		// Reset before any early return so a stale selection from an earlier screen never
		// survives.
		selectedStop.poiIndex = selectedStop.pngIndex = 0;

		handler = new ActivityMessageHandler(this, Looper.myLooper());
		
		CameraHub.mainHandler = handler;
		
		mapView = (MapView) findViewById(R.id.bmapView);
		// Returning here leaves the map, receiver and listeners unset, and the other methods' null
		// and edit-mode checks then skip their work.
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		map = mapView.getMap();

		Intent intent = getIntent();
		dirType = intent.getIntExtra(CameraHub.dirTypeKey, 1);

		// -1 means no point of interest was passed.
		selectedStop.poiIndex = intent.getShortExtra(CameraHub.poiIndexKey, (short)-1);
		selectedStop.pngIndex = intent.getShortExtra(CameraHub.pngPosPngIndexKey, (short)0);	
		
		if(wakeLock == null)
			wakeLock = CameraHub.acquireWakeLock(this);

		ownPosition = ((HXZJApplication) getApplication()).lastFix;
		
		CameraHub.loadScreenMetrics(this);
				
		receiver = new MapBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CameraHub.locAction);
		filter.addAction(CameraHub.drawPoiAction);
		filter.addAction(CameraHub.bdmiAction);			
		filter.addAction(CameraHub.clbdAction);
		filter.addAction(CameraHub.routeAction);
		filter.addAction("permission check error");
		filter.addAction("network error"); 
		
		registerReceiver(receiver, filter);
		
		MapStatusChangeListener statusListener = new MapStatusChangeListener(this);		        
		map.setOnMapStatusChangeListener(statusListener);
		map.setOnMapClickListener(new MapPoiClickListener(this));
		map.setOnMapTouchListener(new MapTouchListener(this));
		map.setOnMapLongClickListener(new MapLongClickListener(this));
		map.setOnMapDoubleClickListener(new MapDoubleClickListener(this));
		map.setOnMarkerDragListener(new BDMarkerDragListener(this));
		map.setOnMapLoadedCallback(new MapLoadedCallback(this));				
		map.setOnMarkerClickListener(new BDMarkerClickListener(this));
			
		// Called last because it needs the views, the handler and the map set up above.
		initFromIntent(intent);
	}


	@Override
	protected void onDestroy() {
		CameraHub.pendingList = null; 
		CameraHub.mainHandler = null;
		if(wakeLock != null)
			wakeLock.release();
		// closeScreen unregisters and nulls the receiver, so this check stops a second
		// unregistration after it.
		if(receiver != null)
			unregisterReceiver(receiver);
		mapView.onDestroy();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){           
		case RESULT_OK:{
			// On success every overlay is dropped and everything is redrawn with needsRefresh set,
			// which is passed on to each route drawing call.
			clearOverlays();
			needsRefresh = true;
			refreshAll();
			break;
		}
		default:
			break;
		}
	}

	
	/**
	 * Rebuilds the microphone and cancel markers at fixed screen spots. It uses icons that
	 * showDragMarker loads on first use, so showDragMarker must run before it. With iconWidth 480
	 * and a cancel bitmap 60 wide, the microphone sits at x 205 and the cancel marker at 275, both
	 * at half of iconHeight.
	 */
	void resetMarkers(boolean idle) {
		if (dragMarker != null) {
			dragMarker.remove();
			dragMarker = null;
		}

		if (micMarker != null) {
			micMarker.remove();
		}
		if (cancelMarker != null) {
			cancelMarker.remove();
		}

		Bitmap cancelBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cancel)).getBitmap();
		screenPoint.x = (NaviHelper.iconWidth - cancelBitmap.getWidth()) / 2 - 5;
		screenPoint.y = NaviHelper.iconHeight / 2;					
		Projection proj = map.getProjection();			
		LatLng position = proj.fromScreenLocation(screenPoint);					
		// idle picks the idle microphone icon, otherwise the active one.
		BitmapDescriptor ic = idle ? micIdleIcon : micIcon;		
		MarkerOptions options = new MarkerOptions().position(position).draggable(true).anchor(0.5f, 0.5f).icon(ic);		
		micMarker = (Marker)map.addOverlay(options);			
		// the cancel marker sits right of the microphone marker
		screenPoint.x += cancelBitmap.getWidth() + 10;			
		position = proj.fromScreenLocation(screenPoint);						
		options = new MarkerOptions().position(position).anchor(0.5f, 0.5f).icon(cancelIcon);	
		cancelMarker = (Marker)map.addOverlay(options);		
	}	
	
	BitmapDescriptor cancelIcon;

	BitmapDescriptor micIdleIcon;
	BitmapDescriptor micIcon;
	
	
	/**
	 * Only people marked active get their history route drawn; all share the bounds and scales
	 * from updateBounds.
	 */
	void drawRoutes() {
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		for(int n = 0; n < CameraHub.babyList.size(); n++) {
			Baby baby = CameraHub.babyList.get(n);			
			if(baby.active) {
				baby.history.drawRoute(this, map, NaviHelper.labelEntry, mapBounds, NaviHelper.naviDir, handler, needsRefresh, selectedStop, scaleX, scaleY);
			}						
		}		
	}

	void drawCurrent() {	
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		
		NaviHelper.navSettings.drawRoute(this, map, NaviHelper.labelEntry, mapBounds, NaviHelper.naviDir, handler, needsRefresh, selectedStop, scaleX, scaleY);
	}

	
	/**
	 * Mode 1 draws everyone's routes and markers; modes 2 and 3 refresh the target's marker and
	 * the current route; every other mode draws only the current route.
	 */
	void refreshAll() {
		if (pageType == 1) 
		{
			drawRoutes();
			updateAllRoutes();
		}
		else if(pageType == 2 || pageType == 3) 
		{
			if(target != null)
				refreshMarker(target);
			drawCurrent();			
		}
		else
		{									
		   	drawCurrent();		   						 		
		}		
	}
	
	
	/**
	 * Nulls the receiver after unregistering it so onDestroy does not unregister it again.
	 */
	protected void closeScreen() {
		
		clearOverlays();
		unregisterReceiver(receiver);
		receiver = null;
		finish();		
	}
	
	
	/**
	 * Widens the view rectangle by 40 pixels on each side and converts its top-right and
	 * bottom-left corners into the stored integer format. Negated latitude makes top smaller than
	 * bottom. The scales are units per pixel: 5400 units across a 1080-pixel widened width gives
	 * 5.
	 */
	void updateBounds() {
		
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		
		int margin = 40;
		int bottom = mapView.getBottom() + margin;
		int top = mapView.getTop() - margin;
		int right = mapView.getRight() + margin;
		int left = mapView.getLeft() - margin;
		Projection proj = map.getProjection();
		if(proj != null) {
			
			Point corner = new Point(right, top);
			LatLng mapPoint = proj.fromScreenLocation(corner);
			LatLng topRightGps = CameraHub.correctToMapCoord(mapPoint);

			corner = new Point(left, bottom);
			mapPoint = proj.fromScreenLocation(corner);				
			LatLng bottomLeftGps = CameraHub.correctToMapCoord(mapPoint);
			mapBounds.left = (int)(bottomLeftGps.longitude * 100000);
			mapBounds.right = (int)(topRightGps.longitude * 100000);
			mapBounds.top = -(int)(topRightGps.latitude * 100000);	
			mapBounds.bottom = -(int)(bottomLeftGps.latitude * 100000);
			scaleX = (double)(mapBounds.right - mapBounds.left) / (right - left);
			scaleY = (double)(mapBounds.bottom - mapBounds.top) / (bottom - top);
		}	
	}
	    

	final void clearOverlays() {
		
		// map.clear removes every overlay, so the marker references are dropped and updateMarker
		// builds new markers on its next call.
		map.clear();
		for(int n = 0; n < CameraHub.babyList.size(); n++) {
			Baby baby = CameraHub.babyList.get(n);
			baby.marker = null;
		}
		for(int n = 0; n < CameraHub.friendList.size(); n++) {
			NavItem item = CameraHub.friendList.get(n);
			item.marker = null;
		}
	}

	
	/**
	 * Acts only on markers whose extras carry the type "keypoit", in any letter case, and an index
	 * of zero or more; an absent index reads as -2. The extras are broadcast under the
	 * pngPosPngIndexKey action and the screen closes.
	 */
	void onMarkerClicked(Marker marker) {	
		if(mapView == null)
			return;		
		if(mapView.isInEditMode())
			return;
		Bundle extra = marker.getExtraInfo();
		if(extra != null) {
			String type = extra.getString(CameraHub.typeKey);
			boolean hasPoi = type != null && type.equalsIgnoreCase("keypoit");			
			int index = extra.getInt(CameraHub.poiIndexKey, -2);
			if(hasPoi && index >= 0) {
	            Intent intent = new Intent(CameraHub.pngPosPngIndexKey);
	            intent.putExtras(extra);
	            this.sendBroadcast(intent);
	     	
	            this.closeScreen();
			}			
		}
	}
	
	
	/**
	 * Does nothing while the microphone marker is visible. Each icon is decoded on first use only,
	 * and anchorOffset is set to half the drag bitmap's height. Any previous drag marker is
	 * replaced, so at most one exists; a repeating gesture uses the active drag icon. The route
	 * line is hidden while dragging.
	 */
	void showDragMarker(LatLng position, boolean repeatingGesture) {

		if(micMarker != null && micMarker.isVisible())
			return;
	        
		if(cancelIcon == null) {
			cancelIcon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.cancel)).getBitmap());
		}
		if(micIdleIcon == null)	
			micIdleIcon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.mike0)).getBitmap());	    			    			        
		
		if(micIcon == null)
			micIcon = 	BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.mike)).getBitmap());
		
		if(dragActiveIcon == null)			
			dragActiveIcon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.drag0)).getBitmap());
		if(dragIcon == null) {
			Bitmap dragBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.drag)).getBitmap();				
			anchorOffset = dragBitmap.getHeight() / 2;								
			dragIcon = BitmapDescriptorFactory.fromBitmap(dragBitmap);
		}
		if (dragMarker != null) {
			dragMarker.remove();
		}

		BitmapDescriptor ic = repeatingGesture ? dragActiveIcon : dragIcon;
		MarkerOptions options = new MarkerOptions().draggable(true).position(position).anchor(0.5f, 0.5f).icon(ic);
		dragMarker = (Marker)map.addOverlay(options);

	
	    if(polyline != null)
	          polyline.setVisible(false);
	  	
	}
	
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
}
