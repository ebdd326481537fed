/*
 * Shows one image as a full-screen page over a near-opaque black background and closes it on a
 * single tap. The image comes from one of three sources given at construction, tried in the order
 * raw bytes, local file path, then URL. onInitData finds the view, binds the tap gesture and loads
 * the image, in that order, since the later steps use previewImage. A static instance built with
 * no image is used only to report the screen size of the activity last passed to getInstance.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.share.android.resource.ResourceHelper;
import com.drateno.util.Yodo1Logger;
import com.drateno.util.bitmap.ImageUtils;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.tools.ImageCache;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.widget.YoMoveImage;

/**
 * 全屏显示图片
 */
public class ImagePreviewPage extends BasePage {
	/**
	 * Possible image sources. loadImage uses only the first one that is set, and onDestroyView
	 * clears them all.
	 */
	private byte[] imageData;
	private String imagePath;
	private String imageUrl;
	private YoMoveImage previewImage;

	/**
	 * Created on the first getInstance call and kept in a static field. Its width and height are
	 * refreshed from the given activity on every call.
	 */
	private static ImagePreviewPage instance;
	private int width;
	private int height;

	/**
	 * The page kept for asking the size a preview shows at: the full screen of the given activity.
	 */
	public static ImagePreviewPage getInstance(Activity activity) {
		if (instance == null) {
			instance = new ImagePreviewPage(false, (String) null);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		instance.width = metrics.widthPixels;
		instance.height = metrics.heightPixels;
		return instance;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}


	/**
	 * The background is black at alpha 245 of 255, so the page behind barely shows through.
	 */
	public ImagePreviewPage(boolean isSubPage, byte[] imgData, String imgUrl) {
		super(isSubPage);

		imageData = imgData;
		imageUrl = imgUrl;

		getRootView().setBackgroundColor(Color.argb(245, 0, 0, 0));
	}

	public ImagePreviewPage(boolean isSubPage, String imgPath) {
		super(isSubPage);

		imagePath = imgPath;

		getRootView().setBackgroundColor(Color.argb(245, 0, 0, 0));
	}

	@Override
	protected View createContentView(ViewGroup container) {
		return inflateLayout("drateno_community_imagepreview_layout", container);
	}

	@Override
	protected void onInitData() {
		findImageView();
		bindGesture();
		loadImage();
	}

	@Override
	public void onDisplayChanged(boolean isDisplay) {

	}

	@Override
	protected void onDestroyView() {
		imageData = null;
		imagePath = null;

		previewImage = null;
		imageUrl = null;
	}

	private void loadImage() {
		if (imageData != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			previewImage.setImageBitmap(bmp);
		} else if (imagePath != null) {
			// 加载本地图片
			Bitmap bmp = ImageUtils.decodeScaled(imagePath, 1024, 1024);
			// Local files are decoded within a 1024 by 1024 bound by ImageUtils.decodeScaled, and
			// the logged size is that of the decoded bitmap.
			Yodo1Logger.debug("KryptaniumScreenshot", "Preview screenshot,size="
					+ bmp.getWidth() + "x" + bmp.getHeight());
			previewImage.setImageBitmap(bmp);
		} else if (imageUrl != null && imageUrl.length() > 0) {
			// Reached only for a non-empty URL, so an empty one loads nothing. getInstance is
			// called before the static getImageCache, and the URL goes through
			// ImageLoader.buildUrl before loading.
			ImageConfigManager.getInstance();
			ImageCache imageCache = ImageConfigManager.getImageCache();
			ImageLoader imageLoader = new ImageLoader(previewImage, imageCache);
			String url = ImageLoader.buildUrl(imageUrl);
			imageLoader.loadImage(url, previewImage);
		}
	}

	private void findImageView() {
		previewImage = (YoMoveImage) getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_community_fullscreen_image"));
	}

	private void bindGesture() {

		previewImage.setGestureListener(new YoMoveImage.OnGestureListener() {
			@Override
			public void onSingleTap() {
				close();
			}
			@Override
			public void onScale(float scale) {

			}
		});
	}

}
