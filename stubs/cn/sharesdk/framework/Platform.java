/*
 * Stand-in for a ShareSDK platform. It stands in for the social network: share logs what it
 * posts under the platform's name and reports the result to the listener.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	public static class ShareParams {
		private String title;
		private String text;
		private Bitmap imageData;
		private String imagePath;
		private String url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	/** Whether the platform's app is installed. */
	public boolean isClientValid() {
		String app = WechatMoments.NAME.equals(name) ? "com.tencent.mm"
				: SinaWeibo.NAME.equals(name) ? "com.sina.weibo" : "com.tencent.WBlog";
		try {
			context.getPackageManager().getPackageInfo(app, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * This calls the listener at once, on the caller's thread, and posts nothing, while ShareSDK's
	 * own share posts to the network and reports back later.
	 */
	public void share(ShareParams sp) {
		if (sp.imagePath != null && !new File(sp.imagePath).isFile()) {
			listener.onError(this, ACTION_SHARE, new FileNotFoundException(sp.imagePath));
			return;
		}
		String image = sp.imageData == null ? sp.imagePath
				: sp.imageData.getWidth() + "x" + sp.imageData.getHeight() + " bitmap";
		Log.i(name, "post title=" + sp.title + " text=" + sp.text + " image=" + image + " url=" + sp.url
				+ " type=" + sp.shareType);
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
