/*
 * Backs a list of local video recordings, binding rows through subclass hooks and tracking uploads
 * in progress. Each row is inflated once and keeps its holder in the view tag; subclasses supply
 * the layout, the holder and the binding. Each upload started here records its list position in a
 * map keyed by local file path, guarded by a read-write lock. Upload callbacks look up that
 * position, drop events for unknown paths, and post the subclass's state, progress or finish hook
 * to a main-looper handler. Deleting a row removes the file and thumbnail and the item, then on a
 * pool thread shifts the stored positions of later uploads down by one and posts a refresh.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.aws.upload.UploadListener;
import com.tencent.qqgamemi.srp.aws.upload.UploadManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploadTaskManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.FileSizeUtil;
import com.tencent.qqgamemi.srp.util.ThumbnailUtil;
import com.tencent.qqgamemi.srp.util.VideoShareHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * T is the subclass's holder type; getView and the upload hooks receive it already cast.
 */
public abstract class BaseUploadVideoAdapter<T extends BaseUploadVideoAdapter.ViewHolder> extends BaseAdapter
{
    private String tag = "BaseUploadVideoAdapter";
    Context context;

    /**
     * Used only to locate on-screen children so a single row can be updated in place.
     */
    ListView listView;
    List<VideoInfo> videoList;

    /**
     * The list is held by reference, so removeVideo and clear change the caller's list too.
     */
    public void setVideoList(List<VideoInfo> videoList)
    {
        this.videoList = videoList;
    }

    public BaseUploadVideoAdapter(Context context, ListView listView)
    {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount()
    {
        // A null list is reported as empty, so the ListView asks for no rows.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Positions outside the list are passed to List.get and throw; only a null list yields
        // null.
        return videoList == null ? null : videoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // The holder is built once per inflated view and reused whenever the ListView hands
            // the view back as convertView.
            view = LayoutInflater.from(context).inflate(getItemLayoutId(), null);
            T holder = createViewHolder(view);
            view.setTag(holder);

        }

        // Unchecked cast; it assumes convertView carries a holder from createViewHolder.
        T viewHolder = (T) view.getTag();

        if (videoList != null)
        {
            VideoInfo videoInfo = videoList.get(position);
            bindViewData(videoInfo, viewHolder, position);
        }

        return view;
    }

    abstract int getItemLayoutId();

    protected abstract T createViewHolder(View convertView);

    abstract void bindViewData(VideoInfo videoInfo, T viewHolder, int position);

    /**
     * Maps a data position to its on-screen child, or null when scrolled off. With first visible
     * 10, one header and position 12, visibleIndex is 12 - (10 - 1) = 3.
     */
    private View getVisibleChildView(int position)
    {
        View view = null;

        if (!(position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()))
        {
            // 得到要更新的item的view
            int visibleIndex = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
            view = listView.getChildAt(visibleIndex);
        }
        return view;
    }

    /**
     * Returns null when the row is off screen or its tag is not an instance of holderClass.
     */
    protected T getViewHolder(int position, Class<T> holderClass)
    {
        View view = getVisibleChildView(position);
        if (view != null)
        {
            Object tag = view.getTag();
            if (tag != null && holderClass.isInstance(tag))
            {
                return holderClass.cast(tag);
            }
        }

        return null;
    }

    protected void openVideo(VideoInfo info)
    {
        // A zero file size is treated as an empty recording and shows a toast instead of the
        // preview.
        if (info == null || info.fileSize == 0)
        {
            SrpUiManager.getInstance().showToastRes(R.string.toast_vedio_no_content);
        }
        else
        {
            SrpUiManager.getInstance().showPreviewDialog(2, info.localSourceUrl);
        }
    }

    protected VideoInfo getVideoInfo(int position)
    {
        // Only the upper bound is checked; a negative position goes to List.get and throws.
        if (videoList != null && position < videoList.size())
        {
            return videoList.get(position);
        }

        return null;
    }

    /**
     * Brackets a delete: start is sent before any file is touched, end after, whether or not
     * deletion worked.
     */
    public interface DeleteListener
    {
        public void onDeleteStart(String srcUrl);

        public void onDeleteEnd(String srcurl);
    }

    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }

    /**
     * Returns false when no item exists at the position or the file was not deleted, and in that
     * case the row stays.
     */
    public boolean deleteVideoThumbnail(int position)
    {
        VideoInfo info = getVideoInfo(position);
        if (info == null)
        {
            return false;
        }

        String videoFile = info.localSourceUrl;

        if (deleteListener != null)
        {
            deleteListener.onDeleteStart(videoFile);
        }
        // The thumbnail is removed even when the video file deletion that follows fails.
        ThumbnailUtil.deleteThumbnail(videoFile);
        boolean deleted = VideoShareHelper.deleteVideoFile(videoFile);
        // The row is removed only after the file is gone. The upload index shift finishes later, on
        // a pool thread.
        if (deleted && videoList.size() > position)
        {
            LogUtil.i(tag, "delete videoFile is " + videoFile + ":" + position);
            removeVideo(position);
        }

        if (deleteListener != null)
        {
            deleteListener.onDeleteEnd(videoFile);
        }

        return deleted;
    }

    /**
     * Guards uploadIndexes, which is written by setUploadIndex and the pool task in removeVideo
     * and read by the upload callbacks.
     */
    private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    // list position of each uploading video, keyed by its local file path
    private Map<String, Integer> uploadIndexes = new HashMap<String, Integer>();

    /**
     * Collects paths of the items strictly after position, skipping null entries. With 5 items and
     * position 2 it returns the paths at 3 and 4; position equal to size gives an empty list, out
     * of range gives null.
     */
    private List<String> getUrlsAfter(final int position)
    {
        List<String> list = null;
        if (position < 0 || position > videoList.size())
        {
            return list;
        }
        int size = videoList.size();
        list = new ArrayList<String>();
        int index = position + 1;
        while (index < size)
        {
            VideoInfo info = videoList.get(index);
            if (info != null)
            {
                list.add(info.localSourceUrl);
            }

            index++;
        }
        return list;
    }

    private void removeVideo(final int position)
    {
        if (videoList.size() <= 0)
        {
            return;
        }

        // The removed path and the later paths are captured before the remove, because afterwards
        // every later item sits one slot lower.
        VideoInfo info = getVideoInfo(position);
        final String removedUrl = (info != null ? info.localSourceUrl : null);

        // Until the pool task below runs, getUploadIndex still returns the old positions for these
        // paths.
        final List<String> laterUrls = getUrlsAfter(position);
        videoList.remove(position);
        notifyDataSetChanged();
        // The index shift runs on a pool thread under the write lock; a further refresh is posted
        // afterwards so notifyDataSetChanged runs on the main thread.
        ThreadPool.execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    cacheLock.writeLock().lock();

                    // HashMap accepts the null key, so a null removedUrl passes through here.
                    if (uploadIndexes.containsKey(removedUrl))
                    {
                        uploadIndexes.remove(removedUrl);
                    }
                    // Each tracked later upload moves down one slot: uploads at 3 and 4, after
                    // deleting 2, become 2 and 3. Values are clamped at 0.
                    if (laterUrls != null && laterUrls.size() > 0)
                    {
                        for (String url : laterUrls)
                        {
                            Integer idx = uploadIndexes.get(url);
                            if (idx != null)
                            {
                                idx--;
                                if (idx < 0)
                                {
                                    idx = 0;
                                }
                                uploadIndexes.put(url, idx);
                            }
                        }
                    }
                }
                finally
                {
                    cacheLock.writeLock().unlock();
                }

                // Sent after the lock is released; the handler runs on the main looper, so the
                // refresh happens on the UI thread.
                mainHandler.sendEmptyMessage(MSG_REFRESH_VIDEO_LIST);
            }
        });

    }

    /**
     * Empties the caller's list without notifying the ListView and without touching uploadIndexes.
     */
    public void clear()
    {
        if (videoList != null)
        {
            videoList.clear();
        }
    }

    protected void startUpload(final String uploadFilePath, final String videoDescription, final int position)
    {

        VideoUploaderTask task = new VideoUploaderTask();
        task.uploadFilePath = uploadFilePath;
        task.videoDescription = videoDescription;
        // Recorded before the task goes to UploadManager so callbacks for this path find a
        // position; a repeat call for the same path overwrites the old position.
        setUploadIndex(uploadFilePath, position);

        UploadManager.getInstance().upload(context, task);
        LogUtil.d(tag, "startVideoUpload " + uploadFilePath + ":" + videoDescription);
    }

    private void setUploadIndex(String uploadFilePath, int position)
    {
        try
        {
            cacheLock.writeLock().lock();
            uploadIndexes.put(uploadFilePath, position);
        }
        finally
        {
            cacheLock.writeLock().unlock();
        }
    }

    protected void onUploadClick(Button uploadBtn, VideoInfo info)
    {
        // Remaining size in megabytes, rounded half up to two places: 8.0 minus 1.5 gives "6.50M".
        double sizeRemained = FileSizeUtil.SizeFormatter.toMegabytes(info.fileSize)
                - FileSizeUtil.SizeFormatter.toMegabytes(info.sendFileSize);
        String sizeRemainedStr = new BigDecimal(sizeRemained).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
        // On mobile data the subclass decides what the button does. On any other connected network
        // the upload starts at once.
        if (NetworkUtil.isMobileNetwork(context))
        {
            bindUploadButton(uploadBtn, info, sizeRemainedStr);
        }
        else
        {
            if (NetworkUtil.isNetworkAvailable(context))
            {
                uploadVideoFile(uploadBtn, info.localSourceUrl);
            }
            else
            {
                SrpUiManager.getInstance().showToastRes(R.string.toast_please_connect_network);
            }
        }
    }

    /**
     * The button shows the uploading state before the upload call. No position is recorded here,
     * so callbacks reach the row only if startUpload stored one for this path earlier.
     */
    protected void uploadVideoFile(Button uploadButton, String uploadFilePath)
    {
        updateButtonState(uploadButton, UploadState.UPOADING);
        UploadManager.getInstance().upload(context, uploadFilePath);
    }

    /**
     * SUCCESS, UPOADING and FAIL change the text; PAUSE and NULL keep the default upload text. A
     * null state would throw in the enum switch.
     */
    protected void updateButtonState(Button ubtn, UploadState state)
    {
        int resText = R.string.upload_content;
        switch (state)
        {
            case SUCCESS:
                resText = R.string.share_content;
                setButtonBackground(ubtn, false);
                break;
            case UPOADING:
                resText = R.string.share_content_pause;
                setButtonBackground(ubtn, true);
                break;
            case PAUSE:
            case NULL:
                setButtonBackground(ubtn, false);
                break;
            case FAIL:
                resText = R.string.share_content_continue;
                setButtonBackground(ubtn, false);
                break;
        }

        ubtn.setText(context.getResources().getString(resText));
    }

    /**
     * Only the uploading state passes true and gets the blue drawable; every other state uses the
     * yellow one.
     */
    private void setButtonBackground(Button ubtn, boolean pause)
    {
        if (pause)
        {
            ubtn.setBackgroundResource(R.drawable.upload_share_bluebtn);
        }
        else
        {
            ubtn.setBackgroundResource(R.drawable.upload_share_yellowbtn);
        }
    }

    /**
     * Called only on a mobile network, with the remaining size already formatted, such as "6.50M".
     */
    protected abstract void bindUploadButton(Button uploadBtn, VideoInfo info, String sizeRemainedStr);

    private static final int MSG_REFRESH_VIDEO_LIST = 1;
    /**
     * Bound to the main looper so refreshes sent from the pool thread run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            Log.d(tag, "mMainHandler is called:" + msg.what);
            switch (msg.what)
            {
                case MSG_REFRESH_VIDEO_LIST:
                    Log.d(tag, "MSG_REFRESH_VIDEO_LIST is called:");
                    notifyDataSetChanged();
                    break;
            }
        }

    };

    public static class ViewHolder
    {

        public AsyncMarkImageView coverImageView;
        public TextView titleText;
        public TextView timeText;
        public TextView sizeText;
        public Button uploadButton;

        public ImageView thumbnailView;

        public View itemView;
        public Button shareButton;
        public ProgressBar progressBar;
        public TextView statusText;
    }

    private UploadListener uploadListener = new UploadListener()
    {

        @Override
        public void onStateChanged(final VideoUploaderTask task, final UploadState state)
        {

            // The position is read when the callback fires and captured for the posted runnable;
            // untracked paths (-1) are dropped.
            final int pos = getUploadIndex(task.uploadFilePath);
            Log.d(tag, "onStateChanged:" + pos + "<<<<" + task.uploadFilePath);
            if (pos < 0)
            {
                return;
            }

            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    onUploadStateChanged(task, state, pos);
                }
            });

        }

        @Override
        public void onProgressChanged(final VideoUploaderTask task, long sentBytes, final long totalBytes,
                int percentage)
        {
            // Out-of-range values are clamped before use: a percentage of 104 becomes 100, and
            // 5100 sent of 5000 becomes 5000.
            if (percentage > 100)
            {
                LogUtil.i(tag, "onProgressChanged percentage too large " + percentage);
                percentage = 100;
            }
            if (sentBytes > totalBytes)
            {
                LogUtil.i(tag, "onProgressChanged bytes too large " + sentBytes + " , " + totalBytes);
                sentBytes = totalBytes;
            }
            final int pos = getUploadIndex(task.uploadFilePath);
            Log.d(tag, "onProgressChanged:" + pos + "<<<<" + task.uploadFilePath);
            if (pos < 0)
            {
                return;
            }

            // Copies into finals because the anonymous Runnable can only capture effectively final
            // locals.
            final long sent = sentBytes;
            final int percent = percentage;
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onUploadProgress(task, sent, totalBytes, percent, pos);
                }
            });
        }

        @Override
        public void onUploadFinished(final VideoUploaderTask task)
        {

            final int pos = getUploadIndex(task.uploadFilePath);
            if (pos < 0)
            {
                return;
            }

            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The qualifier is needed because the listener declares a method of the same
                    // name, which hides the adapter's two-argument one.
                    BaseUploadVideoAdapter.this.onUploadFinished(task, pos);
                }
            });
        }

        // Total progress across all uploads is ignored by this adapter.
        @Override
        public void onTotalProgressChanged(long sentBytes, long totalBytes, int percentage)
        {

        };

    };

    /**
     * Returns -1 for paths never registered or already removed; every callback treats a negative
     * result as "not tracked".
     */
    private int getUploadIndex(String path)
    {
        try
        {
            cacheLock.readLock().lock();
            Integer idx = uploadIndexes.get(path);
            if (idx == null)
            {
                return -1;
            }
            return idx;
        }
        finally
        {
            cacheLock.readLock().unlock();
        }
    }

    abstract void onUploadStateChanged(VideoUploaderTask task, UploadState state, int pos);

    abstract void onUploadProgress(VideoUploaderTask task, long sentBytes, long totalBytes, int percentage, int pos);

    abstract void onUploadFinished(VideoUploaderTask task, int pos);

    /**
     * Subclass hooks receive upload events only through this single listener instance.
     */
    public UploadListener getUploadListener()
    {
        return uploadListener;
    }

    protected void fillUploadInfo(VideoInfo videoInfo)
    {
        // Values from the upload task fill only fields that are null or empty; values the item
        // already holds are kept.
        VideoUploaderTask task = UploadTaskManager.getInstance().getTask(videoInfo.localSourceUrl);
        if (task != null)
        {
            if (TextUtils.isEmpty(videoInfo.videoId) && !TextUtils.isEmpty(task.videoId))
            {
                videoInfo.videoId = task.videoId;
            }
            if (TextUtils.isEmpty(videoInfo.cloudSourceUrl) && !TextUtils.isEmpty(task.videoUrl))
            {
                videoInfo.cloudSourceUrl = task.videoUrl;
            }
            if (TextUtils.isEmpty(videoInfo.cloudPicUrl) && !TextUtils.isEmpty(task.thumnailUrl))
            {
                videoInfo.cloudPicUrl = task.thumnailUrl;
            }
        }
    }
}
