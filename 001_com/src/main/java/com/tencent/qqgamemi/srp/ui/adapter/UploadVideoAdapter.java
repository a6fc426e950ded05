/*
 * Base list adapter that shows local videos with upload controls and routes upload events back to
 * the right row. Subclasses supply the row layout, holder creation, binding and the progress,
 * state and finish handlers, while getView inflates a row only when no recycled view is given.
 * startUpload records each file path's list index in a map guarded by a read-write lock. The
 * upload listener reads that index and posts the matching subclass callback to the main thread.
 * deleteVideo deletes the file, then posts the list removal, which shifts later indices in the map
 * and sends a refresh message.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.log.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploadListener;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploadTaskRepository;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.generate.VideoManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIManager;
import com.tencent.qqgamemi.srp.util.FileChecker;
import com.tencent.qqgamemi.srp.util.FileDeleter;
import com.tencent.qqgamemi.srp.util.MiscUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * T is the concrete holder type: getView casts the stored tag to T without a check, so
 * createViewHolder must return the type the subclass's bindView expects.
 */
public abstract class UploadVideoAdapter<T extends UploadVideoAdapter.ViewHolder> extends BaseAdapter {
	
	private String tag = "BaseUploadVideoAdapter";
	Context context = null;
	/**
	 * Set through setAdapterView; getChildViewAt reads it without a null check, so getViewHolder
	 * needs it set first.
	 */
	AdapterView adapterView = null;
	/**
	 * setVideoList keeps the caller's list reference, so clear and the posted removals change that
	 * same list.
	 */
	List<VideoInfo> videoList;
	// 存储的上传任务在videoList里面的位置
	private Map<String, Integer> uploadIndexMap = new HashMap<String, Integer>();
	/**
	 * Bound to the main looper so that list changes and notifyDataSetChanged run on the UI thread;
	 * only message 1 does anything, and removeVideoAt sends it after each removal.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			Log.d(tag, "mMainHandler is called:"+msg.what);
			switch (msg.what) {
			case 1: // refresh the video list
				Log.d(tag, "MSG_REFRESH_VIDEO_LIST is called:");
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Public fields filled by a subclass's createViewHolder; a layout need not use every one.
	 */
	public static class ViewHolder {
		
		public View container;

		public Button shareButton;
		public TextView sizeText;
		public ProgressBar uploadProgress;

		public AsyncMarkImageView coverImage;
		public TextView durationText;
		public TextView titleText;
		public TextView statusText;
		public ImageView thumbnail;
		
		public Button uploadButton;
	}

	public UploadVideoAdapter(Context context) {
		this.context = context;
	}
	
	public void setAdapterView(AdapterView adapterView){
        this.adapterView = adapterView;
    
    }

	public void setVideoList(List<VideoInfo> list) {
		videoList = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int pos) {
		return videoList == null ? null : videoList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View convertView_ = convertView;
		// Only a fresh row is inflated, with attachToRoot false because the parent adds the view
		// itself; the holder goes into the tag so a recycled row skips createViewHolder.
		if (convertView_ == null) {
			LayoutInflater factory = LayoutInflater.from(context);
	        convertView_ = factory.inflate(getItemLayoutId(), parent, false);
	        holder = createViewHolder(convertView_);
	        convertView_.setTag(holder);
		} else {
			holder = (ViewHolder)convertView_.getTag();
		}
		if (videoList != null) {
			VideoInfo videoInfo = videoList.get(position);
			// Rows are bound only when a list is set; otherwise the inflated or recycled view is
			// returned as is.
			bindView(videoInfo, (T) holder, position);
		}
		return convertView_;
	}
	
	/*
     * 获取某一项对应的View
     */
    private View getChildViewAt(int position) {
        View retView = null;
        
        // Only rows on screen have child views, so any position outside the visible range gives
        // null.
        if(position >= adapterView.getFirstVisiblePosition() && 
           position <= adapterView.getLastVisiblePosition()){
            
            // For a ListView the child index is position - (first - headers): with first visible
            // 10, one header and position 12, child 3 is returned; other AdapterViews use position
            // - first.
            if(adapterView instanceof ListView)
            	retView = adapterView.getChildAt(position -
                    (adapterView.getFirstVisiblePosition() - ((ListView)adapterView).getHeaderViewsCount()));
            else {
            	retView = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            }
        }
        
        return retView;
    }
    
    /**
     * Lets a subclass update one visible row in place; it gives null when the row is off screen or
     * its tag is not of class cls.
     */
    protected T getViewHolder(int position, Class<T> cls) {
    	View view = getChildViewAt(position);
    	if(view != null) {
    		Object tagHolder = view.getTag();
    		if (tagHolder != null && cls.isInstance(tagHolder)) {
    			return cls.cast(tagHolder);
    		}
    	}
    	return null;
    }

	protected void playVideo(VideoInfo videoInfo) {
		// A zero fileSize is treated as a video with no content and shows a toast instead of the
		// dialog.
		if (videoInfo != null && videoInfo.fileSize != 0) {
			SrpUIManager.getInstance().showSpaceDialog(2, videoInfo.localSourceUrl);		
		} else {
			SrpUIManager.getInstance().showToastResId(R.string.toast_vedio_no_content);
		}
	}
	
	protected VideoInfo getVideoInfo(int position) {
	    VideoInfo info = null;
		// Only the upper bound is checked, so position must not be negative.
		if (videoList != null && position < videoList.size()) {
		    info = videoList.get(position);
		}
		return info;
	}
	
	/**
	 * Returns true only if the file is gone afterwards and position is still in range. The list
	 * removal is posted, so the item is still in the list when this returns. onAfterDelete runs
	 * whether or not deletion worked.
	 */
	public boolean deleteVideo(int position) {
	    boolean ret = false;
		VideoInfo videoInfo = getVideoInfo(position);
		if (videoInfo == null) {
		    return ret;
        }
		
		String videoFile = videoInfo.localSourceUrl;
		if(deleteListener!=null){
			deleteListener.onBeforeDelete(videoFile);
		}
		FileDeleter.deleteFile(videoFile);
		if (FileChecker.notExists(videoFile) && videoList.size() > position) {
			Logger.info(tag, "delete videoFile is " + videoFile + ":"+position);
			removeVideoAt(position);
			ret = true;
		}
		if(deleteListener!=null){
			deleteListener.onAfterDelete(videoFile);
		}
		return ret;
	}
	
	/**
	 * Gathers the paths of entries after position, skipping null entries, so their stored indices
	 * can be shifted down once the entry is removed.
	 */
	private List<String> getSourceUrlsAfter(int position) {
	    if (position < 0 || position > videoList.size()) {
	        return null;
	    }
	    int size = videoList.size();
	    List<String> remainUrlList = new ArrayList<String>();
	    for (int i = position + 1; i < size; ++i) {
	        VideoInfo info = videoList.get(i);
	        if (info != null) {
	        	remainUrlList.add(info.localSourceUrl);
	        }
	    }
	    return remainUrlList;
	}
	/**
	 * The removed path and the paths after it are read before the posted removal, since
	 * indices shift once the list changes.
	 */
	private void removeVideoAt(final int position) {
		
		// An empty list has nothing to remove, so nothing is posted and no refresh is sent.
		if (videoList.size() > 0) {
			final VideoInfo videoInfo = getVideoInfo(position);
			final String url = videoInfo != null ? videoInfo.localSourceUrl :  null;
			final List<String> urlsAfter = getSourceUrlsAfter(position);
			mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The list may change between posting and running, so the removal goes ahead
                    // only if the same object is still at that index.
                    if (position >= videoList.size() || videoList.get(position) != videoInfo) {
                        return;
                    }
                    try {
                        lock.writeLock().lock();
                        videoList.remove(position);
                        // The removed path's index entry is dropped so later callbacks for it are
                        // ignored.
                        if (uploadIndexMap.containsKey(url)) {
                            uploadIndexMap.remove(url);
                        }
                        if (urlsAfter != null && urlsAfter.size() > 0) {
                            for (String s : urlsAfter) {
                                Integer int_ = uploadIndexMap.get(s);
                                if (int_ != null) {
                                    // Each later row moves up by one: a path stored at 5, after
                                    // removing position 2, is stored at 4; the value is kept at 0
                                    // or above.
                                    int lastPos = int_.intValue()-1;
                                    if (lastPos < 0) {
                                        lastPos = 0;
                                    }
                                    uploadIndexMap.put(s, lastPos);
                                }
                            }
                        }
                    } finally {
                        lock.writeLock().unlock();
                    }
                    mainHandler.sendEmptyMessage(1);
                }
			    
			});
		}
	}

	/**
	 * Only the list is emptied: uploadIndexMap keeps its entries and no refresh is triggered here.
	 */
	public void clear() {
		if (videoList != null) {
			videoList.clear();
		}
	}
	
	/**
	 * The index is stored before the task goes to UploaderManager so that early listener callbacks
	 * already find the row instead of getting -1 and being dropped.
	 */
	protected void startUpload(final String filePath, final String videoDescription, final int pos) {
		VideoUploaderTask task = new VideoUploaderTask();
		task.uploadFilePath = (filePath);
		task.videoDescription = (videoDescription);
		putUploadIndex(filePath, pos);
		UploaderManager.getInstance().upload(context, task);
		Logger.debug(tag, "startVideoUpload " + filePath + ":" + videoDescription );
    }
	

	
	public boolean isUploading(String filePath) {
		return UploaderManager.getInstance().isUploading(filePath);
	}
	
	private void putUploadIndex(String filePath, int pos) {
	    try {
            lock.writeLock().lock();
            uploadIndexMap.put(filePath, pos);
	    } finally {
	        lock.writeLock().unlock();
	    }
	}
	
	public static VideoUploaderTask getUploadTask(String filePath) {
		return UploadTaskRepository.getInstance().findTaskByPath(filePath);
	}
    public boolean isUploadSuccess(String filePath) {
        VideoUploaderTask task = UploadTaskRepository.getInstance().findTaskByPath(filePath);
        // True only when the repository holds a task for the path and its state value equals
        // SUCCESS.
        return task != null && task.uploadState == UploadState.SUCCESS.getValue();
    }
	
	/**
	 * Returns null for an empty path or when the repository has no task for it.
	 */
	public static VideoInfo getVideoInfoByPath(String filePath) {
		VideoInfo videoInfo = null;
		if (!TextUtils.isEmpty(filePath)) {
			VideoUploaderTask task = getUploadTask(filePath);
			if (task != null) {
				videoInfo = toVideoInfo(task);
			}
		}
		return videoInfo;
	}
	
	public static VideoInfo toVideoInfo(VideoUploaderTask task) {
		VideoInfo videoInfo = null;
		if (task != null) {
			videoInfo = VideoManager.toVideoInfo(task);
		}
		return videoInfo;
	}
	
	protected void onUploadClick(Button btn, VideoInfo videoInfo) {
		// The remaining size is formatted to two decimals with half-up rounding: 10 MB total and
		// 2.5 MB sent gives "7.50M".
		double fileSizeM = MiscUtil.StorageInfo.bytesToMegabytes(videoInfo.fileSize);
		double uploadFileSizeM = MiscUtil.StorageInfo.bytesToMegabytes(videoInfo.sendFileSize);
		double remain = fileSizeM - uploadFileSizeM;
		BigDecimal b = new BigDecimal(remain);
		BigDecimal f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP);
		String f1str = f1 + "M";

		// A mobile network is checked first, and the remaining size goes to bindShareButton
		// instead of uploading. Any other available network resumes the upload at once, and no
		// network shows a toast.
		if(NetworkUtils.isMobileNetwork(context)) {
		    bindShareButton(btn, videoInfo, f1str);
		} else if (NetworkUtils.isNetworkAvailable(context)) {
		    uploadVideo(btn, videoInfo.localSourceUrl);
		} else {
		    showNoNetworkToast();
		}
	}
	
	protected void uploadVideo(Button btn, final String filePath) {
		// The button is switched before resuming, so it shows the pause label and blue style right
		// away.
		updateButtonState(btn, UploadState.UPOADING);
		UploaderManager.getInstance().resumeUploadByPath(context, filePath);
	}
	
	protected void pauseUpload(String filePath) {
		UploaderManager.getInstance().getListenersByFilePath(filePath);
	}
	
	protected void showNoNetworkToast() {
		SrpUIManager.getInstance().showToastResId(R.string.toast_please_connect_network);
    }
	
	protected void updateButtonState(Button btn, UploadState state) {
		// upload_content is the default label, kept for NULL and PAUSE. Only UPOADING gets the
		// blue style; the other states get yellow.
		int str = R.string.upload_content;
		switch (state) {
		case UPOADING:
			str = R.string.share_content_pause;
			setShareButtonStyle(btn, true);
			break;
		case NULL:
		case PAUSE:
			setShareButtonStyle(btn, false);
			break;
		case FAIL:
			str = R.string.share_content_continue;
			setShareButtonStyle(btn, false);
			break;
		case SUCCESS:
			str = R.string.share_content;
			setShareButtonStyle(btn, false);
			break;
		}
		btn.setText(context.getResources().getString(str));
	}
	
	private void setShareButtonStyle(Button btn, boolean uploading) {
		int resId = uploading ? R.drawable.upload_share_bluebtn : R.drawable.upload_share_yellowbtn;
		btn.setBackgroundResource(resId);
	}
	
	public UploadListener getUploadListener() {
		return uploadListener;
	}
	
	/**
	 * Guards uploadIndexMap and the removals from videoList made on the main thread.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Returns -1 for a path that was never started here or was removed; the listener ignores
	 * events for -1.
	 */
	private int getUploadIndex(String filePath) {
	   try {
	       lock.readLock().lock();
	       Integer i = uploadIndexMap.get(filePath);
	       if (i == null) {
	           return -1;
	       }
	       return i.intValue();
	   } finally {
	       lock.readLock().unlock();
	   }
	}
	/**
	 * Each callback looks up the row index under the read lock where it is called. It then posts
	 * the work to the main thread with that index fixed at lookup time.
	 */
	private UploadListener uploadListener = new UploadListener() {
		@Override
        public void onUploadStateChanged(VideoUploaderTask task, final UploadState state) {
			final int pos = getUploadIndex(task.uploadFilePath);
			final VideoUploaderTask task_ = task;
			Log.d(tag, "onStateChanged:" + pos + "<<<<" +task.uploadFilePath );
			if (pos >= 0) {
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						UploadVideoAdapter.this.onUploadStateChanged(task_, state, pos);
					}
				});
			}
		}

		@Override
        public void onUploadProgress(final VideoUploaderTask task, final long uploadBytes, final long totalBytes, final int progress) {
			final int pos = getUploadIndex(task.uploadFilePath);
			int progress_ = progress;
			// Reported values are clamped before posting: progress 105 becomes 100, and uploaded
			// bytes above totalBytes become totalBytes.
			if (progress_ > 100) {
				Logger.info(tag, "onProgressChanged percentage too large " + progress_);
				progress_ = 100;
			}
			long uploadBytes_ = uploadBytes;
			if (uploadBytes_ > totalBytes) {
				Logger.info(tag, "onProgressChanged bytes too large " + uploadBytes_ + " , " + totalBytes);
				uploadBytes_ = totalBytes;
			}
			Log.d(tag, "onProgressChanged:" + pos + "<<<<" + task.uploadFilePath);
			final int progress__ = progress_;
			if (pos >= 0) {
				final long uploadBytes__ = uploadBytes_;
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						UploadVideoAdapter.this.onUploadProgress(task, uploadBytes__, totalBytes, progress__, pos);
					}
				});
			}
		}
		
		@Override
		public void onUploadFailed(final VideoUploaderTask task) {
			// A failure is passed to onUploadFinished with the row index; the subclass tells
			// outcomes apart from the task.
			final int pos = getUploadIndex(task.uploadFilePath);
			if (pos >= 0) {
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						onUploadFinished(task, pos);
					}
				});
			}
		}
		@Override
        public void onUploadBytes(long t1, long t2, int t3) {
		}
	};
	
	/**
	 * Copies videoId, cloud URL and thumbnail URL from the stored task only into fields that are
	 * empty, and only when the task's value is not empty, so existing values are kept.
	 */
	protected void fillUploadInfo(VideoInfo info) {
		VideoUploaderTask staticTask = UploadTaskRepository.getInstance().findTaskByPath(info.localSourceUrl);
		if (staticTask != null) {
			if( TextUtils.isEmpty(info.videoId)
					&& !TextUtils.isEmpty(staticTask.videoId) ) {
				info.videoId = staticTask.videoId;
			}
			if( TextUtils.isEmpty(info.cloudSourceUrl)
					&& !TextUtils.isEmpty(staticTask.videoUrl) ) {
				info.cloudSourceUrl = staticTask.videoUrl;
			}
			if( TextUtils.isEmpty(info.cloudPicUrl)
					&& !TextUtils.isEmpty(staticTask.thumnailUrl) ) {
				info.cloudPicUrl = staticTask.thumnailUrl;
			}
		}

	}
	
	/**
	 * Called around deleteVideo's file deletion with the file path: before deleting and after the
	 * check, whatever the result.
	 */
	public static interface DeleteListener{
		public void onBeforeDelete(String filePath);
		public void onAfterDelete(String filePath);
	}
	private DeleteListener deleteListener;
	public void setDeleteListener(DeleteListener listener){
		this.deleteListener = listener;
	};
	/**
	 * The upload callbacks below run on the main thread with the index stored by startUpload, as
	 * shifted by later removals.
	 */
	abstract void bindView(VideoInfo videoInfo, T holder, int position);
	abstract int getItemLayoutId();
	protected abstract T createViewHolder(View parent);
	abstract void onUploadFinished(VideoUploaderTask task, int position);
	abstract void onUploadProgress(VideoUploaderTask task, long uploadBytes, long totalBytes, int progress, int position);
	abstract void onUploadStateChanged(VideoUploaderTask task, final UploadState state, int position);
	/**
	 * Receives the remaining upload size already formatted, such as "7.50M", for the
	 * mobile-network case.
	 */
	abstract protected void bindShareButton(Button btn, VideoInfo videoInfo, String f1str);
}
