/*
 * Shares a link, text and optional image to WeChat Moments, Sina Weibo or Tencent Weibo through
 * ShareSDK, then reports the result to AdditionManager as a "share" event. share reads its inputs
 * from a string map, gets a bitmap from a web URL or from prepared data, and picks the platform
 * from "target". It registers this object as the platform's action listener, so onComplete,
 * onCancel and onError turn the platform name back into a target string and report success, cancel
 * or system error. The bWechatFirst flag is set in share and read by those callbacks, and onCreate
 * must have initialised ShareSDK before share runs.
 */
package com.privirix.sdk.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IShareSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShareDelegate extends QCAddition implements IShareSupport,
		PlatformActionListener {

	/**
	 * The callbacks receive only the Platform, so this flag is how they tell a "wechat_first"
	 * request from a plain "wechat" one.
	 */
	public boolean	bWechatFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ShareSDK.getPlatform in share and goToShareApp depends on this initialisation having run
		// with the current activity.
		ShareSDK.initSDK(ToolUtil.currentActivity);
	}

	@Override
	public void share(Map<String, String> shareInfo) {
		// Each missing key falls back to an empty string, so the later checks test length rather
		// than null.
		String url = "";
		if (shareInfo.containsKey("url"))
			url = shareInfo.get("url");

		String title = "";
		if (shareInfo.containsKey("title"))
			title = shareInfo.get("title");

		String descript = "";
		if (shareInfo.containsKey("descript"))
			descript = shareInfo.get("descript");

		String imageurl = "";
		if (shareInfo.containsKey("image"))
			imageurl = shareInfo.get("image");

		String imagedata = "";
		if (shareInfo.containsKey("image_data"))
			imagedata = shareInfo.get("image_data");

		// image_data holds a key into AdditionManager's prepared data, not the bytes themselves,
		// and the entry is removed once read.
		byte[] imageBytes = null;
		if (imagedata.length() > 0) {
			imageBytes = AdditionManager.GetPrepareData(imagedata);
			AdditionManager.RemovePrepareData(imagedata);
		}

		// A web image URL takes priority over prepared bytes, so if both are given the prepared
		// entry is still consumed but unused; with neither, bitmap stays null.
		Bitmap bitmap = null;
		if (imageurl.length() > 0)
			bitmap = ToolUtil.GetWebPng(imageurl);
		else if (imageBytes != null)
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

		String target = "wechat";
		if (shareInfo.containsKey("target"))
			target = shareInfo.get("target");

		// Both target names post to WeChat Moments and differ only in the target echoed back in
		// events.
		if ("wechat".equalsIgnoreCase(target)
				|| "wechat_first".equalsIgnoreCase(target)) // 微信朋友圈
		{
			if ("wechat_first".equalsIgnoreCase(target))
				bWechatFirst = true;
			else
				bWechatFirst = false;
			Platform sPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
			boolean valid = sPlatform.isClientValid();
			// Without a usable client, a message is shown and CanelOperation is reported at once,
			// because no listener callback will follow.
			if (!valid) {
				ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
				AdditionManager.handleEvent("share",
						QCErrorCode.CanelOperation.ordinal(), "target", target);
			} 
			else 
			{
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setText(descript);
				sp.setImageData(bitmap);
				sp.setUrl(url);
				// With the webpage type, title, text, image data and URL form a link card.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				// The listener must be set before share so the outcome reaches this object's
				// callbacks.
				sPlatform.setPlatformActionListener(this);
				sPlatform.share(sp);
			}
		} else if ("sina".equalsIgnoreCase(target)) // 微博
		{
			// Sina is sent an image file, so a share with no image is cancelled like a failed write.
			if (bitmap == null) {
				AdditionManager.handleEvent("share",
						QCErrorCode.CanelOperation.ordinal(), "target", target);
				return;
			}
			try {
				Platform sPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			
				// The image goes to a fixed file name in the cache "screenshot" directory, so each
				// Sina share overwrites the last one.
				String screenshotDir = R.getCachePath(sPlatform.getContext(), "screenshot");
				File file = new File(screenshotDir);
				if (!file.exists()) {
					file.mkdir();
				}

				String fileName = "shareimage.png";
				File temp = new File(screenshotDir, fileName);
				FileOutputStream fos = new FileOutputStream(temp.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				
				ShareParams sp = new ShareParams();
				// The URL is appended straight after the description with no separator, so "Hi"
				// and "a.b" become "Hia.b".
				sp.setText(descript + url);
				sp.setImagePath(temp.getAbsolutePath());
	
				sPlatform.setPlatformActionListener(this);
				sPlatform.share(sp);
			
			} catch (FileNotFoundException e) {
				// A failure creating or writing the file reports CanelOperation, the same as a
				// missing image, and nothing is shared.
				AdditionManager.handleEvent("share",
						QCErrorCode.CanelOperation.ordinal(), "target", target);
			} catch (IOException e) {
				AdditionManager.handleEvent("share",
						QCErrorCode.CanelOperation.ordinal(), "target", target);
			}

		} else if ("tencent".equalsIgnoreCase(target)) // 腾迅微博
		{
			// Tencent Weibo receives only the description, and title, URL and image are dropped.
			Platform sPlatform = ShareSDK.getPlatform(TencentWeibo.NAME);
			ShareParams sp = new ShareParams();
			sp.setText(descript);

			sPlatform.setPlatformActionListener(this);
			sPlatform.share(sp);
		}
	}

	/**
	 * Only the wechat target does anything: it launches the WeChat app by package name, and any
	 * exception from launching shows the same message as a missing client.
	 */
	public void goToShareApp(Map<String, String> shareinfo) {
		String target = "wechat";
		if (shareinfo.containsKey("target"))
			target = shareinfo.get("target");
		if ("wechat".equalsIgnoreCase(target)) {
			Platform sPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
			if (!sPlatform.isClientValid()) {
				ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
				return;
			}
			try {
				PackageManager packageManager = ToolUtil.currentActivity
						.getPackageManager();
				Intent it = packageManager
						.getLaunchIntentForPackage("com.tencent.mm");
				ToolUtil.currentActivity.startActivity(it);
			} catch (Exception e) {
				ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Cancel defaults to "wechat", while onComplete and onError default to an empty target for
		// an unrecognised platform.
		String target = "wechat";
		if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName()))
			target = "sina";
		else if (TencentWeibo.NAME.equalsIgnoreCase(platform.getName())) {
			target = "tencent";
		} else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
			target = "wechat";
			if (bWechatFirst)
				target = "wechat_first";
		}
		
		AdditionManager.handleEvent("share",
				QCErrorCode.CanelOperation.ordinal(), "target", target);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		String target = "";
		if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName()))
			target = "sina";
		else if (TencentWeibo.NAME.equalsIgnoreCase(platform.getName())) {
			target = "tencent";
		} else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
			target = "wechat";
			if (bWechatFirst)
				target = "wechat_first";
		}
		
		AdditionManager.handleEvent("share",
				QCErrorCode.SUCCESS.ordinal(), "target", target);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		String target = "";
		if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName()))
			target = "sina";
		else if (TencentWeibo.NAME.equalsIgnoreCase(platform.getName())) {
			target = "tencent";
		} else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
			target = "wechat";
			if (bWechatFirst)
				target = "wechat_first";
		}
		
		// The Throwable is not forwarded, and only SYSTEM_ERROR and the target are reported.
		AdditionManager.handleEvent("share",
				QCErrorCode.SYSTEM_ERROR.ordinal(), "target", target);
	}

}
