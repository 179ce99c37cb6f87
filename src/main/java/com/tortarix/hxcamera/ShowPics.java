/*
 * Shows, captures and uploads the pictures and voice notes of one record file held in
 * NaviHelper.navSettings, with viewMode switching between browsing (1) and camera capture (2, and
 * 3 which also starts location tracking). The static picPosition is the cursor shared by every
 * method: poiIndex picks a stop in guideManager.stops and pngIndex picks one picture from that
 * stop's "^"-separated list, whose entries are split on "|" into title, image name and voice
 * fields. Navigation, capture, hold-to-talk recording and deletion all change the record and
 * picPosition, then call showCurrentItem and refreshControls to redraw. Uploads run as a chain:
 * startUpload calls uploadNext, each step is sent with CameraHub.startFileUpload, onUploadStepDone
 * records the result and calls uploadNext again, and this continues until resolveNavItem yields
 * the item with index 31.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarix.evrF.BxHandler;
import com.tortarix.hxcamera.wxapi.WXEntryActivity;
import com.tortarix.navigation.CamConfig;
import com.tortarix.navigation.NavType;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// 照片浏览、拍照与录音界面
public class ShowPics extends Activity
    implements Button.OnClickListener,
      Button.OnLongClickListener, View.OnTouchListener {
  
  /**
   * Static, so the position outlives this activity instance; onActivityResult can also replace it
   * with the RecordInfo returned by addPicture. A poiIndex below 0 means no record is selected,
   * and a pngIndex of -1 means no picture is selected.
   */
  static RecordInfo picPosition = new RecordInfo();
  /**
   * Built on ACTION_DOWN from the owner prefix, the time in seconds and the extension, then read
   * again on ACTION_UP to attach the recording or delete it.
   */
  String recordName; // 录音时为录音命名用
  private UpdateChecker apkUpdater;
  /**
   * Full target path handed to the camera as EXTRA_OUTPUT in takePhoto; it is kept in the saved
   * state so onActivityResult can still find the file after the activity is recreated.
   */
  private String photoPath;
  /**
   * Created at the end of onCreate; showMakeNavPopup reads its supported API level to decide
   * whether sharing is offered.
   */
  IWXAPI wxApi;

  /**
   * Registered once in setupViews and unregistered in onDestroy.
   */
  BroadcastReceiver commandReceiver;
  /**
   * Passed to every upload, download, statistics report and audio player started here, so their
   * results come back on this activity's looper.
   */
  ShowPicsHandler handler;
  /**
   * Replaced on each startUpload; onUploadStepDone advances its progress, and the index-31 step of
   * uploadNext dismisses it.
   */
  BlockingProgressDialog uploadDialog;
  ProgressDialog downloadDialog;
  Button voiceButton;
  String voiceName;
  PicOperPopup cameraPopup;
  RegMenuPopup loginPopup;
  BroadcastReceiver loginReceiver;
  String title;
  Button makeNavButton;
  /**
   * Event time in milliseconds at ACTION_DOWN; ACTION_UP subtracts it to enforce the one-second
   * minimum recording.
   */
  long touchDownTime;
  /**
   * gpsLon, gpsLat, gpsType and gpsAccuracy hold a snapshot of NaviHelper.gpsPrevious taken when a
   * photo arrives or a recording starts; only the longitude and latitude are passed on to
   * addPicture.
   */
  int gpsLon;
  int gpsLat;
  byte gpsType;
  float gpsAccuracy;

  // 微信登录启动后设置
  boolean wxLoginPending = false;
  /**
   * Set by parseCurrentItem: true means voiceName is a file in wavDir to play or download, false
   * means voiceName is text that is shown as a toast.
   */
  boolean voiceIsFile = false;
  /**
   * In browse mode this turns the talk button into hold-to-talk recording instead of opening
   * thumbnails, and selects the editpic popup.
   */
  boolean editMode = false;
  /**
   * Voice file name last requested or played; downloadIfMissing skips a repeat request for the
   * same name, and navigation clears it so that a revisited item is handled again.
   */
  private String lastDownloadName = null;
  /**
   * Image name last requested for download in showCurrentItem, kept so that a missing image is
   * fetched only once until navigation clears it.
   */
  private String lastLoadedName = null;

  /**
   * When true, each new photo, its thumbnail and each new recording are uploaded right away
   * instead of waiting for startUpload.
   */
  boolean autoUpload = false;
  /**
   * uploadNext returns immediately while this is true; startUpload resets it before the first
   * step.
   */
  boolean cancelled = false;
  /**
   * Sticky across one upload run: once any step fails it stays true, so the final step reports an
   * error.
   */
  boolean uploadFailed = false;
  /**
   * Selects the storage folder through CameraHub.folderForType, and in uploadNext the pointer
   * file: 2 uses the photum file, 3 the guide file, and any other value the nav file.
   */
  int picType = 2;

  int uploadedCount = 0;
  /**
   * 1 browses with previous/next buttons; 2 turns those buttons into delete and snap; 2 and 3
   * start location tracking in setupViews and stop it in onDestroy.
   */
  int viewMode = 1;
  /**
   * Reused for timestamps; takePhoto, onTouch and the photo result read it as milliseconds divided
   * by 1000 to get whole seconds.
   */
  Time clock = new Time();
  /**
   * Set when a photo is captured or an image file is decoded; refreshControls uses it to show the
   * talk button in camera mode and the delete button.
   */
  boolean hasPhoto = false;
  public final int modeView = 1;
  public final int modeNav = 2;
  public final int modeSnap = 4;
  private final int modeCamera = 3;
  /**
   * The name, thumbnail and login requests return through onActivityResult under these codes;
   * takePhoto uses the literal code 1.
   */
  private final int requestNameCode = 5;
  private final int requestThumbCode = 6;
  private final int requestLoginCode = 7;
  private ImageView picView = null;
  Bitmap currentBitmap = null;
  /**
   * Chooses both the recorder mode passed to CameraHub and the file extension, .wav when true and
   * .3gp otherwise.
   */
  boolean useWav = true;
  private MediaRecorder recorder = null;

  private View.OnClickListener popupListener = new ShowPicsMenuClickListener(this);
  private View.OnClickListener loginListener = new ShowPicsDialogClickListener(this);
  private DialogInterface.OnCancelListener downloadCancelListener = new EmptyCancelListener(this);

  /**
   * Returns at once when CameraHub.checkNetworkOrToast reports true. When the server keeps files
   * for a limited number of days, a notice is shown first and the upload is left to that dialog's
   * listener; otherwise the upload starts here.
   */
  final void confirmUpload() {
    if (CameraHub.checkNetworkOrToast(this)) return;
    if (CameraHub.serverKeepDays > 0) {
      new AlertDialog.Builder(this).setTitle("提示").setMessage("上传后服务器将保留" + CameraHub.serverKeepDays + "天").setPositiveButton("知道了",
        new ShowPicsOptionListener(this)).create().show();
    } else {
      startUpload();
    }
  }

  /**
   * The dialog can be closed only with its own cancel button, because touching outside it and the
   * back key are both disabled.
   */
  final void startUpload() {
    uploadDialog = new BlockingProgressDialog(this);
    uploadDialog.setTitle("文件上传");
    uploadDialog.setMessage("正在计算待上传文件数");
    uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    uploadDialog.setProgress(0);
    uploadDialog.setCanceledOnTouchOutside(false);
    uploadDialog.setCancelable(false);
    uploadDialog.setButton("取消上传", new ShowPicsCancelListener(this));
    uploadDialog.onStart();
    uploadDialog.show();

    // The flag is true only when a save time is recorded and is more than 604800 seconds (seven
    // days) old. Example: lastSaveSec 1000000 and now 1700000 give a difference of 700000, so the
    // flag is true.
    boolean keepDays = NaviHelper.navSettings.lastSaveSec > 0;
    if (keepDays) {
      long nowSec = clock.toMillis(false) / 1000;
      keepDays = nowSec - NaviHelper.navSettings.lastSaveSec > 60 * 60 * 24 * 7; // 缺省按照7天设置
    }
    // The file count must match the selection rule that uploadNext applies on each step, because
    // both pass the same flag.
    uploadDialog.setMax(NaviHelper.navSettings.countUploadFiles(keepDays));
    uploadDialog.setMessage("正在上传...");
    // The counters and flags are reset before the first step so that a previous run's cancel or
    // failure does not stop or taint this one.
    cancelled = false;
    uploadFailed = false;
    uploadedCount = 0;
    // Index -1 with step 0 and flag 0 asks resolveNavItem for the first item of the run;
    // allSucceeded starts out true.
    uploadNext(-1, 0, (short) 0, true);
  }

  /**
   * Opens the chosen file from its own directory, records its name in the pointer file through
   * saveNavState, and then shows its last record.
   */
  final void importHxcFile(String fileName) {
    File file = new File(fileName);
    NaviHelper.navSettings.openFile(file.getParent(), file.getName());
    saveNavState();

    // Selects the last record; a file with no records gives -1, which getCurrentItemParts treats
    // as having no pictures.
    picPosition.poiIndex = (short) (NaviHelper.navSettings.guideManager.count - 1);
    resetSubIndex();
    setupViews();
  }

  /**
   * Maps the EXIF orientation tag to clockwise degrees; flipped or unknown orientations, a missing
   * tag and a read error all give 0.
   */
  private int getExifRotation(String fileName) {
    try {
      ExifInterface exif = new ExifInterface(fileName);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      default:
        break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Only asks for confirmation; nothing is removed here, and each button's work belongs to its
   * listener.
   */
  final void confirmDelete() {
    AlertDialog dlg = new AlertDialog.Builder(this).setTitle("提示").
        setMessage("确定要删除吗？").setPositiveButton("删除", new ShowPicsRefreshListener(this)).setNegativeButton("取消", 
        new ShowPicsDismissListener(this)).create();
    dlg.show();
  }

  final void showExportNotice() {
    new AlertDialog.Builder(this).setTitle("提示").setMessage("导出文件将保存至SD卡的hxcamera下，方便您转到电脑上查看或保管！").
        setPositiveButton("知道了", new ExportDoneDialogListener(this)).create().show();
  }

  final void openImportList() {
    // Unlike openAlbumList, this always passes the fixed type code 110 rather than one derived
    // from picType.
    CameraHub.openFaviNav(this, CameraHub.setNameAction, picType, (short) -1, 0, (byte) 110);
  }

  final void toggleVoiceAuto() {
    // Global setting read by showCurrentItem, which plays a voice file automatically in browse
    // mode while it is true.
    CameraHub.autoPlayVoice = !CameraHub.autoPlayVoice;
  }

  final void openMap() {
    CameraHub.openBdMap(this, 5, 2, picPosition.poiIndex, picPosition.pngIndex);
  }

  final void openAccount() {
    // The handler is published to CameraHub before the next activity starts, so that activity can
    // send messages back here.
    CameraHub.showPicsHandler = handler;
    Intent intent = null;
    if (CameraHub.loggedIn)
      intent = new Intent(this, ModPwdActivity.class);
    else
      intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
  }

  /**
   * When statistics.txt is missing, an extra download report is sent and the regular report is
   * sent with check type 1 instead of 0.
   */
  void reportStatistics() {
    int checkType = 0;
    File f = new File(NaviHelper.naviDir, "statistics.txt");
    if (!f.exists()) {
      checkType = 1;
      CameraHub.reportStatistics(handler, "totaldowned_hxcamera.asp", 1);
    }
    CameraHub.reportStatistics(handler, "statistics_hxcamera.asp", checkType);
  }

  /**
   * Each call resolves the next pending item after (index, step, flag) and starts one upload for
   * it; only a non-null item leads to any work. The seven-day rule is recomputed on every call,
   * exactly as in startUpload.
   */
  void uploadNext(int index, int step, short flag, boolean allSucceeded) {
    if (cancelled) return;

    boolean keepDays = NaviHelper.navSettings.lastSaveSec > 0;
    if (keepDays) {
      long nowSec = clock.toMillis(false) / 1000;
      keepDays = nowSec - NaviHelper.navSettings.lastSaveSec > 60 * 60 * 24 * 7; // 缺省按照7天设置
    }

    RecordInfo item = NaviHelper.navSettings.resolveNavItem(index, step, flag, keepDays);
    String serverDir = null;
    int scriptType = 0;
    // These are the defaults: a plain file upload from the record's own folder with no server
    // folder; the item index below can change them.
    String postUrl = CameraHub.uploadFileScript;
    String dir = CameraHub.folderForType(picType);
    String srcDir = dir;
    String pointerFile = CameraHub.navFile;
    switch (picType) {
    case 2:
      pointerFile = CameraHub.photumFile;
      break;
    case 3:
      pointerFile = CameraHub.guideFile;
      break;
    default:
      break;
    }
    if (item != null) {
      // Index 31 marks the end of the upload sequence. The local .nav file is deleted, the pointer
      // file is rewritten to navName, and settings are saved under that name before the dialog
      // closes. Nothing more is uploaded after this.
      if (item.index == 31) {
        // The name is rebuilt from navFileName. A base without "_" is rebuilt from that base; for
        // a base with parts, the base is kept when its second part matches the current nav, and
        // otherwise is rebuilt from the first part. Example: "trip_abc.nav" gives base "trip_abc"
        // and, when "abc" matches, the name "trip_abc.nav".
        String[] fields = NaviHelper.splitString(NaviHelper.navSettings.navFileName, ".");
        if (fields != null && fields.length > 0) {
          String baseName = fields[0];
          String[] nameParts = NaviHelper.splitString(baseName, "_");
          String navName = null;
          if (nameParts.length <= 1)
            navName = CameraHub.buildNavFileName(nameParts[0], picType);
          else if (CameraHub.matchesCurrentNav(nameParts[1]))
            navName = baseName + ".nav";
          else
            navName = CameraHub.buildNavFileName(nameParts[0], picType);
          // The old local file is deleted before saveNamedFile writes the settings under navName,
          // so when both names are equal the file is simply written again.
          new File(dir, NaviHelper.navSettings.navFileName).delete();
          NaviHelper.writeStringFile(dir, pointerFile, navName);
          // allSucceeded is false when a previous step failed, so uploadState stays unchanged and an
          // error toast is shown instead of "上传完成".
          if (allSucceeded) {
            Time t = new Time();
            t.setToNow();
            NaviHelper.navSettings.routeStage = 1;
          }
          NaviHelper.navSettings.saveNamedFile(dir, navName);
        }
        if (allSucceeded)
          NaviHelper.showToast("上传完成", (byte) 95, 1);
        else
          NaviHelper.showToast("上传出错", (byte) 95, 1);

        uploadDialog.dismiss();
        return;
      }
      // The item index picks the source and server folders: 4 and 11 are images, 5 and 12 are
      // thumbnails, and the voice codes use wavDir. Code 30 posts the record itself to the add-nav
      // script, with scriptType set to picType.
      switch (item.index) {
      case 4:
      case 11:
        srcDir = NaviHelper.imagesDir;
        serverDir = CameraHub.appPngFolder;
        break;
      case 5:
      case 12:
        srcDir = NaviHelper.thumbDir;
        serverDir = CameraHub.thumbnailFolder;
        break;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        srcDir = NaviHelper.wavDir;
        serverDir = CameraHub.navWavFolder;
        break;
      case 30:
        scriptType = picType;
        postUrl = CameraHub.addNavScript;
        serverDir = CameraHub.spdFolder;
        break;
      default:
        break;
      }
      // item.name is both the local file name in srcDir and the name under serverDir, and the
      // result returns through handler.
      CameraHub.startFileUpload(this, item, 0, item.poiIndex, item.pngIndex, 
          srcDir,  item.name, serverDir, postUrl, 
          CameraHub.getBoundary(), 62, handler, false, scriptType);
    }
  }

  /**
   * Reads the position, mode, auto-upload flag and folder type from the intent, defaulting to no
   * record (-2), no picture (-1), camera mode and type 2. Then, in camera mode with no record
   * given, it loads the file named in the type-2 pointer file, or opens the naming screen when
   * that pointer file gives no name.
   */
  void loadFromIntent(Intent intent, boolean fishSearch) {
    picPosition.poiIndex = (short) intent.getIntExtra(CameraHub.poiIndexKey, -2);
    picPosition.pngIndex = (short) intent.getIntExtra(CameraHub.pngPosPngIndexKey, -1);
    viewMode = intent.getIntExtra(CameraHub.typeKey, 2);
    autoUpload = intent.getBooleanExtra(CameraHub.checkedKey, false);
    picType = intent.getIntExtra(CameraHub.dirTypeKey, 2);
    boolean renamed = intent.getBooleanExtra(CameraHub.renameKey, false);
    if (viewMode == 2 && picPosition.poiIndex == -2) {
      String folder = CameraHub.folderForType(2);
      String navName = CameraHub.readTextFile(folder, CameraHub.photumFile);
      boolean navExists = false;
      // checkFile succeeding selects the last record; otherwise the route is cleared and the
      // pointer's name is adopted, with its part before the first "." as startRoadName, while the
      // position stays empty.
      if (navName != null) {
        navExists = NaviHelper.navSettings.checkFile(folder, navName, false);
        if (navExists) {
          picPosition.poiIndex = (short) (NaviHelper.navSettings.guideManager.count - 1);
          title = CameraHub.promptLabel;
        } else {
          NaviHelper.navSettings.clearRoute();
          NaviHelper.navSettings.navFileName = navName;
          String nameParts[] = NaviHelper.splitString(navName, ".");
          NaviHelper.navSettings.startRoadName = nameParts[0];
          picPosition.poiIndex = -2;
          picPosition.pngIndex = -1;
        }
        title = NaviHelper.navSettings.startRoadName;
        // A record with totalTime and roadClass both 0 belongs to anyone; otherwise they must
        // equal the current user's serial and recordId, and a mismatch drops back to browse mode
        // so no capture takes place.
        boolean userMatched = NaviHelper.navSettings.totalTime == 0 && 
          NaviHelper.navSettings.roadClass == 0;
        if (!userMatched) {
          userMatched = CameraHub.selfUser.serial == NaviHelper.navSettings.totalTime && 
            CameraHub.selfUser.recordId == NaviHelper.navSettings.roadClass;
        }
        if (!userMatched) viewMode = 1;
      } else {
        openNameActivity(false, false);
      }
    }
    // A negative pngIndex is resolved by resetSubIndex to the first picture in browse mode or the
    // last picture otherwise.
    if (picPosition.pngIndex < 0) resetSubIndex();
    setupViews();
    // After a rename the title is taken from the record again, because setupViews showed the old
    // title.
    if (renamed) {
      title = NaviHelper.navSettings.startRoadName;
      setTitleText(title);
    }
  }

  /**
   * Its defaults differ from loadFromIntent: no record (-1), picture 0, folder type 1 and browse
   * mode.
   */
  void restoreState(Bundle savedInstanceState) {
    photoPath = savedInstanceState.getString(CameraHub.jsonFileKey);
    picPosition.poiIndex = savedInstanceState.getShort(CameraHub.pngPosPoiIndexKey, (short) -1);
    picPosition.pngIndex = savedInstanceState.getShort(CameraHub.pngPosPngIndexKey, (short) 0);
    picPosition.index = savedInstanceState.getInt(CameraHub.pngPostTypeKey, 0);
    picPosition.name = savedInstanceState.getString(CameraHub.pngPosNameKey);
    autoUpload = savedInstanceState.getBoolean(CameraHub.checkedKey, false);
    cancelled = savedInstanceState.getBoolean(CameraHub.cancelUploadKey, false);
    picType = savedInstanceState.getInt(CameraHub.dirTypeKey, 1);
    uploadedCount = savedInstanceState.getInt(CameraHub.filesUploadedKey, 0);
    viewMode = savedInstanceState.getInt(CameraHub.typeKey, 1);
    recordName = savedInstanceState.getString(CameraHub.fileNameKey);
    hasPhoto = savedInstanceState.getBoolean(CameraHub.bImgKey, false);
    title = savedInstanceState.getString(CameraHub.nameKey);
    editMode = savedInstanceState.getBoolean(CameraHub.editKey, false);
    updateTitleButton();
  }

  /**
   * On success the item is marked uploaded according to its index: 2 through markUploaded, 4 to 6
   * and 11 to 13 through markStepUploaded with steps 3 to 5 (true only for 11 to 13), and 14 to 17
   * through upload flag bits 16, 32, 64 and 0x80 (-128 as a signed byte).
   */
  void onUploadStepDone(RecordInfo item, String msg, boolean succeeded) {
    if (succeeded) {
      switch (item.index) {
      case 2:
        NaviHelper.navSettings.markUploaded(item.pngIndex, item.name); 
        break;
      case 4:
        NaviHelper.navSettings.markStepUploaded(false, item.name, item.poiIndex, item.pngIndex, 3); 
        break;
      case 5:
        NaviHelper.navSettings.markStepUploaded(false, item.name, item.poiIndex, item.pngIndex, 4); 
        break;
      case 6:
        NaviHelper.navSettings.markStepUploaded(false, item.name, item.poiIndex, item.pngIndex, 5); 
        break;
      case 11:
        NaviHelper.navSettings.markStepUploaded(true, item.name, item.poiIndex, item.pngIndex, 3); 
        break;
      case 12:
        NaviHelper.navSettings.markStepUploaded(true, item.name, item.poiIndex, item.pngIndex, 4); 
        break;
      case 13:
        NaviHelper.navSettings.markStepUploaded(true, item.name, item.poiIndex, item.pngIndex, 5); 
        break;
      case 14:
        NaviHelper.navSettings.setUploadFlag(item.name, item.poiIndex, (byte) 16); 
        break;
      case 15:
        NaviHelper.navSettings.setUploadFlag(item.name, item.poiIndex, (byte) 32); 
        break;
      case 16:
        NaviHelper.navSettings.setUploadFlag(item.name, item.poiIndex, (byte) 64); 
        break;
      case 17:
        NaviHelper.navSettings.setUploadFlag(item.name, item.poiIndex, (byte) -128); 
        break;
      default:
        break;
      }
    }
    // Progress counts every finished step, failed ones included, so the bar can reach the maximum
    // set by startUpload.
    ++uploadedCount;
    uploadDialog.setProgress(uploadedCount);

    // The record is saved after each step, so the marks made so far stay on disk if the chain
    // stops part way.
    NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(picType), NaviHelper.navSettings.navFileName);
    // The next call resumes after this item (pngIndex + 1). uploadFailed carries failure forward, so
    // the final index-31 pass reports an error if any step failed.
    uploadFailed |= !succeeded;
    uploadNext(item.poiIndex, item.index, (short)(item.pngIndex + 1), !uploadFailed);
  }

  /**
   * A null name shows as empty, and names longer than 8 characters are cut to 8 characters plus
   * "...". Example: "ABCDEFGHIJ" becomes "ABCDEFGH...".
   */
  void setTitleText(final String name) {
    TextView tv = (TextView)findViewById(R.id.tv_title_name);
    String showName = (name == null) ? "" : name;
    if (showName.length() > 8) {
      showName = showName.substring(0, 8) + "...";
    }
    tv.setText(showName);
  }

  /**
   * Offers sharing only when no WeChat login is pending and the server notice's part before the
   * first ".", plus ".nav", matches the current file name without regard to case. Otherwise it
   * goes straight to the album list when openExisting is true, or to the naming screen.
   */
  void promptShare(final boolean openExisting) {
    boolean found = false;

    if (!wxLoginPending && CameraHub.serverNotice != null) {
      String[] fields = NaviHelper.splitString(CameraHub.serverNotice, ".");
      fields[0] += ".nav";
      found = NaviHelper.navSettings.navFileName != null 
        && fields[0].compareToIgnoreCase(NaviHelper.navSettings.navFileName) == 0;
    }
    if (found) {
      new AlertDialog.Builder(this).setTitle(null).
        setMessage("要将" + NaviHelper.navSettings.startRoadName + "分享给好友吗?").
        setPositiveButton("下次再说", new ShowPicsConfirmListener(this, openExisting)).
        setNegativeButton("分享", new ShowPicsShareListener(this)).create().show();
    } else
      if (openExisting) openAlbumList();
      else openNameActivity(false, true);
  }

  /**
   * The result returns under requestNameCode and is handled by loadFromIntent; renameNav and
   * promptShare are passed on to the naming screen unchanged.
   */
  void openNameActivity(boolean renameNav, boolean promptShare) {
    Intent intent = new Intent(this, NameActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt(CameraHub.typeKey, 2);
    bundle.putBoolean(CameraHub.selKey, true);
    bundle.putBoolean(CameraHub.renameKey, renameNav);
    bundle.putBoolean(CameraHub.actionKey, promptShare);
    intent.putExtras(bundle);
    startActivityForResult(intent, requestNameCode);
  }

  /**
   * Location tracking is stopped only when it is active, and navType is reset, so that the
   * setupViews call in browse mode does not start it again.
   */
  void leaveNavMode() {
    if (NaviHelper.navType != NavType.NAVTYPENon) {
      CameraHub.stopGpsListener();
      CameraHub.stopNetworkLocation();
      NaviHelper.navType = NavType.NAVTYPENon;
    }
    viewMode = 1;
    setupViews();
  }

  /**
   * A ".nav" extension is added only when the name has no ".". Example: "trip" becomes "trip.nav",
   * while "trip.nav" stays the same. The file is then shown in browse mode at its last record.
   */
  void openNewFile(String navName) {
    String fields[] = NaviHelper.splitString(navName, ".");
    if (fields.length < 2) navName += ".nav";
    NaviHelper.navSettings.checkFile(CameraHub.folderForType(picType), navName, false);
    viewMode = 1;
    picPosition.poiIndex = (short) (NaviHelper.navSettings.guideManager.count - 1);

    // Writes the new file name into the pointer file, so the next camera session reopens this
    // file.
    saveNavState();

    resetSubIndex();
    showCurrentItem();
    refreshControls();
    this.wxLoginPending = false;
  }

  /*
   * 根据左右按钮来修改位置，如果到了边界则根据情况来循环
   */
  void movePicture(boolean moveNext) {
    // Going forward past the last record wraps to record 1, or to record 0 when there is only one.
    // Example: with count 4, poiIndex 3 becomes 4 and then wraps to 1.
    if (moveNext) { // 如果已经到了最后，必须考虑会不会和0重合，则第一图像是多余要跳过的
      ++picPosition.poiIndex;
      if (picPosition.poiIndex >= NaviHelper.navSettings.guideManager.count) {
        picPosition.poiIndex = 0;
        if (NaviHelper.navSettings.guideManager.count > 1)
          picPosition.poiIndex = 1;
      }
    } else {
      --picPosition.poiIndex;
      // Moving back below 1 wraps to the last record (count - 1), so record 0 is skipped in both
      // directions. With count 1 this sets poiIndex to 0.
      if (picPosition.poiIndex < 1) // 到0时必须跳过,0为额外的起点
        picPosition.poiIndex = (short) (NaviHelper.navSettings.guideManager.count - 1);
    }
    // Left at -1 when the newly reached record has no pictures; otherwise forward moves land on
    // the first picture and backward moves on the last.
    picPosition.pngIndex = -1;

    // 如果有图片信息则根据向前还是向后来找最左还是最右的图片
    String[] pngInfos = getCurrentItemParts();
    if (pngInfos != null && pngInfos.length > 0) {
      if (moveNext)
        picPosition.pngIndex = 0;
      else
        picPosition.pngIndex = (short) (pngInfos.length - 1);
    }
  }

  /**
   * The picture index is set to the last picture, or to the first in browse mode; a record with no
   * pictures gives -1.
   */
  void resetSubIndex() {
    String[] pngInfos = getCurrentItemParts();
    if (pngInfos != null) {
      picPosition.pngIndex = (short) (pngInfos.length - 1);
      if (viewMode == 1)
        picPosition.pngIndex = 0;
    } else
      picPosition.pngIndex = -1;
  }

  /**
   * Sends the current position and a name to the thumbnail screen; its result returns under
   * requestThumbCode and replaces the position.
   */
  public void openThumbnail(String removeName) {
    Intent intent = new Intent(this, ThumbleActivity.class);
    Bundle bundle = new Bundle();
    bundle.putShort(CameraHub.pngPosPoiIndexKey, picPosition.poiIndex);
    bundle.putShort(CameraHub.pngPosPngIndexKey, picPosition.pngIndex);
    bundle.putString(CameraHub.nameKey, removeName);
    intent.putExtras(bundle);
    startActivityForResult(intent, requestThumbCode);
  }

  /**
   * Each returned element is one picture entry that showCurrentItem and parseCurrentItem split
   * again on "|".
   */
  String[] getCurrentItemParts() {
    String[] pngInfos = null;
    // This returns null when poiIndex is out of range, including -2 (nothing loaded) and -1.
    if (picPosition != null && picPosition.poiIndex >= 0 && picPosition.poiIndex < NaviHelper.navSettings.guideManager.count)
      pngInfos = NaviHelper.splitString(NaviHelper.navSettings.guideManager.stops[picPosition.poiIndex].pictures, "^");
    return pngInfos;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event);
  }

  /**
   * Reflects CameraHub.loggedIn in the title button's icon; it is called on create, after a state
   * restore, and by code that refreshes after login.
   */
  void updateTitleButton() {
    Button titleButton = (Button)findViewById(R.id.btn_title_left);
    if (CameraHub.loggedIn)
      titleButton.setBackgroundResource(R.drawable.head1);
    else
      titleButton.setBackgroundResource(R.drawable.head);
  }

  /**
   * Safe to call repeatedly: the handler and the command receiver are created only once, while the
   * listeners and visibility are simply set again.
   */
  void setupViews() {
    if (handler == null) handler = new ShowPicsHandler(this, Looper.myLooper());

    CameraHub.loadScreenMetrics(this);

    Button leftButton = (Button)findViewById(R.id.btn_title_left);
    leftButton.setVisibility(View.VISIBLE);
    leftButton.setOnClickListener(this);

    voiceButton = (Button)findViewById(R.id.voice);
    voiceButton.setOnClickListener(this);
    setTitleText(title);
    makeNavButton = (Button)findViewById(R.id.btn_title_makenav);
    makeNavButton.setVisibility(View.VISIBLE);
    makeNavButton.setOnClickListener(this);
    playVoice();
    Button prevButton = (Button)findViewById(R.id.btn_last);
    prevButton.setOnClickListener(this);
    Button nextButton = (Button)findViewById(R.id.btn_next);
    nextButton.setOnClickListener(this);
    Button talkButton = (Button)findViewById(R.id.tv_talk);
    talkButton.setOnClickListener(this);
    talkButton.setOnLongClickListener(this);
    talkButton.setOnTouchListener(this);

    picView = (ImageView)findViewById(R.id.iv_img);
    // Camera modes set guideType 6 or 7 and start walker tracking only when none is active.
    // hasLocationFix is cleared, so onClick asks before each shot until a fix is reported again.
    if (viewMode == 2 || viewMode == 3) {
      NaviHelper.navSettings.guideType = (viewMode == 2) ? 
          (byte) 6 : (byte) 7;
      if (NaviHelper.navType == NavType.NAVTYPENon) {
        CameraHub.hasLocationFix = false;
        NaviHelper.navType = NavType.NAVTYPEWalker;
        CameraHub.startGpsTracking(true);
        CameraHub.startNetworkLocation();
      }
    }
    showCurrentItem();
    refreshControls();
    
    // 初始化广播接收器
    if (commandReceiver == null) {
      commandReceiver = new ShowPicsIntentReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(CameraHub.pngPosPngIndexKey);
      filter.addAction(CameraHub.routeAction);
      filter.addAction(CameraHub.setNameAction);
      registerReceiver(commandReceiver, filter);
    }
  }

  /**
   * Browse and camera modes both write to the photo pointer file and mode 3 writes to the guide
   * pointer; any other mode saves nothing and leaves title unchanged.
   */
  void saveNavState() {
    String fileName, dir;
    if (viewMode == 2 || viewMode == 1) {
      dir = NaviHelper.photoDir;
      fileName = CameraHub.photumFile;
    } else if (viewMode == 3) {
      dir = NaviHelper.guideDir;
      fileName = CameraHub.guideFile;
    } else
      return;

    // 保存到文件和按钮标题
    NaviHelper.writeStringFile(dir, fileName, NaviHelper.navSettings.navFileName);
    title = NaviHelper.navSettings.startRoadName;
  }

  /**
   * Requests a voice file only when the current voice is a file that is missing from wavDir and
   * was not the last name handled. In showCurrentItem this runs before the auto-play, so playVoice
   * then sees the same name and passes false.
   */
  void downloadIfMissing() {
    // 语音文件不存在时从网上下载
    if (voiceName != null) {
      if (voiceIsFile) {
        File fp = new File(NaviHelper.wavDir, voiceName);
        if (fp != null && !fp.exists()) {
          if (lastDownloadName == null || !lastDownloadName.equals(voiceName)) {
            lastDownloadName = voiceName;
            CameraHub.uploadPending = NaviHelper.downloadAsync(null, CameraHub.navWavFolder, 
               voiceName, handler, 1, fp, 0, picPosition.pngIndex, 16, true, null, 0, null);
          }
        }
      }
    }
  }

  /**
   * Any previous player is released first, so only one voice plays at a time.
   */
  void playVoice() {
    NaviHelper.audioPlayer = CameraHub.releasePlayer(NaviHelper.audioPlayer);
    if (voiceIsFile) {
      // newFile is true when this file differs from the last one handled. That value is passed on to the
      // player.
      boolean newFile = lastDownloadName != null && lastDownloadName.equals(voiceName);
      newFile = !newFile;
      lastDownloadName = voiceName;
      NaviHelper.audioPlayer = CameraHub.playAudioFile(NaviHelper.audioPlayer, voiceName, 
         (byte)'s', handler, picPosition.pngIndex, newFile);
    } else
      NaviHelper.showToast(voiceName, (byte) 115, 1);
  }

  /**
   * Field 2 of a picture entry is the voice: "n~name" gives the name after "~", which is a file
   * when n is greater than 0, and any other value is the text itself. Example: "1~a.wav" gives
   * "a.wav" as a file, and "hello" gives text. An empty value becomes null.
   */
  void parseCurrentItem() {
    voiceName = null;
    String[] pngInfos = getCurrentItemParts();
    if (pngInfos != null && picPosition.pngIndex >= 0 && picPosition.pngIndex < pngInfos.length) {
      String[] photoInfos = NaviHelper.splitString(pngInfos[picPosition.pngIndex], "|");
      if (photoInfos != null && photoInfos.length > 3) {
        String[] names = NaviHelper.splitString(photoInfos[2], "~");
        voiceIsFile = false;
        voiceName = photoInfos[2];
        if (names.length > 1) {
          voiceName = names[1];
          voiceIsFile = Integer.parseInt(names[0]) > 0;
        }
      }
    }
    if (voiceName != null && voiceName.length() < 1)
      voiceName = null;
  }

  /**
   * The talk button reads "按住说话" when it can record (camera mode with a photo, or browse mode in
   * edit) and "缩略图" in browse mode otherwise; it is hidden in all other cases.
   */
  void refreshControls() {
    View view = findViewById(R.id.bottom);
    view.setVisibility(View.VISIBLE);
    Button talkButton = (Button)findViewById(R.id.tv_talk);
    view = findViewById(R.id.v_talk);
    if ((hasPhoto && viewMode == 2) || (viewMode == 1 && editMode)) {
      talkButton.setVisibility(View.VISIBLE);
      view.setVisibility(View.VISIBLE);
      talkButton.setText("按住说话");
    } else if (viewMode == 1) {
      talkButton.setVisibility(View.VISIBLE);
      view.setVisibility(View.VISIBLE);
      talkButton.setText("缩略图");
    } else {
      talkButton.setVisibility(View.GONE);
      view.setVisibility(View.GONE);
    }
    if (viewMode == 1) {
      Button prevButton = (Button)findViewById(R.id.btn_last);
      prevButton.setVisibility(View.VISIBLE);
      view = findViewById(R.id.v_last);
      view.setVisibility(View.VISIBLE);
      prevButton.setBackgroundResource(R.drawable.pre);
      Button nextButton = (Button)findViewById(R.id.btn_next);
      nextButton.setVisibility(View.VISIBLE);
      nextButton.setBackgroundResource(R.drawable.next);
      view = findViewById(R.id.v_next);
      view.setVisibility(View.VISIBLE);

      // The whole bottom bar is hidden when the record has no pictures, or has one picture and the
      // file has at most one record, leaving nothing to step through.
      String[] parts = getCurrentItemParts();
      if (parts == null || (parts.length <= 1 && NaviHelper.navSettings.guideManager.count <= 1)) {
        view = findViewById(R.id.bottom);
        view.setVisibility(View.GONE);
      }

      showCurrentItem();
    } else {
      Button delButton = (Button)findViewById(R.id.btn_last);
      delButton.setBackgroundResource(R.drawable.del);

      view = findViewById(R.id.v_last);
      if (hasPhoto) {
        delButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
      } else {
        delButton.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
      }
      Button snapButton = (Button)findViewById(R.id.btn_next);
      snapButton.setBackgroundResource(R.drawable.snap);
    }
  }

  void openHelp() {
    startActivity(new Intent(this, HelpActivity.class));
  }

  void openAlbumList() {
    // The type code comes from picType, unlike openImportList, which uses a fixed code.
    byte typeCode = CameraHub.typeToCode(picType);
    CameraHub.openFaviNav(this, CameraHub.setNameAction, picType, (short) -1, 0, typeCode);
  }

  /**
   * The popup is the camera variant unless browsing, where edit mode chooses editpic over operpic.
   * Sharing is offered only when the installed WeChat reports an API level of at least 0x21020001.
   */
  void showMakeNavPopup() {
    ViewMode vm = ViewMode.camera;
    switch (viewMode) {
    case 1:
      vm = editMode ? ViewMode.editpic : ViewMode.operpic;
      break;
    default:
      break;
    }

    boolean canShare = true;
    if (wxApi.getWXAppSupportAPI() < 0x21020001)
      canShare = false;

    cameraPopup = new PicOperPopup(this, popupListener, vm, canShare);
    cameraPopup.showAtLocation((View) findViewById(R.id.picwnd), 
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * Browse mode and the default case switch between the login and logout variants; mode 3 keeps
   * login_camera whatever the login state.
   */
  void showLoginPopup() {
    ViewMode vm = ViewMode.login_camera;
    switch (viewMode) {
    case 1:
      vm = CameraHub.loggedIn ? ViewMode.logout_view : ViewMode.login_view;
      break;
    case 3:
      break;
    default:
      vm = CameraHub.loggedIn ? ViewMode.logout_camera : ViewMode.login_camera;
      break;
    }
    loginPopup = new RegMenuPopup(this, loginListener, vm);
    loginPopup.showAtLocation((View) findViewById(R.id.picwnd), 
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Canceled or failed results are ignored for every request code.
    if (resultCode != RESULT_OK) return;
    ContentResolver resolver = getContentResolver();
    switch (requestCode) {
    case 1:
      case 3:
        // The cached names are cleared so that the new item's image and voice are loaded again
        // instead of being skipped as already handled.
        lastDownloadName = null;
        lastLoadedName = null;
        if (currentBitmap != null) {
          if (!currentBitmap.isRecycled())
            currentBitmap.recycle();
          currentBitmap = null;
        }
        int longSide = NaviHelper.iconHeight;
        int shortSide = NaviHelper.iconWidth;
        // longSide is forced to be the longer screen side and shortSide the shorter. If the long side is under
        // 960, both are scaled so the long side is 960. Example: 800x480 becomes 960x576.
        if (shortSide >= longSide) {
          int tmp = shortSide;
          shortSide = longSide;
          longSide = tmp;
        }
        if (longSide < 960) {
          shortSide = shortSide * 960 / longSide;
          longSide = 960;
        }
        // A null intent means the camera only wrote to photoPath, so the file is decoded from
        // there; a result with no data URI is also read from photoPath.
        if (intent == null) {
          // 转缩小的图片,可用于显示或保存为缩略图
          currentBitmap = CameraHub.decodeSampledFile(photoPath, longSide, shortSide);
        } else {
          Uri uri = intent.getData();
          if (uri != null) {
            try {
              // 先读取图像尺寸再按比例解码
              InputStream is = resolver.openInputStream(Uri
                  .parse(uri.toString()));
              byte[] content = CameraHub.readAllBytes(is);
              is.close();
              BitmapFactory.Options opt = new BitmapFactory.Options();
              // This is a two-pass decode. The first pass only reads the bounds, so inSampleSize
              // can be chosen to keep the pixel count near longSide*shortSide. Decoding the full image directly
              // could run out of memory.
              opt.inJustDecodeBounds = true;
              CameraHub.decodeBytesWithOptions(content, opt);
              opt.inSampleSize = CameraHub.computeSampleSize(opt, -1, longSide * shortSide);
              opt.inJustDecodeBounds = false;
              try {
                currentBitmap = CameraHub.decodeBytesWithOptions(content, opt);
              } catch (OutOfMemoryError err) {
              }
            } catch (Exception e) {
            }
          } else {
            currentBitmap = CameraHub.decodeSampledFile(photoPath, longSide, shortSide);
          }
        }
        if (currentBitmap != null) {
          hasPhoto = true;
          // The rotation is taken from photoPath's EXIF tag and applied before saving, so the
          // stored image stands upright.
          int degree = getExifRotation(photoPath);
          if (degree != 0)
            currentBitmap = CameraHub.rotateBitmap(currentBitmap, degree);
          gpsLon = NaviHelper.gpsPrevious.x;
          gpsLat = NaviHelper.gpsPrevious.y;
          gpsType = NaviHelper.gpsPrevious.level;
          gpsAccuracy = NaviHelper.gpsPrevious.accuracy;
          String[] pathParts = NaviHelper.splitString(photoPath, "/");
          if (pathParts != null && pathParts.length > 0) {
            {
              String photoName = pathParts[pathParts.length - 1];
              // photoPath lies in imagesDir (see takePhoto), so this overwrites the camera's file
              // with the downscaled, rotated copy under the same name.
              CameraHub.saveBitmapToFile(currentBitmap, NaviHelper.imagesDir, photoName);
            }
            // The new picture is stored with the GPS snapshot taken just above, and the returned
            // RecordInfo becomes the current position; a null result leaves pngIndex at -1.
            RecordInfo added = NaviHelper.navSettings.addPicture(true, gpsLon, gpsLat, 0, (byte)0,
               0, "", "", "", (byte) 0, (byte)0, 
               "",
               (short)0, (short)0,
               pathParts[pathParts.length - 1]);
            // A file without a name gets the current time in milliseconds as its name.
            if (NaviHelper.navSettings.startRoadName == null || NaviHelper.navSettings.startRoadName.length() < 1)
              NaviHelper.navSettings.startRoadName = "" + clock.toMillis(false);
            NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(picType), NaviHelper.navSettings.navFileName);

            // Landscape bitmaps are turned 90 degrees for display only, after the file was saved;
            // the thumbnail below is made from this display bitmap.
            if (currentBitmap.getWidth() > currentBitmap.getHeight())
              currentBitmap = CameraHub.rotateBitmap(currentBitmap, 90);
            picView = (ImageView) findViewById(R.id.iv_img);
            picView.setImageBitmap(currentBitmap);
            picView.invalidate();

            // The thumbnail file name is the photo name with a leading "_", stored in thumbDir. The
            // upload below relies on this same name.
            String thumbName = "_" + pathParts[pathParts.length - 1];
            CameraHub.scaleAndSave(currentBitmap, 114,
                NaviHelper.thumbDir, thumbName);

            refreshControls();

            if (added != null) {
              // A freshly taken photo has no voice yet, so the play button is hidden.
              voiceButton.setVisibility(View.INVISIBLE);
              picPosition = added;
              // With auto-upload, the full image goes up first with code 12 and then the thumbnail
              // with code 10, both under the position just returned by addPicture.
              if (autoUpload) {
                CameraHub.startFileUpload(this, NaviHelper.navSettings.navFileName, 0, picPosition.poiIndex, 
                  picPosition.pngIndex, NaviHelper.imagesDir, pathParts[pathParts.length - 1], CameraHub.appPngFolder, 
                  CameraHub.uploadFileScript, CameraHub.getBoundary(), 12, 
                  handler, false, 0);
                CameraHub.startFileUpload(this, NaviHelper.navSettings.navFileName, 0, picPosition.poiIndex, 
                  picPosition.pngIndex, NaviHelper.thumbDir, thumbName, CameraHub.thumbnailFolder, 
                  CameraHub.uploadFileScript, CameraHub.getBoundary(), 10, 
                  handler, false, 0);
              }
            } else
              picPosition.pngIndex = -1;
          }
        } else {
          NaviHelper.showToast("拍照不成功,可能SD卡空间不够!", (byte) 120, 1);
        }
      break;
    case 4:
      // Reads the small bitmap that the camera returns in the "data" extra and shows it without
      // saving.
      currentBitmap = (Bitmap) intent.getParcelableExtra("data");
      if (currentBitmap != null) {
        picView.setImageBitmap(currentBitmap);
      }
      break;
    case requestNameCode:
      loadFromIntent(intent, false);
      // A newly loaded file starts without a captured photo, so the talk and delete buttons are
      // hidden again by refreshControls.
      hasPhoto = false; /* 重新读取资源后将hasPhoto设置为false */
      refreshControls();
      this.wxLoginPending = false;
      break;
    case requestThumbCode:
      // Missing extras fall back to no record (-2) and no picture (-1).
      picPosition.poiIndex = intent.getShortExtra(CameraHub.pngPosPoiIndexKey, (short) -2);
      picPosition.pngIndex = intent.getShortExtra(CameraHub.pngPosPngIndexKey, (short) -1);
      showCurrentItem();
      break;
    case requestLoginCode:
      // An absent editKey counts as true and opens the thumbnails with the returned name; false
      // continues the interrupted upload flow.
      boolean userManage = intent.getBooleanExtra(CameraHub.editKey, true);
      if (userManage) {
        openThumbnail(intent.getStringExtra(CameraHub.nameKey));
      } else
        uploadOrLogin();
      break;
    default:
      break;
    }
  }

  @Override
  public void onBackPressed() {
    BxHandler.handleBack(this, 2);
  }

  @Override
  public void onClick(View v) {
    // The talk button opens thumbnails only in browse mode without edit; in other cases its click
    // does nothing, because recording is driven by onTouch.
    switch (v.getId()) {
    case R.id.tv_talk:
      if (viewMode == 1 && !editMode) {
        openThumbnail(""); // 打开缩略图
        return;
      }
      break;
    case R.id.voice:
      playVoice();
      break;
    case R.id.btn_last:
      lastDownloadName = null;
      lastLoadedName = null;
      if (viewMode == 1) {
        // Stepping before the first picture moves to the previous record, whose last picture
        // movePicture selects.
        picPosition.pngIndex--;
        if (picPosition.pngIndex < 0)
          movePicture(false);
        showCurrentItem();
      } else if (viewMode == 2) {
        confirmDelete();
      }
      break;
    case R.id.btn_next:
      lastDownloadName = null;
      lastLoadedName = null;
      if (viewMode == 1) {
        // Stepping past the last picture moves to the next record's first picture. Example: with 3
        // pictures, pngIndex 2 becomes 3, which is at least 3, so movePicture(true) runs.
        picPosition.pngIndex++;
        String[] pngInfos = getCurrentItemParts();
        if (pngInfos == null || picPosition.pngIndex >= pngInfos.length)
          movePicture(true);
        showCurrentItem();
      } else if (viewMode == 2) {
        // Without a location fix the user is asked first, because the photo would then have no
        // usable position on the map.
        if (CameraHub.hasLocationFix)
          takePhoto();
        else {
          new AlertDialog.Builder(this).
            setTitle("提示").setMessage("还没定位，所拍照片不能在地图上显示。是否继续？").
            setPositiveButton("继续", new ShowPicsSwitchListener(this)).
            setNegativeButton("取消", 
            new ShowPicsNoopListener(this)).create().show();
        }
        }
      break;
    case R.id.btn_title_left:
      showLoginPopup();
      break;
    case R.id.btn_title_makenav:
      showMakeNavPopup();
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pics);
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // The SIM serial becomes the file name prefix for photos and recordings while the user's
    // serial is 0.
    CameraHub.simSerial = telephonyManager.getSimSerialNumber();

    CameraHub.readKeepDays(false, picType, handler);
    
    handler = new ShowPicsHandler(this, Looper.myLooper());
    boolean networkAvailable = NetworkUtil.getNetworkType(this) >= 0;
    if (networkAvailable) {
      // The update check and the keep-days download run only when NetworkUtil reports a network.
      apkUpdater = new UpdateChecker(this);
      apkUpdater.setTarget(CameraHub.externalRootDir, "hxcamera.apk");
      apkUpdater.setDownloadUrl(NaviHelper.baseUrl + "/download/hxcamera.apk");
      apkUpdater.checkVersion();
      CameraHub.loadKeepDaysFile(handler);
    }
    updateTitleButton();

    // Receives userCenterAction broadcasts; this receiver is unregistered in onDestroy.
    loginReceiver = new ShowPicsRefreshReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(CameraHub.userCenterAction);
    registerReceiver(loginReceiver, filter); 

    Intent intent = getIntent();
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
      setupViews();
    } else {
      // A fresh start begins with the default name "未命名" and the file "未命名.nav" before
      // loadFromIntent may replace them.
      NaviHelper.navSettings.startRoadName = "未命名";
      NaviHelper.navSettings.navFileName = NaviHelper.navSettings.startRoadName + ".nav";
      loadFromIntent(intent, networkAvailable);
    }
    title = NaviHelper.navSettings.startRoadName;

    // The "toview" extra forces browse mode and stops any location tracking that setupViews
    // started.
    boolean toView = intent.getBooleanExtra("toview", false);
    String spdName = intent.getStringExtra(CameraHub.navFolder);
    if (toView) leaveNavMode();

    // The file name's extension is replaced with ".spd" before the download, so "trip.nav"
    // requests "trip.spd"; only names longer than 3 characters are used.
    if (spdName != null && spdName.length() > 3) {
      int dotPos = spdName.lastIndexOf('.');
      spdName = spdName.substring(0, dotPos);
      spdName += ".spd";

      NaviHelper.downloadAsync(CameraHub.folderForType(picType), 
           CameraHub.spdFolder, spdName, handler, 
        2, null, 0, 0, 200, false, null, 0, null);
    }
    // Statistics are reported only on a fresh start; a restored activity reports them in
    // onRestoreInstanceState instead.
    if (networkAvailable && savedInstanceState == null)
      reportStatistics();

    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
  }

  @Override
  protected void onDestroy() {
    // Camera modes stop location tracking; browse mode sends message 53 carrying poiIndex and
    // pngIndex as arg1 and arg2 to CameraHub.mainHandler.
    if (viewMode == 2 || viewMode == 3) {
      if (NaviHelper.navType != NavType.NAVTYPENon) {
        CameraHub.stopGpsListener();
        CameraHub.stopNetworkLocation();
      }
    } else if (viewMode == 1 && CameraHub.mainHandler != null) {
      Message msg = Message.obtain();
      msg.what = 53;
      msg.arg1 = picPosition.poiIndex;
      msg.arg2 = picPosition.pngIndex;
      CameraHub.mainHandler.sendMessage(msg);
    }
    unregisterReceiver(commandReceiver);
    unregisterReceiver(loginReceiver);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onLongClick(View v) {
    // Returns false, so the long press is not consumed.
    return false;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the same keys that onSaveInstanceState writes and rebuilds the views, then reports
    // statistics when a network is present.
    restoreState(savedInstanceState);
    setupViews();
    boolean networkAvailable = NetworkUtil.getNetworkType(this) >= 0;
    if (networkAvailable)
      reportStatistics();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Each key written here is read back by restoreState under the same name.
    outState.putString(CameraHub.jsonFileKey, photoPath);
    outState.putShort(CameraHub.pngPosPoiIndexKey, picPosition.poiIndex);
    outState.putShort(CameraHub.pngPosPngIndexKey, picPosition.pngIndex);
    outState.putInt(CameraHub.pngPostTypeKey, picPosition.index);
    outState.putString(CameraHub.pngPosNameKey, picPosition.name);
    outState.putBoolean(CameraHub.checkedKey, autoUpload);
    outState.putBoolean(CameraHub.cancelUploadKey, cancelled);
    outState.putInt(CameraHub.dirTypeKey, picType);
    outState.putInt(CameraHub.filesUploadedKey, uploadedCount);
    outState.putInt(CameraHub.typeKey, viewMode);
    outState.putString(CameraHub.fileNameKey, recordName);
    outState.putBoolean(CameraHub.bImgKey, hasPhoto);
    outState.putString(CameraHub.nameKey, title);
    outState.putBoolean(CameraHub.editKey, editMode);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // In browse mode without edit, touches pass straight through, so the talk button acts as a
    // thumbnail button.
    if (viewMode == 1 && !editMode) return false;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:/* 按住录音 */
      clock.setToNow();
      touchDownTime = event.getEventTime(); // Time keeps whole seconds only
      gpsLon = NaviHelper.gpsPrevious.x;
      gpsLat = NaviHelper.gpsPrevious.y;
      gpsType = NaviHelper.gpsPrevious.level;
      gpsAccuracy = NaviHelper.gpsPrevious.accuracy;
      // The owner prefix is the SIM serial while the user serial is 0 and a SIM serial exists, and
      // serial_recordId otherwise. Example: serial 12, recordId 3 and 1000 seconds give
      // "12_3_1000.wav".
      if (CameraHub.selfUser.serial == 0 && CameraHub.simSerial != null)
        recordName = CameraHub.simSerial;
      else
        recordName = CameraHub.selfUser.serial + "_" + CameraHub.selfUser.recordId;
      recordName += "_" + (clock.toMillis(false) / 1000);
      if (useWav)
        recordName += ".wav";
      else
        recordName += ".3gp";
      // 创建文件
      recorder = CameraHub.startRecording(useWav, recordName);
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:/* 释放结束录音 */
      clock.setToNow();
      // The recorder is stopped on both up and cancel, so an interrupted press still ends the
      // recording.
      CameraHub.stopOrReleaseRecorder(useWav, recorder);
      if (event.getEventTime() - touchDownTime >= 1000L) {
        if (viewMode == 2 
          || (viewMode == 1 && editMode)) {
          if (picPosition != null) {
            // The recording is attached to the current picture; the follow-up steps run only when
            // setVoiceFile returns a string longer than one character.
            String oldName = NaviHelper.navSettings.guideManager.setVoiceFile(picPosition.poiIndex, 
              picPosition.pngIndex, recordName, true);
            if (oldName != null && oldName.length() > 1) {
              NaviHelper.navSettings.needsRefresh = true;
              // Stamping the save time and resetting routeStage to 0 causes the next upload run to
              // consider this file again.
              NaviHelper.navSettings.lastSaveSec = (int) (clock.toMillis(false) / 1000);
              NaviHelper.navSettings.routeStage = 0;
              if (autoUpload) {
                CameraHub.startFileUpload(this, NaviHelper.navSettings.navFileName, 0, picPosition.poiIndex, 
                  picPosition.pngIndex, NaviHelper.wavDir, recordName, CameraHub.navWavFolder, 
                  CameraHub.uploadFileScript, CameraHub.getBoundary(), 186, 
                  handler, false, 0);
              }
            }
          }
        }
        if (NaviHelper.navSettings.startRoadName == null || NaviHelper.navSettings.startRoadName.length() < 1)
          NaviHelper.navSettings.startRoadName = "" + clock.toMillis(false);
        
        // The file is saved and the item redrawn in every mode once a recording lasts at least one
        // second.
        NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(picType), NaviHelper.navSettings.navFileName);
        showCurrentItem();
      } else {
        // Presses under 1000 ms produce a toast, and the short recording file is deleted from
        // wavDir.
        NaviHelper.showToast("录音时间太短！", (byte) 120, 1);
        NaviHelper.deleteFile(NaviHelper.wavDir, recordName);
      }
      break;
    default:
      break;
    }
    return false;
  }

  /**
   * Without a network it stops after CameraHub's toast; a logged-out user chooses between
   * uploading anyway, logging in first and canceling, while a logged-in user goes to
   * confirmUpload.
   */
  void uploadOrLogin() {
    if (CameraHub.checkNetworkOrToast(this)) return;
    if (!CameraHub.loggedIn) {
      new AlertDialog.Builder(this).setTitle("提示").setMessage("您还未登录。登录后上传，方便您今后管理相片！")
      .setPositiveButton("继续上传", new ShowPicsDeleteListener(this))
      .setNeutralButton("先登录", new ShowPicsLoginListener(this))
      .setNegativeButton("取消", new ShowPicsDismissAllListener(this)).create().show();
    } else
      confirmUpload();
  }

  void openWeixinLogin() {
    // Flags a pending WeChat login, which promptShare checks; openNewFile and the name result
    // clear it again.
    wxLoginPending = true;
    Intent intent = new Intent(this, WXEntryActivity.class);
    Bundle bundle = new Bundle();
    bundle.putShort(CameraHub.pngPosPoiIndexKey, picPosition.poiIndex);
    bundle.putShort(CameraHub.pngPosPngIndexKey, picPosition.pngIndex);
    bundle.putByte(CameraHub.dirTypeKey, (byte)this.picType);
    intent.putExtras(bundle);
    startActivityForResult(intent, requestLoginCode);
  }

  void deleteCurrent() {
    // The cached names are cleared so that the item shown after the removal loads its image and
    // voice again.
    lastDownloadName = null;
    lastLoadedName = null;
    if (picPosition != null) {
      // remove moves picPosition back into range (onto a picture or record that still exists).
      NaviHelper.navSettings.guideManager.remove(picPosition);
      // Always saves into the type-2 folder, whatever picType is.
      NaviHelper.navSettings.saveNamedFile(CameraHub.folderForType(2), 
          NaviHelper.navSettings.navFileName);
      showCurrentItem();
      refreshControls();
    }
  }

  // 调用系统相机拍照，照片保存到图片目录
  void takePhoto() {
    // Any playing voice is released before the camera takes over.
    NaviHelper.audioPlayer = CameraHub.releasePlayer(NaviHelper.audioPlayer);
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    clock.setToNow();
    String prefix = "";
    if (CameraHub.selfUser.serial == 0 && CameraHub.simSerial != null)
      prefix = CameraHub.simSerial;
    else
      prefix = CameraHub.selfUser.serial + "_" + CameraHub.selfUser.recordId;
    // The file name is the owner prefix, as in onTouch, plus the time in whole seconds and ".jpg",
    // inside imagesDir, where onActivityResult later overwrites it with a downscaled copy.
    photoPath = NaviHelper.imagesDir + "/" + prefix + "_" + (clock.toMillis(false) / 1000) + ".jpg";
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
    startActivityForResult(intent, 1);
  }

  void showCurrentItem() {
    String[] pngInfos = getCurrentItemParts();
    // The voice button, the player and the image are cleared before loading, so an item without a
    // picture or voice shows none of the previous item.
    voiceButton.setVisibility(View.GONE);
    NaviHelper.audioPlayer = CameraHub.releasePlayer(NaviHelper.audioPlayer);
    picView.setImageBitmap(null);
    if (pngInfos != null && pngInfos.length >= 1) {
      // picPosition.pngIndex is used without a bounds check. Callers must keep it within 0..length-1
      // whenever the record has pictures.
      String[] photoInfos = NaviHelper.splitString(pngInfos[picPosition.pngIndex], "|");
      if (photoInfos != null && photoInfos.length >= 4) {
        // An entry's own title (field 0) wins; an empty one falls back to the file title.
        if (photoInfos[0].length() > 0) {
          setTitleText(photoInfos[0]);
        } else {
          setTitleText(title);
        }
        ImageView view = picView;
        // Only image names longer than 3 characters are loaded.
        if (photoInfos[1].length() > 3) {
          Drawable drawable = view.getDrawable();

          view.setImageBitmap(null);
          if (drawable != null) {
            Bitmap tempBmp = ((BitmapDrawable) drawable).getBitmap();
            if (tempBmp != null) {
              if (!tempBmp.isRecycled())
                tempBmp.recycle();
            }
          }

          Bitmap bitmap = CameraHub.decodeSampledFile(NaviHelper.imagesDir + "/"
              + photoInfos[1], NaviHelper.iconWidth,
              NaviHelper.iconHeight);
          hasPhoto = true;
          // A missing local image is downloaded into fp once per name; the progress dialog appears
          // only when downloadAsync reports that a download started.
          if (bitmap == null) {
            File fp = new File(NaviHelper.imagesDir, photoInfos[1]);
            if (fp != null) {
              boolean newName = lastLoadedName != null && lastLoadedName.equals(photoInfos[1]);
              newName = !newName;
              lastLoadedName = photoInfos[1];
              if (newName) {
                if (NaviHelper.downloadAsync(null, CameraHub.appPngFolder, photoInfos[1], handler,
                  1, fp, 0, CamConfig.defaultPicIndex, 18, true, null, 0, null)) {
                  downloadDialog = ProgressDialog.show(this, null, 
                      "正从网上下载...", true, true, downloadCancelListener);
                }
              }
            }
          } else {
            // Landscape images are turned 90 degrees so they fill the portrait view, as with new
            // photos.
            if (bitmap.getHeight() < bitmap.getWidth())
              bitmap = CameraHub.rotateBitmap(bitmap, 90);
            view.setImageBitmap(bitmap);
            view.invalidate();
          }
        }
        // parseCurrentItem reads the same entry again to find the voice; the voice button appears
        // only when it yields a name.
        parseCurrentItem();
        if (voiceName != null)
          voiceButton.setVisibility(View.VISIBLE);
        downloadIfMissing();
        // Automatic playback happens only in browse mode, and only while CameraHub.autoPlayVoice
        // is on.
        if (viewMode == 1 && voiceName != null 
          && CameraHub.autoPlayVoice)
          playVoice();
      }
    }
  }
}
