/*
 * Backs a list view of local videos and links it to the upload manager. Subclasses supply the row
 * layout, view holder and binding, plus the hooks that draw upload progress, success and state
 * changes. Starting an upload stores the video's file path against a list position in
 * uploadStates. Upload callbacks look that position up under a read lock and post the subclass
 * hook to the main thread. Deleting a row removes it at once, then a pool thread shifts the stored
 * positions under the write lock and asks the main handler to redraw.
 */
package com.tencent.qqgamemi.srp.ui.manualvideo;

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
import com.tencent.qqgamemi.srp.aws.upload.UploadCallback;
import com.tencent.qqgamemi.srp.aws.upload.UploadManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploadTaskStore;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.converter.VideoInfoConverter;
import com.tencent.qqgamemi.srp.ui.dialog.DialogManager;
import com.tencent.qqgamemi.srp.util.FileChecker;
import com.tencent.qqgamemi.srp.util.FileSizeUtils;
import com.tencent.qqgamemi.srp.util.FileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base adapter for custom video list
 *
 */
public abstract class BaseUploadVideoAdapter<T extends BaseUploadVideoAdapter.ViewHolder> extends BaseAdapter {
	private String tag = "BaseUploadVideoAdapter";
	/**
	 * Guards uploadStates, which the pool thread in removeVideo writes while upload callbacks read
	 * it.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	List<VideoInfo> videoList;
	/**
	 * Despite its name, maps a local file path to the list position passed as adapterIndex to the
	 * upload hooks; a path with no entry gets no callbacks forwarded.
	 */
	private Map<String, Integer> uploadStates = new HashMap<String, Integer>();

	Context context;
	/**
	 * Needed by getVisibleView to find rows on screen; while it is null, getViewHolder always
	 * returns null.
	 */
	AdapterView listView;
	private Listener listener;

	public BaseUploadVideoAdapter(Context context) {
		this.context = context;
	}

	public void setListView(AdapterView listView) {
		this.listView = listView;
	}

	public void setVideoList(List<VideoInfo> videoList) {
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		if (videoList == null) {
			return 0;
		}
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (videoList == null) {
			return null;
		}
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change for every item after a removed one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a holder is created and stored in the tag only when a new view is
		// inflated, and every call rebinds the holder to the item at position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);

			convertView.setTag(createViewHolder(convertView));
		}

		T viewHolder = (T) convertView.getTag();

		if (videoList != null) {
			VideoInfo videoInfo = videoList.get(position);
			bindViewHolder(videoInfo, viewHolder, position);
		}

		return convertView;
	}

	/**
	 * Get visible View by position
	 */
	private View getVisibleView(int position) {
		if (listView == null) {
			return null;
		}

		// Rows outside the visible window have no child view to return.
		if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
			return null;
		}

		// The first list item may be header view
		int itemPosition;
		if (listView instanceof ListView) {
			// Example: with first visible position 3 and one header, position 5 gives child index
			// 5 - (3 - 1) = 3.
			itemPosition = position - (listView.getFirstVisiblePosition() - ((ListView) listView).getHeaderViewsCount());
		}
		else {
			itemPosition = position - listView.getFirstVisiblePosition();
		}

		return listView.getChildAt(itemPosition);
	}

	/**
	 * Returns null when the row is off screen, the list view is unset, or the tag is not a clazz
	 * instance, so callers must check before updating a row in place.
	 */
	protected T getViewHolder(int position, Class<T> clazz) {
		View view = getVisibleView(position);
		if (view == null) {

			return null;
		}

		Object obj = view.getTag();
		if (obj != null && clazz.isInstance(obj)) {
			return clazz.cast(obj);
		}

		return null;
	}

	abstract int getItemLayoutId();

	protected abstract T createViewHolder(View view);

	abstract void bindViewHolder(VideoInfo videoInfo, T viewHolder, int position);

	public static class ViewHolder{
		public TextView durationText;
		public TextView sizeText;
		public TextView stateText;
		public ImageView thumbnail;
		public TextView titleText;
		public Button uploadButton;
		public Button deleteButton;
		public AsyncMarkImageView coverImage;
		public View contentView;
		public ProgressBar progressBar;
	}

	protected void playVideo(VideoInfo videoInfo) {
		// A null info or a file size of 0 shows a toast instead of passing the local path to the
		// dialog.
		if (videoInfo == null || videoInfo.fileSize == 0) {
			DialogManager.getInstance().showToast(R.string.toast_vedio_no_content);
		} else {
			DialogManager.getInstance().show(2, videoInfo.localSourceUrl);
		}
	}

	protected VideoInfo getVideoInfo(int position) {
		// Only the upper bound is checked; a position at or past the end yields null.
		if (videoList == null || position >= videoList.size()) {
			return null;
		}

		return videoList.get(position);
	}

	/**
	 * Delete video specify the position
	 */
	public boolean deleteVideo(int position) {
		VideoInfo info = getVideoInfo(position);
		if (info == null) {
			return false;
		}

		String videoFile = info.localSourceUrl;

		if (listener != null) {
			listener.onBeforeDelete(videoFile);
		}

		FileUtils.delete(videoFile);

		// The item leaves the list only if the file is really gone, and only then is true
		// returned. The listener is notified either way.
		boolean ret = false;
		// The size check keeps removeVideo from being called with an out-of-range index.
		if (FileChecker.isDeleted(videoFile) && videoList.size() > position) {
			Logger.info(tag, "delete videoFile is " + videoFile + ":" + position);
			removeVideo(position);
			ret = true;
		}

		if (listener != null) {
			listener.onAfterDelete(videoFile);
		}

		return ret;
	}

	private List<String> getSourceUrlsAfter(int position) {
		// A position equal to the size is allowed and gives an empty list; only negative or larger
		// positions give null.
		if (position < 0 || position > videoList.size()) {
			return null;
		}

		int size = videoList.size();
		List<String> list = new ArrayList<String>();
		// Starts just after position, so only the items that will move up one place are collected;
		// null entries are skipped.
		for (int i = position + 1; i < size; i++) {
			VideoInfo info = videoList.get(i);
			if (info != null) {
				list.add(info.localSourceUrl);
			}
		}

		return list;
	}

	/**
	 * The row is removed here; the position shift runs on a pool thread under the write lock, so
	 * the callbacks never read a position map that is half shifted. The URLs are captured here,
	 * before the task runs, while the position still points at the item being removed.
	 */
	private void removeVideo(final int position) {
		if (videoList.size() > 0) {
			VideoInfo info = getVideoInfo(position);
			// A null info stores a null url, which the map then simply does not find.
			final String url = info != null ? info.localSourceUrl : null;
			final List<String> urls = getSourceUrlsAfter(position);
			videoList.remove(position);
			// The UI drops the row right away, before the map shift has run on the pool thread.
			notifyDataSetChanged();

			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						lock.writeLock().lock();

						if (uploadStates.containsKey(url)) {
							uploadStates.remove(url);
						}

						// Shift the stored positions of the items after the removed index down by 1
						if (urls != null && urls.size() > 0) {
							for (String s : urls) {
								Integer v = uploadStates.get(s);
								if (v != null) {
									int t = v - 1;
									// Clamped so a stored position never turns negative, because
									// getUploadState's caller treats negatives as no entry and
									// would drop that item's callbacks; e.g. 4 becomes 3, 0 stays
									// 0.
									if (t < 0) {
										t = 0;
									}

									uploadStates.put(s, t);
								}
							}
						}
					}
					finally {
						lock.writeLock().unlock();
					}

					// Sent after the lock is released so the rows are redrawn on the main thread
					// with the shifted positions.
					mainHandler.sendEmptyMessage(MSG_REFRESH_VIDEO_LIST);
				}
			});
		}
	}

	public void clear() {
		// Only empties the list; it neither calls notifyDataSetChanged nor touches uploadStates.
		if (videoList != null) {
			videoList.clear();
		}
	}

	/**
	 * Start upload and remember the list position of the video for the upload callbacks
	 */
	protected void startUpload(String videoFileName, String desc, int uploadState) {
		VideoUploaderTask task = new VideoUploaderTask();
		task.uploadFilePath = videoFileName;
		task.videoDescription = desc;

		// The value is recorded before the upload starts, so callbacks that fire straight away can
		// already find it.
		setUploadState(videoFileName, uploadState);

		UploadManager.getInstance().startUpload(context, task);
		Logger.debug(tag, "startVideoUpload " + videoFileName + ":" + desc);
	}

	public boolean isUploading(String videoFileName) {
		return UploadManager.getInstance().isUploading(videoFileName);
	}

	private void setUploadState(String videoFileName, int uploadState) {
		try {
			lock.writeLock().lock();
			uploadStates.put(videoFileName, uploadState);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	public static VideoUploaderTask getUploadTask(String videoFile) {
		return UploadTaskStore.getInstance().getTask(videoFile);
	}

	public boolean isUploadSuccessful(String fileName) {
		VideoUploaderTask task = UploadTaskStore.getInstance().getTask(fileName);
		// False when no task is stored for the file.
		if (task != null) {
			return task.uploadState == UploadState.SUCCESS.getValue();
		}

		return false;
	}

	public static VideoInfo findVideoInfo(String filePath) {
		// An empty path or a path with no stored task both give null.
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		VideoUploaderTask task = getUploadTask(filePath);
		if (task == null) {
			return null;
		}

		return toVideoInfo(task);
	}

	public static VideoInfo toVideoInfo(VideoUploaderTask task) {
		if (task == null) {
			return null;
		}

		return VideoInfoConverter.convert(task);
	}

	protected void updateShareButton(final Button btn, final VideoInfo videoInfo) {
		// Remaining size
		double remainSize = FileSizeUtils.Companion.toMegabytes(videoInfo.fileSize)
				- FileSizeUtils.Companion.toMegabytes(videoInfo.sendFileSize);

		// Example: 10.0 minus 3.4567 gives 6.5433, which rounds half-up at two places to 6.54, so
		// the text is "6.54M".
		BigDecimal decimal = new BigDecimal(remainSize);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);

		String sizeText = decimal + "M";
		// On mobile data the subclass binds the button with the remaining size; on any other
		// available network the upload resumes at once; with no network only a toast is shown.
		if (NetworkUtils.isMobileNetwork(context)) {
			bindShareButton(btn, videoInfo, sizeText);
		}
		else if (NetworkUtils.isNetworkAvailable(context)) {
			uploadFromButton(btn, videoInfo.localSourceUrl);
		}
		else {
			showNoNetworkToast();
		}
	}

	protected abstract void bindShareButton(Button btn, VideoInfo videoInfo, String sizeText);

	protected void uploadFromButton(final Button btn, String videoFileName) {
		// The button shows the pause label and blue background before resumeUpload is called.
		updateButtonState(btn, UploadState.UPOADING);
		UploadManager.getInstance().resumeUpload(context, videoFileName);
	}

	protected void pauseUpload(String videoFileName) {
		UploadManager.getInstance().pauseUpload(videoFileName);
	}

	protected void showNoNetworkToast() {
		DialogManager.getInstance().showToast(R.string.toast_please_connect_network);
	}

	protected void updateButtonState(Button btn, UploadState state) {
		// Stays on the upload label for any state not listed below.
		int resId = R.string.upload_content;
		switch (state) {
			case PAUSE:
			case NULL:
				resId = R.string.upload_content;
				setButtonBackground(btn, false);
				break;
			// Only the uploading state gets the blue background; every other listed state gets
			// yellow.
			case UPOADING:
				resId = R.string.share_content_pause;
				setButtonBackground(btn, true);
				break;
			case SUCCESS:
				resId = R.string.share_content;
				setButtonBackground(btn, false);
				break;
			case FAIL:
				resId = R.string.share_content_continue;
				setButtonBackground(btn, false);
				break;
		}

		String text = context.getResources().getString(resId);
		btn.setText(text);
	}

	private void setButtonBackground(Button btn, boolean isBlue) {
		btn.setBackgroundResource(isBlue ? R.drawable.upload_share_bluebtn
				: R.drawable.upload_share_yellowbtn);
	}

	public UploadCallback getUploadListener() {
		return uploadListener;
	}

	private static final int MSG_REFRESH_VIDEO_LIST = 0x0001;
	/**
	 * Bound to the main looper so the refresh sent from the pool thread in removeVideo calls
	 * notifyDataSetChanged on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			Log.d(tag, "mMainHandler is called:" + msg.what);

			if (msg.what == MSG_REFRESH_VIDEO_LIST) {
				Log.d(tag, "MSG_REFRESH_VIDEO_LIST is called:");

				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Each forwarding callback looks up the task's list position and, only when one is stored,
	 * posts the matching subclass hook to the main thread with that position.
	 */
	private UploadCallback uploadListener = new UploadCallback() {
		@Override
		public void onStateChanged(final VideoUploaderTask task, final UploadState uploadState) {

			// Read once here, so the hook gets the position as it was at callback time even if a
			// removal shifts the map before the runnable runs.
			final int adapterIndex = getUploadState(task.uploadFilePath);

			Log.d(tag, "onStateChanged:" + adapterIndex + "<<<<" + task.uploadFilePath);

			if (adapterIndex >= 0) {

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onUploadStateChanged(task, uploadState, adapterIndex);
					}
				});
			}
		}

		@Override
		public void onSuccess(final VideoUploaderTask task) {
			final int adapterIndex = getUploadState(task.uploadFilePath);

			if (adapterIndex >= 0) {

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onUploadSuccess(task, adapterIndex);
					}
				});
			}
		}

		@Override
		public void onProgressChanged(final VideoUploaderTask task, final long currentSize, final long totalSize, int percent) {

			// Out-of-range values are clamped: a percent of 120 becomes 100, and 120 bytes sent of
			// 100 becomes 100.
			if (percent > 100) {
				Logger.info(tag, "onProgressChanged percentage too large " + percent);
				percent = 100;
			}

			long cSize = currentSize;
			if (currentSize > totalSize) {
				Logger.info(tag, "onProgressChanged bytes too large " + currentSize + " , " + totalSize);
				cSize = totalSize;
			}

			final int adapterIndex = getUploadState(task.uploadFilePath);

			Log.d(tag, "onProgressChanged:" + adapterIndex + "<<<<" + task.uploadFilePath);

			if (adapterIndex >= 0) {
				// Copied into final locals because the anonymous runnable can only capture final
				// values.
				final long finalCSize = cSize;
				final int finalPercent = percent;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onUploadProgress(task, finalCSize, totalSize, finalPercent, adapterIndex);
					}
				});
			}
		}

		// Overall progress is ignored by this adapter.
		@Override
		public void onTotalProgressChanged(long currentSize, long totalSize, int percent) {
		}
	};

	/**
	 * These hooks run on the main thread with the position looked up from uploadStates.
	 */
	abstract void onUploadSuccess(VideoUploaderTask task, int adapterIndex);
	abstract void onUploadProgress(VideoUploaderTask task, long currentSize, long totalSize, int percent, int adapterIndex);
	abstract void onUploadStateChanged(VideoUploaderTask task, UploadState uploadState, int adapterIndex);

	/**
	 * Returns the stored list position, or -1 when the path has none; the read lock lets several
	 * callbacks look up at once while keeping out the shift in removeVideo.
	 */
	private int getUploadState(String videoFileName) {
		try {
			lock.readLock().lock();
			Integer position = uploadStates.get(videoFileName);
			if (position == null) {
				return -1;
			}

			return position;
		}
		finally {
			lock.readLock().unlock();
		}
	}

	protected void fillUploadInfo(VideoInfo info) {
		// Only fields that are empty on info are filled from the stored task; existing values are
		// kept, and nothing changes when no task is stored.
		VideoUploaderTask task = UploadTaskStore.getInstance().getTask(info.localSourceUrl);
		if (task == null) {
			return ;
		}

		if (TextUtils.isEmpty(info.videoId) && !TextUtils.isEmpty(task.videoId)) {
			info.videoId = task.videoId;
		}

		if (TextUtils.isEmpty(info.cloudSourceUrl) && !TextUtils.isEmpty(task.videoUrl)) {
			info.cloudSourceUrl = task.videoUrl;
		}

		if (TextUtils.isEmpty(info.cloudPicUrl) && !TextUtils.isEmpty(task.thumnailUrl)) {
			info.cloudPicUrl = task.thumnailUrl;
		}
	}

	public void setDeleteListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Both methods receive the local file path of the row being deleted.
	 */
	public interface Listener {
		void onBeforeDelete(String path);
		void onAfterDelete(String path);
	}
}
