/*
 * Static helpers and shared state for a map-based navigation and tour guide screen built on the
 * Baidu map SDK. GPS fixes enter at onGpsFix, which screens them with checkTrackPoint, keeps the
 * newest ten in recentPoints and passes the ones it keeps to onGpsUpdate. onGpsUpdate asks
 * navSettings whether the fix is on the route, then shows direction hints built by computeHeading
 * and buildDirectionText. The geometry helpers (bearing, distanceMeters, projectPoint,
 * findNearestSegment, checkTurn) work on integer coordinates and share cosLatitude, which
 * resetCenter derives from the route start. Other methods handle little-endian and GBK byte
 * buffers, daily track files, folder setup, keypoint markers and HTTP downloads, while
 * decrementTimers counts down the cooldowns that limit how often hints appear.
 */
package com.tortarix.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mapapi.map.ArcOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.hxcamera.CameraHub;
import com.tortarix.hxcamera.ShowPics;
import com.tortarix.vh.hxcamera.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NaviHelper {

	/**
	 * Target width and height for icons decoded by loadIconBitmap; decodeSampledFile receives
	 * these two values as its size limits.
	 */
	public static int iconWidth;
	public static int iconHeight;
	/**
	 * The folder paths below are filled in by initDirectories and stay null until it succeeds;
	 * writeTrackRecord returns at once while gpsDir is null.
	 */
	public static String gpsDir;
	public static String naviDir;
	public static String wavDir; // WAV folder
	public static String navidataDir; // navidata folder, for navigation data
	public static String photoDir;
	public static String guideDir; // guide folder for navigation guide
	public static String babyDir;
	public static String msgDir;
	public static String headPhotoDir;
	public static String dataDir; // data folder
	public static String iconsDir;
	public static String thumbDir; // thumbnail images folder
	public static String imagesDir; // images folder
	public static String tourDir; // tour folder
	public static String wxDir;
	/**
	 * Context used by showToast, so it must be set before the first toast is requested.
	 */
	public static Context appContext;
	/**
	 * Set by initDirectories to the one-character string decoded from a single byte of value 1 in
	 * GBK.
	 */
	public static String gbkText;

	public static byte maxByte = Byte.MAX_VALUE;
	
	public static int packetSize = 40;
	
	/**
	 * Evaluates to 80.
	 */
	public static int sizeC = 3 * 25 + 5;
	public static int sizeD = 30;
	public static int sizeE = 30;
	public static int sizeF = 15;
	public static int sizeG = 30;
	public static int sizeH = 60;
	/**
	 * Value loaded into destinationHintCooldown after computeHeading shows a destination toast.
	 * onGpsUpdate also checks it for zero before building off-route hints.
	 */
	public static int destinationHintInterval = 60;
	public static int sizeJ = 20;
	public static boolean flagK = true;
	
	/**
	 * True while the previous fix was rejected; onGpsFix uses it so that a run of rejected fixes
	 * only refreshes the time in gpsCurrent instead of replacing the stored point each time.
	 */
	public static boolean lastFixRejected = true;
	
	/**
	 * gpsCurrent receives a copy of each fix that onGpsFix processes. gpsPrevious is the reference
	 * point that checkTrackPoint compares new fixes against.
	 */
	public static Style gpsCurrent = new Style();
	public static Style gpsPrevious = new Style();
	public static Style gpsLast = new Style();
	public static String trackTemp = null;

	public static NodeList routeState = new NodeList();
	public static String baseUrl = "http://www.tourmap.example/data";
	public static String userAgentKey = "------0xASderqq23Rt8k3gjksfngsuieuwe------";
	
	/**
	 * Space-separated entries of the form name|code; the codes match the cases in getTypeBitmap,
	 * and the last entry uses code 0.
	 */
	public static String naturalTypeTable = "自然景观|80101 人文景观|80102 参观展览|80200 旅行服务|80300" +
			" 景点出入口|80401 景点入口|80402 景点出口|80403" +
			" 卫生间|70112 餐饮|10000 住宿|20000 购物|50000" +
			" 交通出行|90000 娱乐健身|60000 未分类|0";

	/**
	 * Same name|code layout as naturalTypeTable, with the codes 1, 2 and 0.
	 */
	public static String vehicleNoteText = "仅用于车辆导航|1 仅用于步行导航|2 适用于步行导航及车辆导航|0";
	public static String tipEndTimeText = "注意：结束时间不能早于开始时间！";
	public static String noHistoryText = "在指定时间内没有历史足迹数据！";
	public static String queryFailedText = "查找失败！";
	public static String notFoundText = "没有找到！";
	public static String checkRegionText = "请检查是否正确选择了查找地区或城市。";
	public static String paymentText = "使用本数据您需支付";
	public static String paymentSuffixText = "元，要继续吗？";

	static public Point anchorPoint = new Point();
	public static double mapScaleRatio = 1.0;
	public static float density = 1.0f;
	public static int zoomDefault = 12;
	public static int zoomMin = 3;
	public static int zoomMid = 6;
	public static int zoomMax = 5;

	public static boolean dzFlag = false;
	static public SurfaceView surfaceView = null;
	public static Point pointP = new Point();
	public static Point pointQ = new Point();

	public static EntryList entries = new EntryList();
	public static SelectionList trackStore = new SelectionList();
	public static SelectionInfo guideState = new SelectionInfo();
	
	public static boolean flagU = false;
	public static boolean flagV = false;
	public static OperationType operationMode = OperationType.OPERATION_NORMAL;
	
	static Thread threadAm = null;
	static Thread threadAn = null;
	public static boolean flagAo = false;
	public static boolean flagAp = false;
	public static int timeoutSec = 60;
	public static int navMode = 2;
	public static String lastMessage = null;
	public static boolean flagAt = false;
	public static int rangeLimit = 0;

	/**
	 * Cosine of the reference latitude. distanceMeters, projectPoint, checkTurn and drawArc
	 * multiply or divide x offsets by it, and resetCenter sets it. The default of 1 applies no
	 * correction.
	 */
	public static double cosLatitude = 1;

	public static boolean flagAw = false;
	public static boolean useHistory = false;
	public static int historyIndex = -1;
	public static int recentCount = 0;
	/**
	 * Holds up to ten of the newest fixes in time order, oldest first. Only the first recentCount
	 * slots are valid.
	 */
	public static Metric[] recentPoints = new Metric[10];
	/**
	 * Replayed fixes that isHeadingStable reads instead of recentPoints when useHistory is set;
	 * historyIndex points at the current one.
	 */
	public static Metric[] historyPoints = null;
	public static int historySize = 0;
	public static double defaultRatio = 0.236;
	/**
	 * When set, lets computeHeading show its hint within 100 of the target even while
	 * destinationHintCooldown is still running. The flag is cleared when that hint is shown.
	 */
	public static boolean arrivalHintPending = false;
	public static short segmentLimit = 6;
	/**
	 * projectPoint compares the squared length of a segment against this value; shorter segments
	 * are treated as a single midpoint.
	 */
	public static short distanceThreshold = 25;
	public static NavType navType = NavType.NAVTYPENon;
	public static short stepLimit = 5;
	public static boolean flagAj = false;
	public static int checkInterval = 3000;
	public static boolean flagAl = false;
	public static RouteGuide navSettings = new RouteGuide();
	public static int defaultTimer = 60;
	public static int timerP = 0;
	public static int timerQ = 0;
	public static int timerR = 0;
	public static int timerS = 0;
	/**
	 * Counts down in decrementTimers. While it is non-zero, computeHeading returns without showing
	 * a toast, except in the arrival case.
	 */
	public static int destinationHintCooldown = 0;
	public static int timerU = 0;
	public static int timerV = 0;
	public static int timerW = 0;
	public static int timerX = 0;
	static boolean flagAy = true;
	static Paint paint = new Paint();
	static RectF rectF = new RectF();
	static Point tmpPoint = new Point();
	static Rect tmpRect = new Rect();
	public static Point viewPoint = new Point();
	public static Rect viewRect = new Rect();
	static Rect clipRect = new Rect();
	public static MediaPlayer audioPlayer = null;
	static Time time = new Time();
	
	/**
	 * addKeypointMarker appends each marker it creates here, so the markers can be reached later
	 * through this list.
	 */
	static public List overlayMarkers = new ArrayList();
	static public List routeOverlays = new ArrayList();
	static public List polygonOverlays = new ArrayList();
	static public List textOverlays = new ArrayList();
	public static RouteEntry labelEntry = new RouteEntry();
	public static TourGuide navGuide = new TourGuide();
	public static volatile boolean busy = false;
	public static boolean guideLoadRequested = false;
	public static boolean tourEdited = false;
	public static boolean trackRecording = false;
	public static boolean fixAccepted = false;
	public static int fixHoldTime = 0;
	public static int centerCountdown = 0;
	public static int screenWidth;
	public static int screenHeight;
	// hint cooldowns in seconds, counted down by decrementTimers
	public static int hintCooldown = 0, aheadCooldown = 0, passPointCooldown = 0, guideCooldown = 0, alongRoadCooldown = 0,
			offRouteCooldown = 0, rejoinCooldown = 0, speedingCooldown = 0, wrongWayCooldown = 0;
	public static int aheadCooldownInterval = 30, rejoinInterval = 30, speedingInterval = 30, wrongWayInterval = 30,
			offRouteCooldownMin = 15, offRouteDelay = 60, matchTimeout = 60;
	public static short updateDistance = 25;
	public static boolean showSelection = true;

	/**
	 * Open stream for the track file of the current day, together with its file name. Both are
	 * reset to null when reopening fails, so the next record tries again.
	 */
	static BufferedOutputStream trackStream = null;
	static String trackDateName = null;

	/**
	 * Converts the two points to the distanceMeters form, so the result depends on cosLatitude.
	 */
	static double distanceBetween(Point point1, Point point2) {
		return distanceMeters(point1.x, point1.y, point2.x, point2.y);
	}

	// line width per line type and zoom level
	public static int getLineWidth(byte lineType, int zoomLevel) {
		int width = 1;
		// Each line type has its own table of widths by zoom level. Levels that are not listed,
		// including 0, negative values and anything above 17, fall to the widest default. Levels
		// at the low end keep the starting width of 1. Types 10, 11 and any other unlisted type
		// use the last table. Example: type 4 at zoom 14 gives 6, and type 4 at zoom 20 gives 22.
		switch (lineType) {
		case 0:
		case 1:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
				break;
			case 4:
			case 5:
				width = 2;
				break;
			case 6:
				width = 4;
				break;
			case 7:
			case 8:
				width = 6;
				break;
			case 9:
			case 10:
				width = 7;
				break;
			case 11:
			case 12:
				width = 8;
				break;
			case 13:
			case 14:
				width = 10;
				break;
			case 15:
				width = 14;
				break;
			case 16:
				width = 18;
				break;
			case 17:
				width = 26;
				break;
			default:
				width = 30;
				break;
			}
			break;
		case 2:
		case 3:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				width = 2;
				break;
			case 11:
				width = 3;
				break;
			case 12:
				width = 4;
				break;
			case 13:
				width = 5;
				break;
			case 14:
				width = 6;
				break;
			case 15:
				width = 8;
				break;
			case 16:
				width = 10;
				break;
			case 17:
				width = 12;
				break;
			default:
				width = 14;
				break;
			}
			break;
		case 4:
		case 5:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				width = 2;
				break;
			case 10:
			case 11:
				width = 3;
				break;
			case 12:
			case 13:
				width = 4;
				break;
			case 14:
				width = 6;
				break;
			case 15:
				width = 10;
				break;
			case 16:
				width = 14;
				break;
			case 17:
				width = 18;
				break;
			default:
				width = 22;
				break;
			}
			break;
		case 6:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 8:
			case 9:
				width = 2;
				break;
			case 10:
				width = 3;
				break;
			case 11:
				width = 4;
				break;
			case 12:
				width = 5;
				break;
			case 13:
				width = 6;
				break;
			case 14:
				width = 7;
				break;
			case 15:
				width = 8;
				break;
			case 16:
				width = 10;
				break;
			case 17:
				width = 18;
				break;
			default:
				width = 24;
				break;
			}
			break;
		case 7:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 8:
			case 9:
			case 10:
				width = 2;
				break;
			case 11:
				width = 3;
				break;
			case 12:
			case 13:
				width = 4;
				break;
			case 14:
				width = 5;
				break;
			case 15:
				width = 6;
				break;
			case 16:
				width = 10;
				break;
			case 17:
				width = 14;
				break;
			default:
				width = 16;
				break;
			}
			break;
		case 8:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				break;
			case 10:
			case 11:
				width = 2;
				break;
			case 12:
				width = 3;
				break;
			case 13:
				width = 5;
				break;
			case 14:
				width = 7;
				break;
			case 15:
				width = 8;
				break;
			case 16:
				width = 9;
				break;
			case 17:
				width = 10;
				break;
			default:
				width = 12;
				break;
			}
			break;
		case 9:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				width = 2;
				break;
			case 15:
				width = 3;
				break;
			case 16:
				width = 4;
				break;
			case 17:
				width = 5;
				break;
			default:
				width = 6;
				break;
			}
			break;
		case 12:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				break;
			case 10:
			case 11:
			case 12:
				width = 2;
				break;
			case 13:
				width = 4;
				break;
			case 14:
				width = 6;
				break;
			case 15:
				width = 8;
				break;
			case 16:
				width = 10;
				break;
			case 17:
				width = 12;
				break;
			default:
				width = 12;
				break;
			}
			break;
		default:
			switch (zoomLevel) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				break;
			case 11:
			case 12:
			case 13:
				width = 2;
				break;
			case 14:
				width = 3;
				break;
			case 15:
				width = 4;
				break;
			case 16:
				width = 6;
				break;
			case 17:
				width = 8;
				break;
			default:
				width = 10;
				break;
			}
			break;
		}
		return width;
	}

	/**
	 * Maps a point-of-interest type code to its built-in icon. The codes match naturalTypeTable,
	 * -1 selects the destination icon, and any code without a case gets the generic keypoint icon.
	 */
	public static Bitmap getTypeBitmap(Activity activity, int typeCode) {
		Bitmap bitmap = null;
		switch (typeCode) {
		case -1:
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.dest)).getBitmap();
			break;
		case 80101:// NATURESCPIC
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.naturescene)).getBitmap();
			break;
		case 80102:// HUMANSCPIC,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.humanscene)).getBitmap();
			break;
		case 80200:// EXHIBITION,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.exhibition)).getBitmap();
			break;
		case 80300:// TRAVELSEVICE,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.travelsevice)).getBitmap();
			break;
		case 80401:// VIEWGATE,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.viewgate)).getBitmap();
			break;
		case 80402:// VIEWENTRANCE,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.viewentrance)).getBitmap();
			break;
		case 80403:// VIEWEXIT,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.viewexit)).getBitmap();
			break;
		case 70112:// TOILET,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.toilet)).getBitmap();
			break;
		case 10000:// RESTAURANT,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.resturant)).getBitmap();
			break;
		case 20000:// HOUSE,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.hotel)).getBitmap();
			break;
		case 50000:// SHOP
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.shop)).getBitmap();
			break;
		case 90000:// Traffic
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.traffic)).getBitmap();
			break;
		case 60000:// Entertainment
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.entertainment)).getBitmap();
			break;
		case 0:// UNCOMMEN,
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.otherviewtype)).getBitmap();
			break;
		default:
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.other_keypoint)).getBitmap();
			break;
		}

		return bitmap;
	}
	
	/**
	 * Builds the icon (optionally loaded from storage, then labelled with the title), adds it as a
	 * marker at zIndex, and tags the marker so a click can be traced back to the keypoint. The
	 * bitmap is returned so the caller can reuse it.
	 */
	public static Bitmap addKeypointMarker(Activity activity, BaiduMap baiduMap,int zIndex,
			LatLng position, String title, String requestDir,
			String fileName, int messageType, int typeCode, Handler handler,
			boolean flagNet, boolean flagSD, int poiIndex, int iconSuffix) {
		Bitmap bitmap = null;
		// Without flagSD no image is loaded, so the bitmap stays null unless a title label is
		// attached below.
		if (flagSD) {
			bitmap = loadKeypointBitmap(activity, requestDir, fileName,
					poiIndex, messageType, typeCode, handler, flagNet);
		}

		// The title is drawn onto the icon by CameraHub.attachTextLabel, using the values 64 and
		// 24 as passed.
		if (title != null && title.length() > 0) {
			bitmap = CameraHub.attachTextLabel(bitmap, 64, title, 24);
		}

		BitmapDescriptor descriptor = BitmapDescriptorFactory
				.fromBitmap(bitmap);

		OverlayOptions options = new MarkerOptions().position(position)
				.icon(descriptor).zIndex(zIndex);

		Marker marker = (Marker) baiduMap.addOverlay(options);

		// The extras store the kind tag, the keypoint index and the icon suffix under the same
		// CameraHub keys that onKeypointClick receives back, so a click handler can find the
		// matching stop.
		Bundle bd = new Bundle();
		bd.putString(CameraHub.typeKey, "keypoit");
		bd.putInt(CameraHub.poiIndexKey, poiIndex);
		bd.putInt(CameraHub.pngPosPngIndexKey, iconSuffix);
		marker.setExtraInfo(bd);

		overlayMarkers.add(marker);

		return bitmap;
	}

	/**
	 * Tries the local image files first, starts a background download when they are missing, and
	 * falls back to the type icon meanwhile. The result is always scaled to 114 times the display
	 * density.
	 */
	private static Bitmap loadKeypointBitmap(Activity activity,
			String requestDir, String fileName, int poiIndex, int messageType,
			int typeCode, Handler handler, boolean flagNet) {
		Bitmap bitmap = null;
		boolean flagOk = false;
		if (fileName != null) {
			// First looks for the full file name in the thumbnail folder (folder type 1).
			bitmap = loadIconBitmap(requestDir, fileName, 1, null);
			if (bitmap == null) {
				if (fileName != null && fileName.length() > 1) {
					// Then tries the images folder with the first character of the name removed;
					// names of one character skip this step.
					bitmap = loadIconBitmap(requestDir,fileName.substring(1),
							2, null);
				}
			}

			if (bitmap != null) {
				flagOk = true;
			}
			// Only one download runs at a time: downloadAsync returns true once its thread has
			// started, and that value is stored in CameraHub.uploadPending. Further keypoints skip
			// the download while the flag stays true.
			if (!flagOk && !CameraHub.uploadPending) {
				if (requestDir != null) {
					String folderForType = CameraHub.thumbnailFolder;
					File tempFile = new File(requestDir + "/" + folderForType,
							fileName);
					if (tempFile != null) {
						CameraHub.uploadPending = downloadAsync(null,
								folderForType, fileName, handler, 1, tempFile,
								0, poiIndex, messageType, flagNet, null, 0, null);
					}
				}
			}

		}
		// Used both when no file name is given and when the local files are missing, so a marker
		// always gets an icon. A downloaded file is only picked up on a later call.
		if (!flagOk) {
			bitmap = getTypeBitmap(activity, typeCode);
		}

		// Example: with density 2.0 the icon is scaled to 228.
		return CameraHub.scaleBitmapTo(bitmap, 114 * getScale());
	}

	/**
	 * Folder type 0 reads from icons, 1 from the thumbnail folder, and any other value from
	 * images. The options argument is not passed on to the decoder.
	 */
	public static Bitmap loadIconBitmap(String dirName, String fileName, int folderType,
			BitmapFactory.Options options) {
		String folderName = null;
		switch (folderType) {
		case 0:
			folderName = dirName + "/icons";
			break;
		case 1:
			folderName = dirName + "/" + CameraHub.thumbnailFolder;
			break;
		default:
			folderName = dirName + "/images";
			break;
		}
		return CameraHub
				.decodeSampledFile(folderName + "/" + fileName, iconWidth,
						iconHeight);
	}

	/**
	 * Route points are stored as a start point, then dx/dy steps, then a separate end point. Index
	 * count-1 returns the end point, and any other index sums the first index steps onto the start
	 * point. Example: start (10,10) with steps (2,0),(0,3) gives index 2 = (12,13). The cost grows
	 * with the index.
	 */
	public static Point getRoutePoint(ShortPair[] segments, short count, Point start,
			Point end, short index) {
		Point res = new Point();
		if (index == count - 1) {
			res.x = end.x;
			res.y = end.y;
		} else {
			res.x = start.x;
			res.y = start.y;
			for (short i = 0; i < index; i++) {
				res.x += segments[i].dx;
				res.y += segments[i].dy;
			}
		}
		return res;
	}

	/**
	 * Picks a base width and an ARGB colour for each line type. Types 9, 10 and 11 match the
	 * default, and the scale argument does not change the result.
	 */
	public static Span getLineStyle(int lineType, double scale) {
		Span span = new Span();
		switch (lineType) {
		case 0:
			span.width = 5;
			span.color = 0xfffed278;
			break;
		case 1:
			span.width = 5;
			span.color = 0xfffed278;
			break;
		case 2:
		case 3:
			span.width = 3;
			span.color = 0xfffffcbc;
			break;
		case 4:
			span.width = 4;
			span.color = 0xffa0debf;
			break;
		case 5:
			span.width = 3;
			span.color = 0xff8edb93;
			break;
		case 6:
			span.width = 4;
			span.color = 0xfffa4a1f;
			break;
		case 7:
			span.width = 3;
			span.color = 0xfffd693e;
			break;
		case 8:
			span.width = 3;
			span.color = 0xfffe8f70;
			break;
		case 9:
			span.width = 2;
			span.color = 0xfffe8f70;
			break;
		case 10:
			span.width = 2;
			span.color = 0xfffe8f70;
			break;
		case 11:
			span.width = 2;
			span.color = 0xfffe8f70;
			break;
		case 12:
			span.width = 3;
			span.color = 0xffe6e6fa;
			break;
		default:
			span.width = 2;
			span.color = 0xfffe8f70;
			break;
		}

		return span;
	}
	
	/**
	 * Reads four bytes as a little-endian int, masking each byte so sign extension cannot leak
	 * into the higher bytes. Example: bytes 01 02 00 00 give 0x0201 = 513.
	 */
	public static int readInt(byte[] buffer, int index) {
		return ((buffer[index] & 0xff) + ((buffer[index + 1] << 8) & 0xff00)
				+ ((buffer[index + 2] << 16) & 0xff0000) + ((buffer[index + 3] << 24) & 0xff000000));
	}

	/**
	 * Little-endian 16-bit read; bytes FF 7F give 0x7FFF = 32767.
	 */
	public static short readShort(byte[] buffer, int index) {
		return (short) ((buffer[index] & 0xff) + ((buffer[index + 1] << 8) & 0xff00));
	}

	/**
	 * Copies nothing at all when the destination range would overrun dest; only the destination
	 * bound is checked here.
	 */
	public static void copyBytes(byte[] dest, int destIndex, byte[] src, int srcIndex,
			int length) {

		if (destIndex + length > dest.length) {
			return;
		}
		System.arraycopy(src, srcIndex, dest, destIndex, length);
	}

	/**
	 * Writes the value least-significant byte first, matching readInt; it silently skips the write
	 * when four bytes do not fit after index.
	 */
	public static void writeInt(byte[] buffer, int index, int value) {
		if (index + 4 > buffer.length) {
			return;
		}
		buffer[index] = (byte) (value);
		buffer[index + 1] = (byte) (value >> 8);
		buffer[index + 2] = (byte) (value >> 16);
		buffer[index + 3] = (byte) (value >> 24);
	}

	public static void writeShort(byte[] buffer, int index, short value) {
		if (index + 2 > buffer.length) {
			return;
		}
		buffer[index] = (byte) value;
		buffer[index + 1] = (byte) (value >> 8);
	}

	/**
	 * Stores the raw IEEE-754 bits little-endian through writeInt, so the bytes can be read back
	 * with readInt and Float.intBitsToFloat.
	 */
	static void writeFloat(byte[] buffer, int index, float value) {
		writeInt(buffer, index, Float.floatToRawIntBits(value));
	}

	/**
	 * Writes the GBK bytes followed by a zero terminator and returns the number of bytes used,
	 * terminator included. Empty or null strings write a single zero and return 1. When fewer than
	 * two bytes remain it writes nothing and still returns 1, and an encoding failure returns 0.
	 * The caller must leave room for the encoded length plus one.
	 */
	public static int writeGbkString(byte[] buffer, int index, String str) {
		if (index + 2 > buffer.length) {
			return 1;
		}
		if (str == null || str.length() <= 0) {
			buffer[index] = 0;
			return 1;
		}
		byte[] strArr;
		try {
			strArr = str.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		System.arraycopy(strArr, 0, buffer, index, strArr.length);
		buffer[index + strArr.length] = 0;

		return strArr.length + 1;
	}

	/**
	 * The length includes the terminator, as produced by cStringLength or writeGbkString, so only
	 * length-1 bytes are decoded. Returns null if GBK is not supported.
	 */
	public static String readGbkString(byte[] buffer, int index, int length) {

		String strResult = null;
		try {
			strResult = new String(buffer, index, length - 1, "gbk");
		} catch (UnsupportedEncodingException e) {
		}
		return strResult;
	}

	/**
	 * Byte count of the GBK encoding without a terminator; returns 0 for null input or when
	 * encoding fails.
	 */
	public static int gbkLength(String str) {
		if (str != null) {
			try {
				return str.getBytes("gbk").length;
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Shows an error toast as a side effect when external storage is not mounted, so callers do
	 * not need to report it themselves.
	 */
	public static boolean isSdCardMounted() {
		boolean mouned = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED);
		if (!mouned) {
			showToast("SD卡故障,请检查!", (byte) 'x', Toast.LENGTH_LONG);
		}
		return mouned;
	}
	
	/**
	 * Returns a direction from point 1 to point 2 in 2-degree units, from 0 up to 180, so it fits
	 * an unsigned byte. The x difference is scaled by the cosine of y / 1.8e7 * 3.1415926 (y read
	 * as units of 1e-5 degree) before atan2.
	 */
	public static short bearing(int x1, int y1, int x2, int y2) {
		// atan2 gets the y difference reversed (y1 - y2). Example: point 2 directly to the right
		// (same y, larger x) gives atan2(0, +) = 0, alpha = 90 degrees and a result of 45.
		double alpha = Math.atan2(y1 - y2, (x2 - x1) * Math.cos((double) y1 / 1.8e7
				* 3.1415926));
		alpha = 90 - alpha * 57.29578;
		if (alpha < 0) {
			alpha = 360 + alpha;
		}
		// Negative angles were moved into 0..360 above, so halving keeps the result within 0..180.
		return (short) (alpha / 2);
	}
	
	/**
	 * Counts bytes up to and including the first zero byte. Example: "AB" followed by 0 at index 0
	 * gives 3. The buffer must contain a zero after index, otherwise the loop runs past its end.
	 */
	public static int cStringLength(byte[] buffer, int index) {
		int i = index;
		while (buffer[i] != 0) {
			i++;
		}
		return i + 1 - index;
	}

	/**
	 * Takes a relative bearing in whole degrees from 0 to 360 and returns one of eight position
	 * words. Values up to 16 and from 344 on share the straight-ahead word. Example: 90 falls in
	 * 74..106 and gets the second word.
	 */
	public static String directionWord(short bearing) {

		String direction;
		if (bearing > 16 && bearing < 344) {
			if (bearing < 74) {
				direction = "左前方";
			} else if (bearing < 107) {
				direction = "左方";
			} else if (bearing < 164) {
				direction = "左后方";
			} else if (bearing < 197) {
				direction = "后方";
			} else if (bearing < 254) {
				direction = "右后方";
			} else if (bearing < 287) {
				direction = "右方";
			} else {
				direction = "右前方";
			}
		} else {
			direction = "前方";
		}

		return direction;
	}
	
	/**
	 * Counts the separators first to size the array exactly, then cuts the pieces. Empty pieces
	 * are kept, so "a//b" split on "/" gives "a", "" and "b". A null source gives null, and sep
	 * must be non-empty.
	 */
	public static String[] splitString(String src, String sep) {
		String[] substrings;
		if (src == null)
			return null;

		int count = 1;
		int fromIndex = 0;
		// Each match moves the search past the whole separator, so overlapping matches are not
		// counted twice.
		while (true) {
			fromIndex = src.indexOf(sep, fromIndex);
			if (fromIndex < 0)
				break;
			fromIndex = fromIndex + sep.length();
			count++;
		}
		substrings = new String[count];
		fromIndex = 0;
		count = 0;
		int indexSub;
		// The text after the last separator, or the whole string when there is none, fills the
		// final slot.
		while (true) {
			indexSub = src.indexOf(sep, fromIndex);
			if (indexSub < 0) {
				substrings[count] = src.substring(fromIndex);
				break;
			}
			substrings[count] = src.substring(fromIndex, indexSub);
			fromIndex = sep.length() + indexSub;
			count++;
		}

		return substrings;
	}
	
	/**
	 * Inverse of splitString for non-empty arrays; an empty array returns null.
	 */
	public static String joinStrings(String[] parts, String sep) {
		String joined = null;
		if (parts.length >= 1) {
			if (parts.length < 2) {
				joined = parts[0];
			} else {
				joined = parts[0];
				for (int i = 1; i < parts.length; i++) {
					joined = joined + sep + parts[i];
				}
			}
		}

		return joined;
	}
	
	/**
	 * Expects a bearing in whole degrees, as directionWord does.
	 */
	public static String destinationText(short bearing) {
		return "目的地位于" + directionWord(bearing) + "," ; 
	}
	
	/**
	 * Builds the spoken destination text. It returns an empty string when the target is closer
	 * than five times the GPS accuracy (accuracy 10 means under 50), and a fixed near-target
	 * message under 30. A target of (0,0) means no destination is loaded.
	 */
	public static String buildDirectionText(int px0, int py0, Point targetPoint,
			float accuracy, float speed, short headAngle) {
		String distanceText = "";
		if (targetPoint.x == 0 && targetPoint.y == 0) {
			return "请先打开目的地导航数据!";
		}
		// bearing() returns 2-degree units, so it is doubled to whole degrees for the compass
		// sectors below.
		short bearing = (short) (bearing(px0, py0, targetPoint.x, targetPoint.y) * 2);

		double distance = distanceMeters(px0, py0, targetPoint.x, targetPoint.y);

		if (distance < 5 * accuracy) {
			return distanceText;
		}

		if (distance < 30) {
			return "当前已在目的地旁";
		}

		String crossBearingText;
		// When nearly stationary (below 0.5) the heading is not reliable, so an absolute compass
		// word is used instead of one relative to the heading.
		if (speed < 0.5) {
			if (bearing > 16 && bearing < 344) {
				if (bearing < 74) {
					crossBearingText = "东北方向";
				} else if (bearing < 107) {
					crossBearingText = "东面";
				} else if (bearing < 164) {
					crossBearingText = "东南方向";
				} else if (bearing < 197) {
					crossBearingText = "南面";
				} else if (bearing < 254) {
					crossBearingText = "西南方向";
				} else if (bearing < 287) {
					crossBearingText = "西面";
				} else {
					crossBearingText = "西北方向";
				}
			} else {
				crossBearingText = "北面";
			}
		} else {
			// headAngle is in 2-degree units and is doubled to match. Example: heading 45 (90
			// degrees) and bearing 180 give -90, which becomes 270.
			short bearing1 = (short) (headAngle * 2 - bearing);
			if (bearing1 < 0) {
				bearing1 = (short) (360 + bearing1);
			}

			crossBearingText = directionWord(bearing1);
		}
		distanceText = "目的地位于" + crossBearingText + ",直线距离约";
		// Example: 1534 is shown as 1.5 with the kilometre word, and 734 as the whole number 734
		// with the metre word.
		if (distance < 1000) {
			distanceText = distanceText + (int) distance + "米";
		} else {
			distanceText = distanceText + String.format("%.1f", distance / 1000)+ "公里";
		}

		return distanceText + ".";
	}

	/**
	 * Returns the target direction relative to headAngle in 2-degree units, or 0 when there is no
	 * target or when moving with an unsettled heading. Along the way it shows the destination
	 * hint, at most once per destinationHintInterval ticks.
	 */
	public static short computeHeading(int px0, int py0, Point targetPoint,
			float accuracy, float speed, int timerCount,
			String extraTips, short headAngle) {
		if (targetPoint.x == 0 && targetPoint.y == 0) {
			return 0;
		}
		// At 0.5 or more the hint is relative to the heading, so it is held back until
		// isHeadingStable sees three consistent headings.
		if (speed >= 0.5 && !isHeadingStable()) {
			return 0;
		}

		double distance = distanceMeters(px0, py0, targetPoint.x,targetPoint.y);
		// Example: headAngle 45 and bearing 90 give (45 - 90) * 2 = -90, which becomes 270 and is
		// returned as 135.
		short bearing = (short) ((headAngle - bearing(px0, py0,targetPoint.x, targetPoint.y)) * 2);
		if (bearing < 0) {
			bearing = (short) (360 + bearing);
		}

		// The hint goes ahead when the cooldown is zero, or when an arrival hint is pending and
		// the target is within 100. In any other case the method only returns the relative
		// bearing.
		if (destinationHintCooldown == 0) {
		} else if (arrivalHintPending && distance < 100) {
		} else {
			return (short) (bearing / 2);
		}

		destinationHintCooldown = 0;
		if (distance < 100) {
			arrivalHintPending = false;
		}

		String tips = buildDirectionText(px0, py0, targetPoint,accuracy, speed, headAngle);
		if (extraTips != null) {
			tips += extraTips;
		}
		// showToast always returns true here, so the cooldown is restarted after every hint that
		// is shown.
		if (showToast(tips, (byte) 'U', Toast.LENGTH_LONG)) {
			if (timerCount < tips.length() * 60 / 400 + 3) {
			}
			destinationHintCooldown = destinationHintInterval;
		}

		return (short) (bearing / 2);

	}

	/**
	 * Counts each timer and cooldown down by one per call, stopping at zero; the call rate sets
	 * the length of a tick.
	 */
	public static void decrementTimers() {
		if (timerP > 0)
			timerP--;
		if (timerQ > 0)
			timerQ--;
		if (timerR > 0)
			timerR--;
		if (timerS > 0)
			timerS--;
		if (destinationHintCooldown > 0)
			destinationHintCooldown--;
		if (timerU > 0)
			timerU--;
		if (timerV > 0)
			timerV--;
		if (timerX > 0)
			timerX--;
		if(timerW>0)
			timerW--;
		if (hintCooldown > 0)
			hintCooldown--;
		if (aheadCooldown > 0)
			aheadCooldown--;
		if (passPointCooldown > 0)
			passPointCooldown--;
		if (guideCooldown > 0)
			guideCooldown--;
		if (alongRoadCooldown > 0)
			alongRoadCooldown--;
		if (offRouteCooldown > 0)
			offRouteCooldown--;
		if (rejoinCooldown > 0)
			rejoinCooldown--;
		if (speedingCooldown > 0)
			speedingCooldown--;
		if (wrongWayCooldown > 0)
			wrongWayCooldown--;
	}

	static void clearState() {
	}

	static void onReverseCheck() {
	}

	static void refreshGuidance() {
	}

	/**
	 * Clears only timers P, Q, R, S, U and V. destinationHintCooldown, W, X and the named
	 * cooldowns keep running.
	 */
	static void resetTimers() {
		timerP = 0;
		timerS = 0;
		timerU = 0;
		timerQ = 0;
		timerR = 0;
		timerV = 0;
	}

	/**
	 * Returns true when the new fix should be rejected. It may also fill in lastPoint's speed and
	 * heading from the movement since previousPoint. The third point is not consulted.
	 */
	static private boolean checkTrackPoint(Style lastPoint,
			Style previousPoint, Style prePreviousPoint) {
		boolean rejected = false;
		// With no earlier fix there is nothing to compare, so the first fix is always accepted.
		if (previousPoint.time == 0) {
			rejected = false;
		} else if (lastPoint.time <= previousPoint.time) {
			rejected = true;
		} else {

			// Speed is the scaled coordinate distance divided by the time difference, with x
			// shortened by the latitude cosine of the new fix.
			double dx = (lastPoint.x - previousPoint.x)
					* Math.cos((double) lastPoint.y / 1.8e7 * 3.1415926);
			double fSpeed = Math.sqrt(dx * dx
					+ (double) (lastPoint.y - previousPoint.y)
					* (lastPoint.y - previousPoint.y))
					/ (lastPoint.time - previousPoint.time);

			// A jump faster than 55 per time unit is taken as a bad fix.
			if (fSpeed > 55) {
				rejected = true;
			} else {
				// Fixes that arrive without speed and heading get the derived values; the heading
				// is stored as a byte, so readers mask it with 0xff.
				if (lastPoint.speed <= 1e-8 && lastPoint.heading == 0) {
					lastPoint.speed = (float) fSpeed;
					lastPoint.heading = (byte) bearing(previousPoint.x,
							previousPoint.y, lastPoint.x,
							lastPoint.y);
				}
				// Very slow fixes (0.4 or less) are always rejected.
				if (lastPoint.speed <= 0.4f)
					return true;
				// Rejects speed changes of 7 or more per time unit; both differences are reversed,
				// so the sign cancels.
				if (Math.abs((previousPoint.speed - lastPoint.speed)/ (previousPoint.time - lastPoint.time)) >=  7.0) {
					rejected = true;
				} else if (lastPoint.time - previousPoint.time < 3) {
				}
			}

		}
		return rejected;
	}
	
	/**
	 * Every record takes the first 32 bytes of writeTrackRecord's 40-byte buffer, whatever the
	 * point holds.
	 */
	public static int getTrackRecordSize(Style trackRecord) {
		return 32;
	}
	
	/**
	 * The mode field is not copied, so dest keeps its own value.
	 */
	public static void copyGpsInfo(Style dest, Style src) {
		dest.heading = src.heading;
		dest.y = src.y;
		dest.x = src.x;
		dest.kind = src.kind;
		dest.level = src.level;
		dest.speed = src.speed;
		dest.time = src.time;
		dest.accuracy = src.accuracy;
		dest.enabled = src.enabled;
		dest.visible = src.visible;
		dest.priority = src.priority;
	}
	
	/**
	 * Appends one fixed 32-byte record to a per-day file in gpsDir. The first record of a run or
	 * of a new day reopens the file, reading any earlier content and writing it back first, so
	 * records from earlier runs that day are kept.
	 */
	public static void writeTrackRecord(Style trackRecord) {
		if (gpsDir == null) {
			return;
		}
		Time now = new Time();
		now.setToNow();
		// android.text.format.Time months start at 0, hence the +1. Example: the file name looks
		// like 2024-3-7.trk, without zero padding.
		String todayName = now.year + "-" + (now.month + 1) + "-"
				+ now.monthDay + ".trk";
		boolean flagWriteHeader = false;
		if (trackDateName == null) {
			flagWriteHeader = true;
		} else if (!todayName.equalsIgnoreCase(trackDateName)) {
			flagWriteHeader = true;
		}

		if (flagWriteHeader) {
			// reopen the track file of today, keeping its earlier records
			try {
				if (trackStream != null) {
					trackStream.close();
				}
				File currTrkFile = new File(gpsDir, todayName);
				byte[] lastTrkBytes = null;
				if (currTrkFile != null && currTrkFile.exists()) {

					BufferedInputStream bufferedInputStream = new BufferedInputStream(
							new FileInputStream(currTrkFile));

					// The existing records are held in memory because the FileOutputStream opened
					// below truncates the file.
					int trkLen = (int) currTrkFile.length();
					if (trkLen > 0) {
						lastTrkBytes = new byte[trkLen];
						bufferedInputStream.read(lastTrkBytes);
					}
					bufferedInputStream.close();

				}
				trackStream = new BufferedOutputStream(new FileOutputStream(
						currTrkFile));
				trackDateName = todayName;
				if (lastTrkBytes != null) {
					trackStream.write(lastTrkBytes);
				}
			} catch (Exception e) {
				// Any failure while reopening leaves no stream, and the cleared name forces the
				// next call to try again.
				trackStream = null;
				trackDateName = null;
				return;
			}
		}

		if (trackStream != null) {
			// Layout, little-endian: x at 0, y at 4, heading at 8, mode at 9, speed float at 12,
			// level at 16, kind at 17, time at 20, accuracy float at 24, priority at 28, visible
			// at 29, enabled at 30. Bytes 10-11, 18-19 and 31 stay zero.
			byte buf[] = new byte[40];
			writeInt(buf, 0, trackRecord.x);
			writeInt(buf, 4, trackRecord.y);
			buf[8] = trackRecord.heading;
			buf[9] = trackRecord.mode;
			writeFloat(buf,12,trackRecord.speed);
			
			buf[16] = trackRecord.level;
			buf[17] = trackRecord.kind;
			writeInt(buf, 20, trackRecord.time);
			
			writeFloat(buf,24,trackRecord.accuracy);
			
			buf[28] = trackRecord.priority;

			if (trackRecord.visible) {
				buf[29] = 1;
			} else {
				buf[29] = 0;
			}
			if (trackRecord.enabled) {
				buf[30] = 1;
			} else {
				buf[30] = 0;
			}
			try {
				// The stream is flushed after each record, so a crash loses at most the current
				// record; write errors are ignored.
				trackStream.write(buf, 0, getTrackRecordSize(trackRecord));
				trackStream.flush();
			} catch (IOException e) {
			}

		}
	}
	
	/**
	 * The display density stands in for the scale factor, so icon sizes follow the screen.
	 */
	static public double getScale() {
		return density;
	}

	/**
	 * Creates the navi folder under hxycDir with its fixed set of subfolders, plus wx next to
	 * navi, and stores each absolute path in the static fields. It returns false only when
	 * external storage is not mounted; mkdirs results are not checked.
	 */
	public static boolean initDirectories(String hxycDir) {
		byte[] bytes = new byte[1];
		bytes[0] = 1;
		try {
			gbkText = new String(bytes, "gbk");
		} catch (Exception ex1) {
		}
		if (!isSdCardMounted()) {
			return false;
		}
		File mainDir1 = new File(hxycDir, "navi");
		if (!mainDir1.exists()) {
			mainDir1.mkdirs();
		}
		naviDir = mainDir1.getAbsolutePath();

		File subDir1 = new File(naviDir, "icons");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		iconsDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "gps");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		gpsDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, CameraHub.thumbnailFolder);
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		thumbDir = subDir1.getAbsolutePath();
		subDir1 = new File(naviDir, "images");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		imagesDir = subDir1.getAbsolutePath();
		
		subDir1 = new File(naviDir, "navidata");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		navidataDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "guide");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		guideDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "photo");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		photoDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "baby");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		babyDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "msg");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		msgDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "headphoto");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		headPhotoDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "data");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		dataDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "tour");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		tourDir = subDir1.getAbsolutePath();

		subDir1 = new File(naviDir, "WAV");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		wavDir = subDir1.getAbsolutePath();

		// wx is created under hxycDir itself rather than under navi.
		subDir1 = new File(hxycDir, "wx");
		if (!subDir1.exists()) {
			subDir1.mkdirs();
		}
		wxDir = subDir1.getAbsolutePath();
		return true;
	}

	/**
	 * The type and duration arguments are not used: every toast is long and uses appContext. Empty
	 * or null messages show nothing, and the result is always true.
	 */
	public static boolean showToast(String msg, byte type, int duration) {
		if (msg == null || msg.length() <= 0) {
			return true;
		}
		Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
		return true;
	}

	/**
	 * Handles a tap on a keypoint marker. Indexes outside the guide's stop list are ignored. The
	 * stop either opens the picture viewer or plays or shows its description.
	 */
	static public void onKeypointClick(int poiIndex, int iconSuffix,
			Context context, int dirType, Handler handler,
			boolean flagNet) {
		if (poiIndex < 0 || poiIndex >= navSettings.guideManager.count) {
			return;
		}

		PoiItem item = navSettings.guideManager.stops[poiIndex];
		// Bit 0x80 of the stop's flags marks that address refers to a voice description.
		boolean flagVoiceDesc = (item.flags & 0x80) != 0;

		// A picture list longer than three characters opens ShowPics, with the same index and
		// suffix that addKeypointMarker stored on the marker.
		if (item.pictures != null && item.pictures.length() > 3) {

			Intent intent = new Intent(context, ShowPics.class);
			Bundle bundle = new Bundle();
			bundle.putInt(CameraHub.typeKey, 1);
			bundle.putInt(CameraHub.poiIndexKey, poiIndex);
			bundle.putInt(CameraHub.pngPosPngIndexKey, iconSuffix);
			bundle.putInt(CameraHub.dirTypeKey, dirType);
			bundle.putString(CameraHub.picsKey, item.pictures);
			String title = item.title != null ? item.title : "";
			bundle.putString(CameraHub.nameKey, title);

			intent.putExtras(bundle);
			context.startActivity(intent);

		} else {
			// Without the voice flag, the address text itself is shown as a toast.
			if (flagVoiceDesc && item.address != null) {
				audioPlayer = CameraHub
						.playAudioFile(audioPlayer, item.address,
								(byte) 's', handler, poiIndex, flagNet);
			} else {
				NaviHelper.showToast(item.address, (byte) 's',
						Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Refreshes the controller first. The file check only runs for guide types below 9, and the
	 * flag and index arguments are not used.
	 */
	public static void openNavFile(Activity activity, String fileName,
			boolean flagNeedUpdate, int poiIndex, int folderType) {
		NavController.refresh();
		if (navSettings.guideType < 9) {
			String folder = CameraHub.folderForType(folderType);
			navSettings.checkFile(folder, fileName, false);
		}
	}

	static public void showNoNetwork(Context context, boolean hidePane) {

		Toast.makeText(context, "没有网络!请先打开网络!", Toast.LENGTH_LONG).show();
		if (hidePane) {
			NavController.showMessage("没有网络!请先打开网络!");
		}
	}

	static public void showNetworkError() {
		showToast("网络不可用,请检查!", (byte) 'x', Toast.LENGTH_LONG);
	}

	/**
	 * Downloads url synchronously, optionally copying the bytes into buffer, writing them to file
	 * and updating a progress bar. It returns true only when the bytes received equal the
	 * announced length. On any mismatch or error the file is deleted.
	 */
	public static boolean downloadToFile(String url, File file, byte[] buffer,
			boolean flagNet, Handler handler, Object tag, int index,
			ProgressBar bar) {
		if (url == null || url.length() == 0) {
			return false;
		}
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		int received = 0;
		// Starts at -10 so that a failure before the response arrives can never match received
		// (0), which makes it count as a failed download.
		int contentLength = -10;
		byte[] readBuf = new byte[4096];
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			contentLength = (int) response.getEntity().getContentLength();
			if (bar != null) {
				bar.setMax(contentLength);
			}
			inStream = new BufferedInputStream(response.getEntity().getContent());
			while (true) {
				int read = inStream.read(readBuf);
				if (read == -1) {
					break;
				}
				// buffer must be large enough for the whole body, since bytes are copied at the
				// running offset.
				if (read > 0 && received >= 0) {
					if (buffer != null) {
						System.arraycopy(readBuf, 0, buffer, received, read);
					}
					// The output file is opened on the first data block, so a response without
					// data never creates or truncates it.
					if (outStream == null && file != null) {
						outStream = new BufferedOutputStream(new FileOutputStream(file));
					}
					if (outStream != null) {
						outStream.write(readBuf, 0, read);
						outStream.flush();
					}
					received += read;
					if (bar != null) {
						bar.setProgress(received);
						// The bar hides itself once the announced length is reached.
						if (received >= bar.getMax()) {
							bar.setVisibility(View.GONE);
						}
					}
				}
			}
			// a reply without a length is complete when its end is read
			if (contentLength < 0) {
				contentLength = received;
			}
		} catch (Exception e) {
			// A full storage device shows up as ENOSPC in the exception message and gets its own
			// toast.
			if (e.getMessage() != null && e.getMessage().indexOf("ENOSPC") >= 0) {
				showToast("SD卡空间不够!", (byte) 'x', Toast.LENGTH_LONG);
			}
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
			client.getConnectionManager().shutdown();
		}
		// an incomplete download is removed
		if (received != contentLength) {
			if (file != null) {
				file.delete();
			}
			return false;
		}
		return true;
	}

	public static boolean deleteFile(String dir, String name) {
		File file = new File(dir, name);
		return file.exists() ? file.delete() : false;
	}

	/**
	 * Stores text as GBK through writeFileSafe; any encoding or write failure returns false.
	 */
	public static boolean writeStringFile(String dir, String name, String text) {
		boolean saved = false;
		try {
			byte[] bytes = text.getBytes("gbk");
			saved = writeFileSafe(dir, name, bytes, bytes.length);
		} catch (Exception e) {
		}
		return saved;
	}

	/**
	 * Starts a daemon DownloadTask thread and returns true once it is running, not when the
	 * download ends. It returns false only when URL-encoding the name fails. fileName must be
	 * non-null.
	 */
	public static boolean downloadAsync(String targetDir, String folder,
			String fileName, Handler handler, int requestType, File file,
			int offset, int poiIndex, int messageType, boolean flagNet,
			Object tag, int extra, ProgressBar bar) {
		String url;
		// A name that already contains a URL is used as it stands, and its last path segment
		// becomes the local name.
		if (fileName.contains("http:")) {
			url = fileName;
			String[] parts = splitString(fileName, "/");
			if (parts != null && parts.length > 0) {
				fileName = parts[parts.length - 1];
			}
		} else {
			String encodedName;
			try {
				encodedName = URLEncoder.encode(fileName, "utf-8");
			} catch (Exception e) {
				return false;
			}
			// Example: folder "thumb" and name "a b.jpg" give baseUrl + "/thumb/a+b.jpg", since
			// URLEncoder encodes spaces as plus signs.
			url = folder == null ? baseUrl + "/" + encodedName
					: baseUrl + "/" + folder + "/" + encodedName;
		}
		String lowerName = fileName.toLowerCase();
		Thread thread = new Thread(new DownloadTask(file, requestType,
				messageType, lowerName, tag, offset, extra, poiIndex, url,
				flagNet, handler, bar, targetDir));
		// As a daemon, the thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * Writes data to a temporary file prefixed with "_" and only then replaces the target. A
	 * failed write leaves any earlier target untouched. A length of zero or less, or unmounted
	 * storage, returns false.
	 */
	public static boolean writeFileSafe(String dir, String name, byte[] data, int length) {
		if (length <= 0 || !isSdCardMounted()) {
			return false;
		}
		File tempFile = new File(dir, "_" + name);
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(
					new FileOutputStream(tempFile));
			stream.write(data, 0, length);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			// the target stays as it was; the partial temporary file goes
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
				}
			}
			tempFile.delete();
			return false;
		}
		// the temporary file replaces the target
		File target = new File(dir, name);
		target.delete();
		tempFile.renameTo(target);
		return true;
	}
	
	/**
	 * Projects (px0, py0) onto the line through p1 and p2. offsetX/offsetY hold the foot point,
	 * height holds its distance scaled like distanceMeters, and width holds a flag. 1 means the
	 * foot lies within the segment, 4 means the segment was too short and its midpoint was used.
	 * -2 or -1 means the foot lies beyond the p1 or the p2 end.
	 */
	public static Settings projectPoint(int px0, int py0, int px1, int py1, int px2,
			int py2) {
		double dx1 = (double) (px2 - px1);
		double dy1 = (double) (py2 - py1);
		double dx2 = dx1 * dx1;
		double dy2 = dy1 * dy1;
		double x;
		double y;
		int hitFlag = 0;

		// A squared length below distanceThreshold (25) would make the projection unstable, so the
		// integer midpoint is used instead.
		if (dx2 + dy2 < distanceThreshold) {
			x = (px1 + px2) / 2;
			y = (py1 + py2) / 2;
			hitFlag = 4;

		} else {
			// Closed-form foot of the perpendicular. Example: p1 (0,0), p2 (10,0), p0 (3,4) gives
			// (3,0).
			x = -(((py1 - py0) * dy1 * dx1 - px1 * dy2 - px0 * dx2) / (dx2 + dy2));
			y = -((dx1 * (dy1 * (px1 - px0)) - py0 * dy2 - py1 * dx2)
					/ (dx2 + dy2));

			double dxx1 = x - px1;
			double dxx2 = x - px2;
			double dyy1 = y - py1;
			double dyy2 = y - py2;

			// A non-positive dot product of the vectors from the foot to both ends puts the foot
			// between them; in the example, 3 * -7 = -21 gives flag 1.
			if (dxx1 * dxx2 + dyy1 * dyy2 <= 0) {

				hitFlag = 1;
			} else {
				// For nearly vertical segments (both x offsets under 3) the y offsets decide which
				// end is nearer, because the x offsets hardly differ.
				if (Math.abs(dxx1) < 0.3 * 10 && Math.abs(dxx2) < 0.3 * 10) {

					if (Math.abs(dyy1) < Math.abs(dyy2)) {
						hitFlag = -2;
					} else {
						hitFlag = -1;
					}
				} else if (Math.abs(dxx1) < Math.abs(dxx2)) {
					hitFlag = -2;
				} else {
					hitFlag = -1;
				}

			}
		}

		Settings res = new Settings();
		res.offsetX = (int) x;
		res.offsetY = (int) y;
		double dx = (x - px0) * cosLatitude;
		y -= py0;
		// Continuing the example with cosLatitude 1: the distance is 4 * 1.1117624, stored as 4.
		// The foot is not clamped to the segment for the negative flags.
		res.height = (int) (Math.sqrt(y * y + dx * dx) * 1.1117624);
		res.width = hitFlag;
		return res;
	}

	/**
	 * Walks the route segment by segment from startPoint and returns the projection onto the first
	 * segment that has a positive flag and lies within radius, with width set to its 1-based
	 * segment number. The last segment ends at endPoint. When nothing matches, width is 0.
	 */
	public static Settings findNearestSegment(int px0, int py0, short pointCount,
			Point startPoint, Point endPoint, ShortPair[] points, short radius) {

		Settings nearestPoint = new Settings();
		nearestPoint.width = 0;

		int px1 = startPoint.x;
		int py1 = startPoint.y;

		// The step array provides pointCount-2 inner points, so this loop covers every segment
		// except the last one, which is handled after the loop.
		for (short i = 0; i < pointCount - 2; i++) {
			Settings toProject = projectPoint(px0, py0, px1, py1, px1
					+ points[i].dx, py1
					+ points[i].dy);

			if (toProject.width > 0) {
				if (toProject.width == 2 && i == 0) {
					continue;
				}
				// The first matching segment wins even if a later one is nearer.
				if (toProject.height <= radius) {
					toProject.width = (short) (i + 1);
					return toProject;
				}

			}
			px1 += points[i].dx;
			py1 += points[i].dy;
		}

		// By now px1/py1 has reached the last inner point, so this projects onto the final
		// segment.
		nearestPoint = projectPoint(px0, py0, px1, py1, endPoint.x, endPoint.y);

		if (nearestPoint.width > 0 && nearestPoint.height <= radius) {
			nearestPoint.width = (short) (pointCount - 1);

		} else {
			nearestPoint.width = 0;
		}

		return nearestPoint;
	}
	
	/**
	 * Distance with the x difference shortened by cosLatitude, then scaled by the fixed factor
	 * 1.1117624. Example: with cosLatitude 1, a difference of (3,4) gives about 5.56.
	 */
	public static double distanceMeters(int px0, int py0, int px1, int py1) {
		double dx = (px0 - px1) * cosLatitude;
		double dy = py0 - py1;
		return Math.sqrt(dx * dx + dy * dy) * 1.1117624;
	}

	/**
	 * Decides whether the current movement still follows the route, starting from the isOnRoute
	 * value passed in. The answer comes from the angle between recent movement and the route end,
	 * then from the direction to the nearest segment or the distances to its ends. It may write
	 * into currPoint, which is lastPoint when flagBackward is false.
	 */
	public static boolean checkTurn(short pointCount, Point startPoint, Point endPoint,
			ShortPair[] points, int turnAngle, Point lastPoint,
			Point currPoint, ShortPair[] segments, int currX, int currY,
			int toX, int toY, boolean flagBackward, boolean isOnRoute) {

		Settings nearest = findNearestSegment(currX, currY, pointCount,
				startPoint, endPoint, points, (short) 60);

		// Bearings are in 2-degree units, so differences above 90 (180 degrees) are folded to the
		// smaller angle. Below 15 units (30 degrees) the movement counts as following the route.
		short angle1 = (short) Math.abs((bearing(lastPoint.x, lastPoint.y,
						currPoint.x, currPoint.y) - bearing(lastPoint.x,
						lastPoint.y, endPoint.x, endPoint.y)));
		if (angle1 > 90) {
			angle1 = (short) (180 - angle1);
		}

		// A movement nearly parallel to the line toward endPoint means on route without further
		// checks.
		if (angle1 < 15) {
			isOnRoute = true;
		} else {
			// Without backward movement the reference point becomes lastPoint, so the coordinate
			// updates below change lastPoint's object.
			if (!flagBackward) {
				currPoint = lastPoint;
			}

			angle1 = (short) Math.abs((bearing(currX, currY, nearest.offsetX,
					nearest.offsetY) - bearing(currX, currY, currPoint.x,
					currPoint.y)));
			if (angle1 > 90) {
				angle1 = (short) (180 - angle1);
			}
			if (angle1 > 45) {
				isOnRoute = false;
			} else {
				double dist2First = (currPoint.x - currX) * (currPoint.x - currX)
						* cosLatitude * cosLatitude
						+ (double) (currPoint.y - currY) * (currPoint.y - currY);
				// When the reference point lies more than 2500 (squared, latitude-scaled) from the
				// current position, it is replaced by the current position.
				if (dist2First > 2500) {
					currPoint.x = currX;
					currPoint.y = currY;
				}
				double distPrevious = (currPoint.x - startPoint.x)
						* (currPoint.x - startPoint.x) * cosLatitude
						* cosLatitude
						+ (double) (currPoint.y - startPoint.y)
						* (currPoint.y - startPoint.y);
				double distFirst = (currPoint.x - endPoint.x)
						* (currPoint.x - endPoint.x) * cosLatitude
						* cosLatitude
						+ (double) (currPoint.y - endPoint.y)
						* (currPoint.y - endPoint.y);
				// Near a segment, the route direction there is compared with the direction from
				// the foot point to the target; more than 45 units apart flips the result.
				if (nearest.width > 0) {
					Point prevRouteStart = getRoutePoint(points, pointCount,
							startPoint, endPoint,  (short)(nearest.width-1));
					Point routeEnd = getRoutePoint(points, pointCount,
							startPoint, endPoint, (short)nearest.width);
					angle1 = (short) Math.abs((bearing(nearest.offsetX,
							nearest.offsetY, toX, toY) - bearing(
							prevRouteStart.x, prevRouteStart.y, routeEnd.x,
							routeEnd.y)));
					if (angle1 > 90) {
						angle1 = (short) (180 - angle1);
					}

					if (angle1 > 45) {
						isOnRoute = !isOnRoute;
					}

				} else {
					// Without a nearby segment, the squared distances to the start and end are
					// compared with 60 directly: being close to the nearer end flips the result,
					// being far from it sets on route.
					if (distFirst < distPrevious) {
						if (distFirst < 60) {
							isOnRoute = !isOnRoute;
						} else {
							isOnRoute = true;
						}
					} else {
						if (distPrevious >= 60) {
							isOnRoute = true;
						}
					}
				}
			}
		}

		return isOnRoute;

	}

	public static boolean isDisabled() {
		return false;
	}

	static void prepare() {
	}

	static public String getNaviDir() {
		return naviDir;
	}
	
	/**
	 * The angles are in radians, measured so that 0 lies straight up in latitude. Dividing the
	 * longitude offset by cosLatitude stretches it so the arc stays round. The three points at the
	 * start, middle and end angle define the arc.
	 */
	static public void drawArc(BaiduMap baiduMap, int color,LatLng center, float radius, float startAngle,float endAngle) {
		LatLng ll1 = new LatLng(center.latitude
				+ radius * Math.cos(startAngle), center.longitude
				+ radius * Math.sin(startAngle) / cosLatitude);
		LatLng ll2 = new LatLng(center.latitude
				+ radius
				* Math.cos((startAngle + endAngle) / 2.0f),
				center.longitude
						+ radius
						* Math.sin((startAngle + endAngle) / 2.0f)
						/ cosLatitude);
		LatLng ll3 = new LatLng(center.latitude + radius * Math.cos(endAngle),
				center.longitude + radius * Math.sin(endAngle) / cosLatitude);
		baiduMap.addOverlay(new ArcOptions().color(color).width(2)
				.points(ll1, ll2, ll3));
	}
	
	/**
	 * Runs for each kept fix while navigating. Fixes with accuracy of 30 or more, speed of 0.2 or
	 * less, or a position outside rangeLimit from the route start are ignored. Off route it builds
	 * a direction hint, and on route it calls computeHeading toward startPoint; tour mode and
	 * guide types 6 and 7 skip both.
	 */
	static public void onGpsUpdate(Style mapPoint) {
		if (navType == NavType.NAVTYPENon) {
			return;
		}

		if (mapPoint.accuracy >= 30) {
			return;
		}

		if (mapPoint.speed <= 0.2) {
			return;
		}

		Point tmpPoint = new Point();
		tmpPoint.x = mapPoint.x;
		tmpPoint.y = mapPoint.y;

		if (rangeLimit > 0) {
			double disFromeStart = distanceBetween(tmpPoint,
					navSettings.startPoint);
			boolean flagMatches = (disFromeStart < rangeLimit);
			if (!flagMatches) {
				return;
			}
		}

		// The heading byte may hold values above 127 as negatives, so masking restores its
		// unsigned 0..180 value.
		short heading = (short) (mapPoint.heading & 0xff);
		// Cleared before updatePosition, so a message left from an earlier fix is not appended to
		// this hint again.
		lastMessage = null;

		boolean flagIsOnRoute = navSettings.updatePosition(mapPoint.x,
				mapPoint.y, mapPoint.time, mapPoint.speed, heading);

		// Off-route hints also need flagAt clear and destinationHintInterval at zero.
		if (!flagIsOnRoute) {
			if (navType != NavType.NAVTYPETour && !flagAt && destinationHintInterval == 0
					&& navSettings.guideType != 6
					&& navSettings.guideType != 7) {
				navSettings.buildDirectionHint(
						mapPoint.x, mapPoint.y, mapPoint.heading,
						cosLatitude);

			}
		} else {
			// navMode 1 turns the on-route destination hint off.
			if (navType != NavType.NAVTYPETour && navMode != 1
					&& navSettings.guideType != 6
					&& navSettings.guideType != 7) {
				computeHeading(mapPoint.x, mapPoint.y,
						navSettings.startPoint, mapPoint.accuracy,
						mapPoint.speed, timerV, lastMessage, heading);

			}
		}
	}

	/**
	 * Anchors the map on the route start and derives cosLatitude from its y value, which all
	 * distance helpers use afterwards; it also sets mapScaleRatio to 0.1.
	 */
	static void resetCenter() {
		anchorPoint.x = navSettings.startPoint.x;
		anchorPoint.y = navSettings.startPoint.y;
		cosLatitude = Math.cos(navSettings.startPoint.y / 1.8e7 * 3.1415926);
		mapScaleRatio = 0.1;
	}

	/**
	 * Entry point for each raw fix. A rejected fix that arrives within 10 time units of the
	 * previous one is held in gpsCurrent and is not processed. A later or accepted fix is added to
	 * recentPoints, passed to onGpsUpdate unless history is replayed, and copied into gpsCurrent.
	 */
	public static void onGpsFix(Style gpsPoint) {
		boolean rejected = checkTrackPoint(gpsPoint, gpsPrevious, gpsCurrent);
		fixAccepted = !rejected;
		// Only closely spaced fixes are held back; after a gap of 10 or more, even a rejected fix
		// is processed and only the flag records the rejection.
		if (gpsPrevious.time > 0 && gpsPoint.time - gpsPrevious.time < 10) {
			if (rejected) {
				// In a run of rejected fixes only the first one replaces gpsCurrent; later ones
				// only advance its time, and the whole fix is copied in only when gpsCurrent has
				// never been set.
				if (lastFixRejected) {
					if (gpsCurrent.time == 0) {
						copyGpsInfo(gpsCurrent, gpsPoint);
					}
					gpsCurrent.time = gpsPoint.time;
					return;
				}
				lastFixRejected = true;
				copyGpsInfo(gpsCurrent, gpsPoint);
				return;
			}
			lastFixRejected = false;
		} else {
			lastFixRejected = rejected;
		}
		// keep the last 10 points, the oldest is dropped first
		if (recentCount >= 10) {
			recentCount--;
			System.arraycopy(recentPoints, 1, recentPoints, 0, recentCount);
		}
		recentPoints[recentCount] = new Metric();
		recentPoints[recentCount].time = gpsPoint.time;
		recentPoints[recentCount].speed = gpsPoint.speed;
		recentPoints[recentCount].y = gpsPoint.y;
		recentPoints[recentCount].x = gpsPoint.x;
		recentPoints[recentCount].accuracy = gpsPoint.accuracy;
		recentPoints[recentCount].heading = gpsPoint.heading;
		recentCount++;
		acceptPoint(gpsPoint);
		// While history is replayed, live fixes still fill recentPoints but do not drive guidance.
		if (!useHistory) {
			onGpsUpdate(gpsPoint);
		}
		copyGpsInfo(gpsCurrent, gpsPoint);
	}

	private static boolean acceptPoint(Style gpsPoint) {
		return true;
	}

	/**
	 * Compares the newest heading with the one two fixes earlier, from history or from
	 * recentPoints. Fewer than three fixes never count as stable.
	 */
	public static boolean isHeadingStable() {
		boolean stable = false;
		if (useHistory ? historyIndex >= 2 : recentCount >= 3) {
			short diff;
			if (useHistory) {
				diff = (short) Math.abs(historyPoints[historyIndex].heading
						- historyPoints[historyIndex - 2].heading);
			} else {
				diff = (short) Math.abs(recentPoints[recentCount - 1].heading
						- recentPoints[recentCount - 3].heading);
			}
			// Headings are in 2-degree units, so differences above 90 wrap to 180 - diff. Example:
			// 178 and 3 differ by 175, fold to 5 and count as stable, since the limit is below 10.
			if ((diff > 90 ? (short) (180 - diff) : diff) < 10) {
				stable = true;
			}
		}
		return stable;
	}

	static boolean isReady() {
		return true;
	}

	public static void stop() {
	}
}
