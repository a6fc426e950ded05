/*
 * Turns a video file into a cropped thumbnail image on disk at one of two fixed sizes, one for
 * sharing and one for upload, and reports the image path asynchronously. The get* methods reuse a
 * path already known to PathUtil; otherwise create* generates the bitmap on a ThreadPool worker,
 * writes it as PNG and deletes any partial file on failure. Every outcome reaches the caller's
 * Handler as a Message: what 0 with the path, or what 1 with an error string. Failures are also
 * reported with codes 1 (no video path), 2 (generation or write error) or 3 (no image path).
 * uploadVideoThumbnail chains this to PBProxyManager.
 */
package com.tencent.qqgamemi.srp.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.tencent.component.utils.IoUtils;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频缩略图工具类
 */
public class VideoThumbUtil {

	/**
	 * Width and height are also passed to PathUtil, so each size maps to its own image file: share
	 * is 200x200, MINI_KIND, quality 90; upload is 640x360, FULL_SCREEN_KIND, quality 100.
	 */
	private static final int SIZE_SHARE_W = 200;
	private static final int SIZE_SHARE_H = 200;
	private static final int SIZE_UPLOAD_W = 640;
	private static final int SIZE_UPLOAD_H = 360;

	/**
	 * Values placed in Message.what; obj holds the image path on success or the error text on
	 * failure.
	 */
	public static final int WHAT_VIDEOTHUMPATH_SUCCESS = 0; 
	public static final int WHAT_VIDEOTHUMPATH_FAIL = 1; 
	
	
	private static final String TAG = "VideoThumbUtil";
	
	public static void createVideoThumbnailPathForUpload(String videoFilePath,Handler handler){
		createVideoThumbnailPath(videoFilePath,handler,SIZE_UPLOAD_W,SIZE_UPLOAD_H,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND,100);
	}
	
	public static void createVideoThumbnailPathForShare(String videoFilePath,Handler handler){
		createVideoThumbnailPath(videoFilePath,handler,SIZE_SHARE_W,SIZE_SHARE_H,MediaStore.Video.Thumbnails.MINI_KIND,90);
	}
	
	public static void getVideoThumbnailPathForUpload(String videoFilePath,Handler handler){
		// A non-null path is sent straight to the handler as success; null falls through to
		// generating a new thumbnail.
		String imgFilePath = PathUtil.getImagePathFromVideoPath(videoFilePath,SIZE_UPLOAD_W,SIZE_UPLOAD_H);
		if(imgFilePath!=null){
			sendSuccessMessage(handler, imgFilePath);
		}else{
			createVideoThumbnailPathForUpload(videoFilePath, handler);
		}
	}
	
	public static void getVideoThumbnailPathForShare(String videoFilePath,Handler handler){
		String imgFilePath = PathUtil.getImagePathFromVideoPath(videoFilePath, SIZE_SHARE_W, SIZE_SHARE_H);
		if(imgFilePath!=null){
			sendSuccessMessage(handler, imgFilePath);
		}else{
			createVideoThumbnailPathForShare(videoFilePath, handler);
		}
	}
	
	public static void uploadVideoThumbnail(String videoFilePath,final BaseProxy.Callback callback){
		// Bound to the main looper, so handleMessage and the callback run on the main thread even
		// when the message is sent from a ThreadPool worker.
		getVideoThumbnailPathForUpload(videoFilePath, new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any value other than WHAT_VIDEOTHUMPATH_SUCCESS counts as failure and reaches
				// the callback with code 7.
				if(msg.what == WHAT_VIDEOTHUMPATH_SUCCESS){
					String imgFilePath = (String) msg.obj;
					LogUtil.i(TAG, "getVideoThumbnailPathForUpload success imgFilePath:"+imgFilePath);
					PBProxyManager.getInstance().uploadVideoThumnail(imgFilePath, callback);
				}else{
					if(callback!=null){
						// getMessage() can be null for a failed generation, which arrives here as
						// a null obj.
						String erro = msg.obj==null?"erro is unknown":msg.obj.toString();
						callback.onError(7, erro);
					}
				}
			};
		});
	}
	
	public static void deleteVideoThumbnailPathForUpload(String videoFilePath){
		deleteVideoThumbnail(videoFilePath,SIZE_UPLOAD_W,SIZE_UPLOAD_H);
	}
	
	public static void deleteVideoThumbnailPathForShare(String videoFilePath){
		deleteVideoThumbnail(videoFilePath,SIZE_SHARE_W,SIZE_SHARE_H);
	}
	
	/**
	 * 生成缩略图三步：</br>
	 * 	1、获取原始缩略图</br>
	 * 	2、裁剪缩略图</br>
	 * 	3、保存裁剪的缩略图
	 * @param videoFilePath 视频文件转路径
	 * @param handler 回调Handler
	 * @param maxWith 最大宽度
	 * @param maxHeight 最大高度
	 * @param kind 视频缩略图种类MediaStore.Video.Thumbnails.FULL_SCREEN_KIND or MediaStore.Video.Thumbnails.MINI_KIND
	 * @param qualityPresent 缩略图保存时的质量百分比
	 */
	public static void createVideoThumbnailPath(String videoFilePath,final Handler handler,final int maxWith,final int maxHeight,final int kind,final int qualityPresent){
		LogUtil.i(TAG, "createVideoThumbnailPath videoPath is "+videoFilePath);
		if(videoFilePath==null){
			sendFailMessage(handler,1,"videoFilePath is null");
			return;
		}
		final String videoPath = videoFilePath;
		// The image path depends on both the video path and the size, so the two sizes never
		// overwrite each other.
		final String imgPath = PathUtil.createImgPathFromVideoFile(videoPath,maxWith,maxHeight);
		if(imgPath==null){
			sendFailMessage(handler,3,"imgPath is null");
			return;
		}
		LogUtil.i(TAG, "createVideoThumbnailPath imgPath is "+imgPath);
		final File imgFile = new File(imgPath);
		// An existing file counts as a finished thumbnail: success is sent at once from the
		// caller's thread and nothing is regenerated.
		if(!imgFile.exists()){
			ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
				@Override
				public Object run(ThreadPool.JobContext jobContext) {
						FileOutputStream out = null;
						try {
							// The parent directory may not exist for a first thumbnail;
							// createNewFile and FileOutputStream would fail without it.
							if(!imgFile.getParentFile().exists()){
								imgFile.getParentFile().mkdirs();
							}
							Bitmap bm = createVideoThumbnailSafe(videoPath, maxWith, maxHeight,kind);
							if(bm==null){
								// Turning a null bitmap into an exception routes it through the
								// same cleanup and code 2 report as write errors.
								throw new Exception("thumbnail bitmap is null");
							}
							imgFile.createNewFile();
							out = new FileOutputStream(imgFile);
							// PNG is lossless, so Bitmap.compress ignores the quality argument for
							// this format.
							bm.compress(Bitmap.CompressFormat.PNG, qualityPresent, out);
							out.flush();
							out.close();
							sendSuccessMessage(handler,imgPath);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(TAG, "获取缩略图失败："+e.getMessage());
							// The stream is closed and the partial file removed so that a later
							// call does not take the broken file as a cached thumbnail.
							IoUtils.close(out);
							imgFile.delete();
							sendFailMessage(handler,2,e.getMessage());
						}
						return null;
				}
			});
		}else{
			sendSuccessMessage(handler,imgPath);
		}
	}	
	
	private static void sendSuccessMessage(Handler handler,String imgPath){
		// The message is built even when the handler is null; a null handler just means no one is
		// told.
		Message msg = Message.obtain();
		msg.what = WHAT_VIDEOTHUMPATH_SUCCESS; 
		msg.obj = imgPath;
		if(handler!=null){
			handler.sendMessage(msg);
		}
	}
	
	private static void sendFailMessage(Handler handler,int erroCode,String erro){
		//生成视频缩略图失败，上报错误码
		ReportManager.getInstance().reportData("thumbnail_generate","fail_generate",erroCode);
		Message msg = Message.obtain();
		msg.what = WHAT_VIDEOTHUMPATH_FAIL; 
		msg.obj = erro;
		if(handler!=null){
			handler.sendMessage(msg);
		}
	}
	

	
    /**
     * FULL_SCREEN_KIND获取失败时，改用MINI_KIND重试。
     */
    public static Bitmap createVideoThumbnailSafe(String filePath,int width,int height, int kind) {
    	// Retries with MINI_KIND only when the first call gives no bitmap and kind was
    	// FULL_SCREEN_KIND (createVideoThumbnail returns null on any failure).
    	Bitmap bitmap = null;
    	try {
    		bitmap = VideoThumbUtil.createVideoThumbnail(filePath, width, height, kind);
    		// For FULL_SCREEN_KIND, a null result is thrown here so the catch block retries once
    		// with MINI_KIND; for any other kind a null result is returned as it is.
    		if (bitmap == null && kind == MediaStore.Video.Thumbnails.FULL_SCREEN_KIND) {
    			throw new Exception("full-screen thumbnail is null");
    		}
    	} catch (Throwable t) {
    		if (kind == MediaStore.Video.Thumbnails.FULL_SCREEN_KIND) {
    			bitmap = VideoThumbUtil.createVideoThumbnail(filePath, width, height, MediaStore.Video.Thumbnails.MINI_KIND);
    		} else {
    			LogUtil.e(TAG, "createVideoThumbnailSafe fail : " + t.getMessage());
    			t.printStackTrace();
    		}
    	}
        return bitmap;
    }
	
	@SuppressLint("InlinedApi")
	public static Bitmap createVideoThumbnail(String filePath,int width,int height, int kind) {
        Bitmap bitmap = null;
        try {
	        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
	        if(bitmap!=null){
	        	// extractThumbnail scales and center-crops to exactly width x height;
	        	// OPTIONS_RECYCLE_INPUT recycles the full-size frame bitmap.
	        	bitmap = ThumbnailUtils.extractThumbnail(bitmap,width,height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	        }
        } catch (Throwable t) {
			LogUtil.e(TAG, "createVideoThumbnail fail : "+t.getMessage());
        	t.printStackTrace();
        }
        return bitmap;
    }
	
	@SuppressLint("InlinedApi")
	public static Bitmap createVideoThumbnail(String filePath, int kind) {
        Bitmap bitmap = null;
        try {
	        // Returns the raw frame with no scaling or crop, or null on any Throwable.
	        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        return bitmap;
    }

	public static void deleteVideoThumbnail(String videoFilePath,int w,int h){
		if(videoFilePath!=null){
			// Only the file for the given size is removed; the other size's thumbnail of the same
			// video stays.
			String imgPath = PathUtil.getImagePathFromVideoPath(videoFilePath,w,h);
			if(imgPath!=null){
				File file = new File(imgPath);
				FileUtil.delete(file);
			}
		}
	}

}
