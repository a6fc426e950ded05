/*
 * Base list adapter that inflates and binds rows through abstract hooks and links rows to video
 * upload tasks held by a shared VideoManager. getView records the last list position bound for
 * each file path, and the VideoManager listener uses that map to route an upload success to
 * onUploadSucceed2 with a row position. startUpload creates a task whose callbacks forward errors,
 * progress and state changes to the abstract hooks, along with the position given at start.
 * Success events arrive only between registerUploadListener and unregisterUploadListener, and
 * getViewHolder relies on setListView having been called.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.component.net.http.upload.IUploadTaskCallback;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.engine.QMiApi;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.ShareHistoryManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.SystemUtil;
import com.tencent.qqgamemi.upload.VideoManager;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class VideoUploadAdapter<T extends VideoUploadAdapter.ViewHolder> extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private AdapterView listView;
  /**
   * Maps a file path to the position it was last bound at; a path bound at two positions keeps
   * only the later one, and this class never removes entries.
   */
  private Map<String, Integer> uploadPositions = new HashMap();

  /**
   * Only onUploadSuccess does any work; the other listener methods are empty.
   */
  private VideoManager.VideoTaskListener uploadListener = new VideoManager.VideoTaskListener()
  {
    @Override
    public String getPathFilter()
    {
      // Returns the screen-record directory, which VideoManager is given as this listener's path
      // filter.
      return RecordPathUtil.getScreenRecordPath();
    }

    @Override
    public void onUploadSuccess(UploadTask paramAnonymousUploadTask, VideoInfo paramAnonymousVideoInfo)
    {
      if ((paramAnonymousUploadTask != null) && ((paramAnonymousUploadTask instanceof VideoUploadTask)))
      {
        VideoUploadTask localVideoUploadTask = (VideoUploadTask)paramAnonymousUploadTask;
        // A task whose path was never bound through getView has no entry here, so its success is
        // dropped.
        Integer localInteger = VideoUploadAdapter.this.uploadPositions.get(paramAnonymousUploadTask.uploadFilePath);
        if (localInteger != null)
          VideoUploadAdapter.this.onUploadSucceed2(localVideoUploadTask, paramAnonymousVideoInfo, localInteger.intValue());
      }
    }

    @Override
    public void onTaskSuccess(UploadTask paramAnonymousUploadTask)
    {
    }

    @Override
    public void onTaskFailed(UploadTask paramAnonymousUploadTask)
    {
    }

    @Override
    public void onTaskListChange(List<UploadTask> paramAnonymousList)
    {
    }

    @Override
    public void onProgress(float paramAnonymousFloat1, float paramAnonymousFloat2)
    {
    }
  };

  public VideoUploadAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(this.context);
  }

  public void setListView(AdapterView paramAdapterView)
  {
    this.listView = paramAdapterView;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    // A null convertView means a new row: the layout is inflated and its holder stored as the view
    // tag so a reused row gets it back without another view lookup.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(getLayoutResId(), paramViewGroup, false);
      localViewHolder = createViewHolder(paramView);
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    String str = getItemPath(paramInt);
    // Rows with an empty path are bound but not recorded, so an upload success cannot be mapped
    // back to them.
    if (!TextUtils.isEmpty(str))
      this.uploadPositions.put(str, Integer.valueOf(paramInt));
    bindViewHolder((T)localViewHolder, paramInt);
    return paramView;
  }

  protected abstract int getLayoutResId();

  protected abstract T createViewHolder(View paramView);

  protected abstract String getItemPath(int paramInt);

  protected abstract void bindViewHolder(T paramT, int paramInt);

  protected abstract void onUploadSucceed2(VideoUploadTask paramVideoUploadTask, VideoInfo paramVideoInfo, int paramInt);

  protected abstract void onUploadStateChanged(VideoUploadTask paramVideoUploadTask, int paramInt1, int paramInt2);

  protected abstract void onUploadProgress2(VideoUploadTask paramVideoUploadTask, long paramLong1, long paramLong2, int paramInt);

  protected abstract void onUploadError2(VideoUploadTask paramVideoUploadTask, int paramInt1, String paramString, int paramInt2);

  private View getChildViewAt(int paramInt)
  {
    View localView;
    // Positions outside the visible range have no child view, so null is returned.
    if ((paramInt >= this.listView.getFirstVisiblePosition()) && (paramInt <= this.listView.getLastVisiblePosition()))
    {
      // For a ListView with one header, first visible position 3 and position 5, the index is 5 +
      // 1 - 3 = 3.
      int i;
      // ListView child indexes are shifted by its header views
      if ((this.listView instanceof ListView))
        i = paramInt - (-((ListView)this.listView).getHeaderViewsCount() + this.listView.getFirstVisiblePosition());
      else
        i = paramInt - this.listView.getFirstVisiblePosition();
      localView = this.listView.getChildAt(i);
    }
    else
    {
      localView = null;
    }
    return localView;
  }

  protected VideoInfo getVideoInfo(String paramString)
  {
    VideoInfo localVideoInfo;
    // An empty path returns null without a VideoCache lookup.
    if (TextUtils.isEmpty(paramString))
      localVideoInfo = null;
    else
      localVideoInfo = VideoCache.getVideoInfo(paramString);
    return localVideoInfo;
  }

  protected T getViewHolder(int paramInt, Class<T> paramClass)
  {
    View localView = getChildViewAt(paramInt);
    if (localView != null)
    {
      Object localObject = localView.getTag();
      // The type check makes a row that holds a different holder class yield null rather than a
      // failed cast.
      if ((localObject != null) && (paramClass.isInstance(localObject)))
        return paramClass.cast(localObject);
    }
    return null;
  }

  public void registerUploadListener()
  {
    VideoManager.getInstance(QMiApi.getInstance(this.context).getUploadKey()).addTaskListListener(this.uploadListener);
  }

  public void unregisterUploadListener()
  {
    VideoManager.getInstance(QMiApi.getInstance(this.context).getUploadKey()).removeTaskListListener(this.uploadListener);
  }

  private static UploadTask findUploadTask(Context paramContext, String paramString)
  {
    // Scans linearly and returns the first task whose uploadFilePath equals the path; a null
    // context, an empty path, or a null or empty task list all give null.
    if ((paramContext == null) || (TextUtils.isEmpty(paramString)))
      return null;
    List<UploadTask> localList = VideoManager.getInstance(QMiApi.getInstance(paramContext).getUploadKey()).getTaskList();
    if ((localList != null) && (localList.size() > 0))
    {
      Iterator<UploadTask> localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        UploadTask localUploadTask = localIterator.next();
        if ((localUploadTask != null) && (paramString.equals(localUploadTask.uploadFilePath)))
          return localUploadTask;
      }
    }
    return null;
  }

  public VideoUploadTask getUploadTask(String paramString)
  {
    UploadTask localUploadTask = findUploadTask(this.context, paramString);
    // Tasks of any other UploadTask type are treated as absent.
    if ((localUploadTask != null) && ((localUploadTask instanceof VideoUploadTask)))
      return (VideoUploadTask)localUploadTask;
    return null;
  }

  protected void startUpload(String paramString1, String paramString2, final int paramInt)
  {
    // The manager is fetched with the plugin context, not the adapter's own context.
    VideoManager localVideoManager = VideoManager.getInstance(QMiApi.getInstance(PluginCommon.getPluginContext()).getUploadKey());
    VideoUploadTask localVideoUploadTask = new VideoUploadTask();
    localVideoUploadTask.packageName = AppUtils.getPackageName();
    localVideoUploadTask.title = paramString2;
    localVideoUploadTask.uploadFilePath = paramString1;
    // Files that ShareHistoryManager reports as within its duration upload as Small; all others
    // upload as Moment.
    if (ShareHistoryManager.isWithinDuration(localVideoUploadTask.uploadFilePath))
      localVideoUploadTask.videoType = VideoUploadTask.VideoType.Small.getValue();
    else
      localVideoUploadTask.videoType = VideoUploadTask.VideoType.Moment.getValue();
    // paramInt is captured here, so every callback reports the position passed to startUpload even
    // if the list changes later.
    localVideoUploadTask.uploadTaskCallback = new IUploadTaskCallback()
    {
      @Override
      public void onUploadSucceed(UploadTask paramAnonymousUploadTask, Object paramAnonymousObject)
      {
        Logger.i("MomentVideoShare", "onUploadSucceed========= " + paramInt);
      }

      @Override
      public void onUploadError(UploadTask paramAnonymousUploadTask, int paramAnonymousInt, String paramAnonymousString)
      {
        Logger.d("MomentVideoShare", "uploadError=" + paramAnonymousInt + "<<<<" + paramAnonymousString + ", position: " + paramInt);
        // The casts hold because the only task given this callback is the VideoUploadTask created
        // above.
        VideoUploadAdapter.this.onUploadError2((VideoUploadTask)paramAnonymousUploadTask, paramAnonymousInt, paramAnonymousString, paramInt);
      }

      @Override
      public void onUploadProgress(UploadTask paramAnonymousUploadTask, long paramAnonymousLong1, long paramAnonymousLong2)
      {
        VideoUploadAdapter.this.onUploadProgress2((VideoUploadTask)paramAnonymousUploadTask, paramAnonymousLong1, paramAnonymousLong2, paramInt);
      }

      @Override
      public void onUploadStateChange(UploadTask paramAnonymousUploadTask, int paramAnonymousInt)
      {
        Logger.i("MomentVideoShare", "onUploadStateChange " + paramAnonymousInt + ", position: " + paramInt);
        VideoUploadAdapter.this.onUploadStateChanged((VideoUploadTask)paramAnonymousUploadTask, paramAnonymousInt, paramInt);
      }
    };
    localVideoManager.upload(localVideoUploadTask);
    Logger.d("MomentVideoShare", "startUpload " + paramString1 + ":" + paramString2);
  }

  protected abstract void onMobileUploadConfirm(String paramString1, String paramString2);

  protected void checkNetworkAndUpload(VideoUploadTask paramVideoUploadTask)
  {
    // Remaining size is the whole file minus what has already been sent, both in megabytes.
    double d = SystemUtil.StorageUtil.bytesToMb(paramVideoUploadTask.fileSize) - SystemUtil.StorageUtil.bytesToMb(paramVideoUploadTask.getSentFileSize());
    // Scale 2 with rounding mode 4 (half up) turns 1.5 remaining into "1.50M".
    String str = new BigDecimal(d).setScale(2, 4) + "M";
    // Mobile is checked before general availability, so any mobile connection goes to
    // onMobileUploadConfirm with the path and remaining size instead of resuming; with no network
    // only a toast is shown.
    if (NetworkUtil.isMobileNetwork(this.context))
      onMobileUploadConfirm(paramVideoUploadTask.uploadFilePath, str);
    else if (NetworkUtil.isNetworkAvailable(this.context))
      resumeTask(paramVideoUploadTask);
    else
      SrpUIManager.getInstance().showToastResource(R.string.toast_please_connect_network);
  }

  protected void resumeTask(VideoUploadTask paramVideoUploadTask)
  {
    if (paramVideoUploadTask != null)
    {
      int i = paramVideoUploadTask.getTaskStatus();
      // Only statuses 2 and 5 resume; any other status, and a null task, leave the upload as it
      // is.
      if ((i == 2) || (i == 5))
        paramVideoUploadTask.resume();
    }
  }

  protected void resumeUpload(String paramString)
  {
    // Resumes directly by path, with none of the network checks done in checkNetworkAndUpload.
    resumeTask(getUploadTask(paramString));
  }

  /**
   * Empty base class that every row holder extends; getView casts view tags to it.
   */
  public static class ViewHolder
  {
  }
}
