/*
 * Shows a page where the user adds a comment to a screenshot file and publishes both to the
 * community service, then may repost them to a bound social network account. The constructor
 * registers the page with UserManager for login changes, and onInitData finds the views, binds the
 * 200-character counter, loads the thumbnail and sets up the send button. The send button
 * validates the text and, guarded by the publishing flag, calls publish. publish loads the image
 * bytes and uploads them through CommunityApi. On success it updates the cached user, schedules
 * the share on the main thread and closes the page; on failure it maps the server error code to a
 * toast and re-enables sending.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.util.Yodo1Logger;
import com.drateno.util.bitmap.ImageUtils;
import com.drateno.common.analytics.Yodo1Analytics;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1AuthRequestListener;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.detail.LoadingDialog;
import com.drateno.sdk.yoping.detail.SnsAuthHelper;
import com.drateno.sdk.yoping.detail.TextLimitWatcher;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.sdk.yoping.tools.Tools;
import com.drateno.sns.SnsShareHelper;
import com.share.android.resource.ResourceHelper;
import com.share.util.DateUtils;
import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.manager.LoginManager;
import com.drateno.sdk.yoping.manager.PageChanges;
import com.drateno.sdk.yoping.manager.SnsManager;
import com.drateno.sdk.yoping.manager.StatisticsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.data.struct.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * 分享截屏图片的发表界面
 */
public class PublishScreenshotPage extends BasePage implements UserManager.PageDataListener{
	
    /**
     * True from the send click until the upload response arrives or the byte load fails, so a
     * second tap in that window starts no second request.
     */
    private boolean publishing;
    /**
     * Path of the screenshot on disk, read for the thumbnail, the full-screen preview and the
     * upload, and set to null in onDestroyView.
     */
    private String imagePath;
    private EditText commentInput;
    private ImageView previewImage;
    private TextView surplusText;
    
	/**
	 * Held so the share callbacks can hand the page to SnsAuthHelper; publish copies it into a
	 * final local before use.
	 */
	private BasePage curPage = this;
	
    /**
     * Registering as a listener lets UserManager call onLoginStateChanged and keep changes for
     * this page, which onResume collects with getChanges.
     */
    public PublishScreenshotPage(String path){
    	super(true);
        imagePath = path;
        UserManager.getInstance().addListener(this);
    }
    
    @Override
	protected View createContentView(ViewGroup parent) {
		return inflateLayout("drateno_community_addimage_layout", parent);
	}

	@Override
	protected void onInitData() {
		// Order matters: the views must be looked up before listeners are bound to them and before
		// loadPreview sets the thumbnail.
		initViews();
		bindListeners();
		loadPreview();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null result carries a login change for this page, which is replayed so that a
		// logout closes the page when it resumes.
		PageChanges changes = UserManager.getInstance().getChanges(this);
		if (changes != null) {
			onLoginStateChanged(changes.isLogin);
		}
	}
	
	@Override
	protected void onDestroyView() {
		super.onDestroyView();
		// Callbacks that outlive the page must not read these fields after this point, since they
		// are null from here on.
		commentInput = null;
		previewImage = null;
		surplusText = null;
		imagePath = null;
		curPage = null;
	}

    @Override
    public void onDisplayChanged(boolean isDisplay) {
        if (!isDisplay) {
            // The soft keyboard is hidden whenever the page stops being shown, so it does not stay
            // over whatever is displayed next.
            UIUtils.hideKeyboard(commentInput);
        }
    }

    private void initViews() {
    	
		Activity mActivity = getCurrentActivity();
		// View ids are resolved by name through ResourceHelper at run time, so the layout must
		// contain views with exactly these names.
		commentInput =(EditText)getRootView().findViewById(ResourceHelper.getViewId(mActivity,"drateno_community_addimage_comment"));
		previewImage = (ImageView)getRootView().findViewById(ResourceHelper.getViewId(mActivity,"drateno_community_addimage_preview"));
		surplusText = (TextView)getRootView().findViewById(ResourceHelper.getViewId(mActivity,"drateno_community_input_surplus_characters"));
    }

	private void bindListeners() {
		Activity mActivity = getCurrentActivity();
		// The counter shows the remaining characters against the same 200 limit that
		// validateContent enforces when Send is pressed.
		new TextLimitWatcher(mActivity).bindCounter(commentInput, surplusText, 200);
		previewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full image from the same path in a full-screen dialog, while the
				// thumbnail itself is only a 60x60 decode.
				ImagePreviewPage page = new ImagePreviewPage(false,imagePath);
				PageDialogHelper.showFullScreen(page);
			}
		});
	}

    private void loadPreview() {
    	setupTitleBar();
        // A null path or missing file leaves the preview empty without any message; publish
        // reports the same case when the bytes cannot be loaded.
        if (imagePath != null ) {
        	File file = new File(imagePath);
        	if(file.exists()){
        		Bitmap img = ImageUtils.decodeScaled(imagePath, 60, 60);
                previewImage.setImageBitmap(img);
        	}
        }
    }

	private void setupTitleBar() {
		TitleBarInfo barInfo = getTitleBarInfo();
		
		Activity activity = getCurrentActivity();
		setRightButton(
				ResourceHelper.getDrawableId(activity, "drateno_community_button_title_icon"),
				ResourceHelper.getDrawableId(activity, "drateno_colorbg_blue_btn_title"), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = commentInput.getEditableText().toString();
						
						// validateContent runs before the flag check, so its toast appears even
						// while a publish is pending; the flag then blocks the duplicate upload.
						if (validateContent(content) && !publishing) {
							publishing = true;
							publish();
						}
					}
				});
		
		barInfo.rightText = activity.getString(ResourceHelper.getStringId(activity, "drateno_yoping_word_send"));
		setTitleBar(barInfo);
	}

	/**
	 * Picks one of three ways to get upload bytes from the file's size and rotation, returning
	 * null when the path is null, the file is missing or reading fails.
	 */
	private static byte[] loadScreenshotBytes(Context context, String path) {
        if (path != null ) {
        	File file = new File(path);
        	if(file.exists()){	
        		BitmapFactory.Options opts = new BitmapFactory.Options();
        		// With inJustDecodeBounds only the width and height are read, so the size check
        		// allocates no pixel memory.
        		opts.inJustDecodeBounds = true;
        		BitmapFactory.decodeFile(path, opts);
        		int width = opts.outWidth;
        		int height = opts.outHeight;
        		
        		// Example: a 2048x1536 screenshot takes this branch, is decoded within 1024x1024
        		// and re-encoded as JPEG, while an 800x600 one moves on to the rotation check.
        		if (width >= 1024 || height >=1024) {
        			Bitmap img = ImageUtils.decodeScaled(path, 1024, 1024);
        			return compressBitmap(img);
        		}else {
        			// A smaller image that ImageUtils reports as rotated is decoded at its own
        			// size and re-encoded instead of being sent as raw bytes.
        			if(ImageUtils.getRotationDegree(path) > 0){
        				Bitmap img = ImageUtils.decodeScaled(path, width, height);
        				return compressBitmap(img);
        			}else{
        				try {
        					// Otherwise the file's bytes are uploaded unchanged, in whatever
        					// format the file already has.
        					InputStream is = new FileInputStream(file);
        					byte[] buffer = new byte[is.available()];
        					is.read(buffer);
        					is.close();
        					return buffer;
        				} catch (Exception e) {
        					Yodo1Logger.error("KryptaniumScreenshot", "[Publish screenshot]Load screenshot from file failed!");
        				}
        			}
        		}
        	}
        }
        return null;
    }

   

	/**
	 * Encodes as JPEG at quality 70; a null bitmap or an exception is logged and yields null,
	 * which publish treats as a load failure.
	 */
	private static byte[] compressBitmap(Bitmap bm) {
		if(bm != null){
			try{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG,70, out);
                out.close();
                return out.toByteArray();
			}catch(Exception e){
				Yodo1Logger.error("KryptaniumScreenshot", "[Publish screenshot]Load screenshot from file failed!");
			}
		}else{
			Yodo1Logger.error("KryptaniumScreenshot", "[Publish screenshot]Load screenshot from file failed!");
		}
		return null;
	}

    public void publish() {
        final Activity activity = getCurrentActivity();
        // The bytes are loaded on the calling thread before any dialog appears, so a large decode
        // delays the loading dialog.
        final byte[] imageData = loadScreenshotBytes(activity, imagePath);
        // When no bytes could be loaded, no dialog is shown and no request is made: the failure is
        // shown and the button works again.
        if (imageData != null) { 
        	final LoadingDialog dialog = new LoadingDialog();
        	dialog.show();
        	// The same comment text goes both to the server and into the share message built
        	// later.
        	final String contentToShare = commentInput.getEditableText().toString();
        	// The page reference is copied into a final local because onDestroyView nulls curPage, and
        	// the share step can still run after the page has closed.
        	final BasePage currentPage = curPage;
        	final Yodo1RequestListener listener = new Yodo1RequestListener() {
	 			@Override
	 			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
	 				dialog.dismiss();
	 				if (responseObject.isSuccess()) {
		 				LoginManager.getInstance().refresh();
		 				UserInfo user = UserManager.getInstance().getUser();
						// The cached user's image count is raised locally by one, so 4 becomes 5,
						// and stored back without waiting for the refresh.
						user.setImageCount(user.getImageCount() + 1);
						UserManager.getInstance().setUser(user);
						
						StatisticsManager.getInstance().refresh();
						
		 				UserInfo loginUser = UserManager.getInstance().getUser();
		 				
						int bindSnsCount = loginUser.getBindSnsCount();
						final String snsType = SnsManager.getInstance().getSnsType();
						// Sharing needs at least one bound account, sharing enabled and a
						// non-empty current SNS type; if any of these fails, only the success
						// toast is shown.
						if (bindSnsCount > 0 && SnsManager.getInstance().isShareEnabled() && snsType != null && !"".equals(snsType)) {
							final byte[] image = imageData;
							// The uid is looked up for the current SNS type only, and an empty one
							// also skips sharing.
							final String snsUid = loginUser.getSnsUid(snsType);
							if (snsUid != null && !"".equals(snsUid)) {
								// share the image to the bound SNS account
								YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
									
									@Override
									public void run(Message message) {
										Yodo1RequestListener listener = new Yodo1RequestListener() {
											@Override
											public void onYodo1RequestComplete(final Yodo1SDKResponse responseObject) {
												// The share result is posted to the activity's UI
												// thread before any toast or analytics call.
												activity.runOnUiThread(new Runnable(){

													@Override
													public void run() {
														if (responseObject.isSuccess()) {
														    // An snsType outside the five listed leaves the
														    // message empty and the analytics map without an sns
														    // entry.
														    String message = "";
														    HashMap<String, String> extraDataMap = new HashMap<String, String>();
														    if (snsType.equals("sina_weibo")) {
														    	message = activity.getString(ResourceHelper.getStringId(activity, "share_snstype_sina_success"));
														    	extraDataMap.put("sns", "sina_weibo");
														    } 
														    else if(snsType.equals("tencent_weibo")){
														    	message = activity.getString(ResourceHelper.getStringId(activity, "share_snstype_tencent_success"));
														    	extraDataMap.put("sns", "tencent_weibo");
														    }
														    else if(snsType.equals("tencent_qzone")){
														    	message = activity.getString(ResourceHelper.getStringId(activity, "share_snstype_qzone_success"));
														    	extraDataMap.put("sns", "tencent_qzone");
														    }else if (snsType.equals("twitter")) {
														        message = activity.getString(ResourceHelper.getStringId(activity, "share_snstype_twitter_success"));
														        extraDataMap.put("sns", "twitter");
														    }
														    else if (snsType.equals("facebook")) {
														        message = activity.getString(ResourceHelper.getStringId(activity, "share_snstype_facebook_success"));
														        extraDataMap.put("sns", "facebook");
														    }
														    Yodo1Analytics.logMultiTagsEvent(YoSDKManage.getInstance().getContext(), "sdk_community_sharingphoto_success", extraDataMap);
														    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
														} else {
															Yodo1Logger.warn("YpPublishScreenshotPage", "publishImage.yodo1HandleMessage failed, errorCode = "+responseObject.getErrorCode());
															ToastHelper.show(activity,ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_success"));
														}
													}					
												});
											}
										};
										
										Yodo1AuthRequestListener request = new Yodo1AuthRequestListener() {
											
											@Override
											public void onYodo1RequestComplete(Yodo1RequestListener listener) {
												// Authorization is skipped once the page is
												// destroyed, which can happen because close runs
												// before the share completes.
												if (!PublishScreenshotPage.this.isDestroyed()) {
													SnsAuthHelper.authorize(currentPage, activity, snsType, listener);
												}
											}
										};
										// Example: a 150-character message for twitter is over 140
										// and is first rebuilt without the download URL; for
										// tencent_qzone the limit is 80.
										int maxlength = 140;
										if (snsType.equals("tencent_qzone")) {
											maxlength = 80;
										}
										String content = String.format(activity.getString(ResourceHelper.getStringId(activity, "sns_share_image_format_string")), CommunityConfigManage.getInstance().getAppName(),contentToShare,CommunityConfigManage.getInstance().getAppDownloadUrl());
											
										// The first fallback keeps the app name and comment and
										// passes an empty string for the download URL.
										if (content.length() > maxlength) {
											content = String.format(activity.getString(ResourceHelper.getStringId(activity, "sns_share_image_format_string")), CommunityConfigManage.getInstance().getAppName(),contentToShare,"");
										}
										if (content.length() > maxlength) {
											// If it is still too long, it is cut to maxlength
											// minus 3 and given "...", so a 150-character text
											// becomes 137 characters plus the dots, exactly 140.
											content = content.substring(0, maxlength - 3) + "...";
										}
										SnsShareHelper.share(snsUid, content, snsType, image, null, listener, request);
									}
								});
							}else {
								dialog.dismiss();
								ToastHelper.show(activity,ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_success"));
							}
						}else{
							dialog.dismiss();
							ToastHelper.show(activity,ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_success"));
						}
                        // close runs right after the share is scheduled, so the share and its
                        // toast finish after the page is gone.
                        close();
	 				} else {
	 					Yodo1Logger.warn("YpPublishScreenshotPage", "publishImage failed, errorCode = "+ responseObject.getErrorCode());
	 					int errorCode = responseObject.getErrorCode();
	 					int messageId = ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_faild");
	 					String errorMsg = activity.getString(messageId);
                        // Each listed code picks its own string resource, and any other code falls
                        // through to the shared ErrorCodeMap table.
                        switch (errorCode){
                            case 150105:
                                // For 150105 the response message is either "0", giving the
                                // message without a time, or a number read as seconds.
                                if ("0".equals(responseObject.getMessage())) {
                                    messageId = ResourceHelper.getStringId(activity, "drateno_community_failed_with_blacklist");
                                    errorMsg = activity.getString(messageId);
                                }else {
                                    messageId = ResourceHelper.getStringId(activity, "drateno_community_failed_with_blacklist_with_time");
                                    // The seconds are turned into milliseconds for Date, so a
                                    // message of 60 becomes 60000 ms; a non-numeric message makes
                                    // parseLong throw here.
                                    Date date = new Date(Long.parseLong(responseObject.getMessage())*1000);
                                    errorMsg = String.format(activity.getString(messageId),DateUtils.format(date));
                                }
                                break;
                            case 150106:
                                messageId = ResourceHelper.getStringId(activity, "error_send_repeat");
                                errorMsg = activity.getString(messageId);
                                break;
                            case 150401:
                                messageId = ResourceHelper.getStringId(activity, "drateno_community_tip_image_content_not_allow");
                                errorMsg = activity.getString(messageId);
                                break;
                            case 150402:
                                messageId = ResourceHelper.getStringId(activity, "drateno_community_tip_image_format_error");
                                errorMsg = activity.getString(messageId);
                                break;
                            default:
                                // Keys are the decimal code as a string, so code 42 is looked up
                                // as "42"; codes not in the map fall back to the generic failure
                                // text.
                                HashMap<String, String> map = ErrorCodeMap.getErrorMessages();
                                String key = ""+responseObject.getErrorCode();
                                if(map.containsKey(key))
                                    errorMsg = map.get(key);
                                else{
                                    messageId = ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_faild");
                                    errorMsg = activity.getString(messageId);
                                }
                                break;

                        }
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
	 				}
	 				// Reset on both success and failure, so the send button works again once any
	 				// response has been handled.
	 				publishing = false;
 				}
 			};
 			
 			// The upload carries the bytes, the comment, the configured game id and the current
 			// user token; the listener above handles the response.
 			CommunityApi.getInstance().publishImage(imageData,contentToShare,CommunityConfigManage.getInstance().getGameId(), UserManager.getInstance().getToken(), listener);
 		} else {
 			// When no bytes could be loaded, the flag is cleared here because no response callback
 			// will run to clear it.
 			publishing = false;
 			ToastHelper.show(activity, ResourceHelper.getStringId(activity, "drateno_community_tip_publish_image_faild"));
 		}
    }

	@Override
	protected void onReset() {
		super.onReset();
	}

	private boolean validateContent(String content) {
		boolean valid = false;
		Activity mActivity = getCurrentActivity();
		String errorMsg ="";
		// Null, empty or blank text is rejected with the empty-content toast; Tools.isBlank
		// decides what counts as blank.
		if(content != null && content.length() >= 1 && !Tools.isBlank(content)){
			if (Tools.getTextLength(content) > 200) {
				// The message is filled with 1 and 200 as its two format arguments, matching the
				// length range the check enforces.
				errorMsg = mActivity.getString(ResourceHelper.getStringId(mActivity, "drateno_community_input_image_content_illegal"),1, 200);
				ToastHelper.show(mActivity, errorMsg);
			}else {
				valid = true;
			}
		}else{
			errorMsg = mActivity.getString(ResourceHelper.getStringId(mActivity, "drateno_community_input_image_content_empty"));
			ToastHelper.show(mActivity, errorMsg);
		}

		return valid;
	}

	@Override
	public boolean onLoginStateChanged(boolean isLogin) {
		if (!isLogin) {
			close();
			return true;
		}
		return false;
	}
	
	
}
