/*
 * A single test signs in an account with a female profile, opens HomeActivity and waits until its
 * content layout has a height, because the shared screenshot is taken from that layout. share()
 * opens the share dialog, taps one of its buttons and waits for WXAppStandIn to record a new
 * request. It compares by reference with the request from before, so the second share is not
 * mistaken for the first.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Home's share button sends a screenshot of the measurements to a WeChat chat or to Moments.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void homeScreenshotGoesToWeChatChatThenMoments() {
		RestServer server = RestServer.start();
		server.reset();
		Accounts.Account account = server.accounts.add("13800000001", null, "secret1");
		// Gender is set before sign-in, because sign-in copies the server's profile into the app.
		account.profile.setGender(DTOUserProfile.Gender.FEMALE);
		Session.signIn(server, account);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A layout with zero height would leave nothing to capture.
		Wait.until(() -> home.findViewById(R.id.contentContainerLayout).getHeight() > 0);

		SendMessageToWX.Req chat = share(home, R.id.btnWeiXinShareToFriends);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		byte[] image = ((WXImageObject) chat.message.mediaObject).imageData;
		// The decoded image is as wide as the content layout, so the screenshot covers that layout
		// at full width.
		assertEquals(home.findViewById(R.id.contentContainerLayout).getWidth(),
				BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		// The screenshot is also written to the app's screenshots file.
		assertTrue(new File(FileUtil.getScreenshotsFile()).length() > 0);
		WXEntryActivity reply = ContentTest.open(home, WXEntryActivity.class);
		// The WeChat reply screen finishes right after it is set up.
		assertTrue(reply.isFinishing());

		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(home, R.id.btnWeiXinShareToCoterie).scene);
	}

	/** Taps share and then the dialog's button; returns the share WeChat took. */
	private static SendMessageToWX.Req share(HomeActivity home, int button) {
		SendMessageToWX.Req before = WXAppStandIn.getLastShared();
		home.findViewById(R.id.topbar_next_image).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Identity, not equality, tells a new request from the previous one.
		Wait.until(() -> WXAppStandIn.getLastShared() != null && WXAppStandIn.getLastShared() != before);
		return WXAppStandIn.getLastShared();
	}
}
