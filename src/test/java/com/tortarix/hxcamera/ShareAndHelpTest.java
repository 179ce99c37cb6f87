package com.tortarix.hxcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 14, help, and job 16, sharing through WeChat (its stand-in keeps the request built). */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class ShareAndHelpTest {
	/**
	 * The last request handed to the WeChat API.
	 */
	static SendMessageToWX.Req sent() {
		return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
	}

	@Test
	public void help() throws Exception {
		AppRun.startServer();
		ShowPics p = (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
		UploadJobsTest.menu(p, R.id.btn_help);
		HelpActivity h = (HelpActivity) AppRun.follow(p);
		// The page gives six list items.
		assertTrue(AppRun.runUntil(() -> h.listAdapter.getCount() == 6, 5000));
		// the third item is the page's picture, fetched from the server and drawn in its row
		ListView list = (ListView) h.findViewById(R.id.list_viewsite);
		// Index 3 of getCompoundDrawables is the bottom drawable.
		assertTrue(AppRun.runUntil(() -> ((TextView) list.getChildAt(2).findViewById(R.id.tv_png)).getCompoundDrawables()[3] != null, 5000));
		List<String> texts = AppRun.texts(h);
		assertEquals("旅行相机使用帮助", texts.get(0));
		assertTrue(texts.contains("拍照：在照片浏览界面点相机按钮拍照，每张照片可以录一段语音说明。"));
		assertTrue(texts.contains("账号：注册登录后可以修改密码；忘记密码时，服务器把密码发到注册邮箱。"));
	}

	@Test
	public void helpPageWithLooseMarkup() throws Exception {
		AppRun.startServer();
		// a '<' in the text, and the last paragraph left open
		File page = new File("target/server-data/help/hxcamerahelp.htm");
		// The server's page is kept and written back in finally, so later tests read the original.
		byte[] given = Files.readAllBytes(page.toPath());
		Files.write(page.toPath(), ("<html><body>\n<p align=\"center\">旅行相机使用帮助</p>\n<p>距离<100米时提示</p>\n"
				+ "<p>最后一段\n</body></html>").getBytes("utf-8"));
		try {
			ShowPics p = (ShowPics) AppRun.startActivity(new Intent(RuntimeEnvironment.getApplication(), ShowPics.class));
			UploadJobsTest.menu(p, R.id.btn_help);
			HelpActivity h = (HelpActivity) AppRun.follow(p);
			assertTrue(AppRun.runUntil(() -> h.listAdapter.getCount() > 0, 5000));
			AppRun.run(300);
			// The loose page still gives one item and keeps the '<' as text.
			assertEquals(1, h.listAdapter.getCount());
			assertTrue(AppRun.texts(h).contains("距离<100米时提示"));
		} finally {
			Files.write(page.toPath(), given);
		}
	}

	@Test
	public void weChat() throws Exception {
		AppRun.startServer();
		// In the returned names, f[2] and f[4] are a photo and its voice, and f[0] is another
		// photo.
		String[] f = UploadJobsTest.seedAlbum("beach", 1720000000);
		ShowPics p = UploadJobsTest.open();
		// the app's link, to Moments
		UploadJobsTest.menu(p, R.id.btn_friends);
		assertEquals(CameraHub.helpUrl, ((WXWebpageObject) sent().message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);

		// the share screen, choosing photos: the grid of the album
		UploadJobsTest.menu(p, R.id.btn_share);
		IntentForResult wxStart = shadowOf(p).getNextStartedActivityForResult();
		Activity wx = AppRun.startActivity(wxStart.intent);
		((EditText) wx.findViewById(R.id.share_title)).setText("海边");
		wx.findViewById(R.id.share_select).performClick();
		shadowOf(p).receiveResult(wxStart.intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
		ThumbleActivity t = (ThumbleActivity) AppRun.follow(p);
		AppRun.run(300);
		// With nothing chosen the button shows a hint, not the share popup.
		t.findViewById(R.id.btn_title_makenav).performClick(); // nothing chosen yet
		assertTrue(AppRun.texts(t).toString().contains("选择性分享可将选中的照片分享给好友"));
		ListView grid = (ListView) t.findViewById(R.id.list_viewsite);
		grid.getChildAt(1).findViewById(R.id.img2).performClick(); // row 0 is the date
		t.findViewById(R.id.btn_title_makenav).performClick();
		t.sharePopup.getContentView().findViewById(R.id.btn_upload).performClick(); // 分享到微信朋友
		assertTrue(AppRun.runUntil(() -> t.loadingDialog == null, 5000));
		// the chosen photo and its voice went up, the other photo did not; then the page link
		assertArrayEquals(f[2].getBytes(), Files.readAllBytes(new File(UploadJobsTest.SERVER, "hxpng/" + f[2]).toPath()));
		assertTrue(new File(UploadJobsTest.SERVER, "hxwav/" + f[4]).isFile());
		assertFalse(new File(UploadJobsTest.SERVER, "hxpng/" + f[0]).exists());
		String page = CameraHub.helpUrl.substring(0, CameraHub.helpUrl.lastIndexOf('/'));
		// The page base is helpUrl without its last segment. The title is UTF-8 percent-encoded. n
		// counts photos, and p1/w1 are the first photo and its voice.
		assertEquals(page + "/hxxjshare/a_png.asp?n=1&t=%E6%B5%B7%E8%BE%B9&p1=" + f[2] + "&w1=" + f[4],
				((WXWebpageObject) sent().message.mediaObject).webpageUrl);
		assertEquals("海边", sent().message.title);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent().scene);

		// or the chosen photos as an album file
		t.findViewById(R.id.btn_title_makenav).performClick();
		t.sharePopup.getContentView().findViewById(R.id.btn_share).performClick(); // 分享到微信
		WXAppExtendObject file = (WXAppExtendObject) sent().message.mediaObject;
		// The album file is built under externalRootDir, and its bytes go in the message.
		assertEquals("beach_X.hxc", file.extInfo);
		assertArrayEquals(Files.readAllBytes(new File(CameraHub.externalRootDir, "beach_X.hxc").toPath()), file.fileData);
	}
}
