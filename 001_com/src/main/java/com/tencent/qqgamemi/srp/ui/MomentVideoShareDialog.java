/*
 * Drives the panel shown after a recording: it waits for recorder status and, on status 7,
 * replaces the spinner with a horizontal list built by the inner adapter from the paths and
 * priorities the event carries. Each cell can be previewed, saved or shared, and saving or sharing
 * adds its path to storeCache. Closing goes through clickClose, which either dismisses the panel
 * at once or first asks for confirmation. Teardown deletes the video and share thumbnail for each
 * path not in storeCache, and status 6 closes the panel with a failure toast.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.TimeUtils;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits for "RecorderStatusNotify" status 7, then shows the generated videos in four or more cells. On
 * destroy, every generated video the user did not save or share is deleted.
 */
public class MomentVideoShareDialog extends SRPNotFullFloatPanel implements View.OnClickListener {
	private Context mContext;
	private HorizontalListView gridView;	
	private ProgressBar progressBar;	
	/**
	 * Set only by status 7; onDestroy walks this array to find the videos to delete.
	 */
	private String[] videofilePathList = null;
	/**
	 * Paths the user saved or shared; onDestroy skips them, so these files outlive the panel.
	 */
	private ArrayList<String> storeCache = new ArrayList<String>() ;
	private int prorityArray[];
	/**
	 * The last recorder status seen. It starts at -1 so the first real status always counts, and a
	 * repeated status is ignored.
	 */
	private int param = -1;
	
	public MomentVideoShareDialog(Context context) {
		super(context);
		// Clearing this flag makes the panel keep touches outside its bounds instead of passing
		// them to the windows behind it.
		this.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mContext = context;
		getAttributes().gravity = Gravity.CENTER;
		// The status observer is registered here and removed in onDestroy.
		registerEvent();
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.moment_video_share_dialog);
		init();
	}
	
	public void init() {
		Button close_button = (Button)this.findViewById(R.id.btn_closepage);
		close_button.setOnClickListener(this);
		
		progressBar = (ProgressBar)this.findViewById(R.id.load_progress_common);
		
		gridView = (HorizontalListView)this.findViewById(R.id.gridview_id);
		// Until status 7 supplies videos, only the spinner is visible.
		gridView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);	

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
		// Nothing is deleted when status 7 never arrived or brought no paths.
		if(null != videofilePathList && 0 < videofilePathList.length){
			for(String videoPath : videofilePathList){
				if(storeCache.contains(videoPath)){
					continue;
				}else{
					this.deleteVideo(videoPath);
				}
			}
		}
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
			// The back key takes the same route as the close button.
			this.clickClose();
			return true;
		default:
			break;
        }
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_closepage:
			this.clickClose();
			break;
		default:
			break;
		}
	}
	
	private void clickClose() {
		// Once the user has stored the do-not-show option in the confirmation panel, closing skips
		// that panel.
		if(RecordSettings.getInstance().getDoNotShow()) {
			SrpUIController.getInstance().dismissMomentVideoShareDialog();
		} else {
			SrpUIController.getInstance().showMomentVideoShareDialogClose();
		}
	}
	
	public  class GridViewAdapte extends BaseAdapter {
		/**
		 * OrgDate builds at least this many cells; getCount reports every cell it built.
		 */
		private static final int gridviewSize = 4;
		LayoutInflater inflater;
		public Context context;
		private List<VideoItem> list;
		
	    public  class VideoItem{   
	    	public String time;
	    	public String videoPath;
	    	public int priority;
	    }

	    public class ViewHolder {
	    	private LinearLayout content_gener_layout;
	    	private LinearLayout content_no_layout;
			private ImageView title;
			private ImageView line;
			private AsyncMarkImageView imageView;
			private TextView time;
			private Button share;			
			private Button store;			
			private TextView txt_empty_toast;
			
		}
		
		public GridViewAdapte(Context context , int[] priorityArray,  String[] videoPathList) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			OrgDate(priorityArray, videoPathList);
		}		

		/**
		 * Builds the cells in order: one per priority, each taking the path at the same index and
		 * a fixed label; then filler cells with empty paths and priority -1; then a final
		 * priority-0 cell. Example: 3 paths and 2 priorities give 2 priority cells, 1 filler and a
		 * last cell holding the third path with its formatted play time, 4 cells in all.
		 */
		public void OrgDate( int[] prorityArray,   String[] videofilePathList){
	    	int videoSize = videofilePathList.length;
	    	int prioritySize = prorityArray.length;
			Log.i(TAG, "videoSize:" + videoSize + ",prioritySize:" + prioritySize);
	    	
	    	list = new ArrayList<VideoItem>();
			for(int i=0;i<prioritySize; i++){
				VideoItem itemDate =new VideoItem();  
				itemDate.priority =prorityArray[i];
				itemDate.time = "短视频";
				itemDate.videoPath =videofilePathList[i];
				list.add(itemDate);
			}
			// Runs 3 minus prioritySize times, so it adds no filler for three or more priorities.
			for(int i=0;i<gridviewSize-prioritySize-1; i++){
				VideoItem itemDate =new VideoItem();  
				itemDate.priority =-1;
				itemDate.time = "";
				itemDate.videoPath ="";
				list.add(itemDate);
			}
			VideoItem itemDate =new VideoItem();  
			itemDate.priority = 0;
			// When every path has a priority and there is more than one path, the last cell is an
			// empty priority-0 placeholder. Otherwise it shows the last path, which, with one path
			// and one priority, is the same path the first cell shows.
			if(videoSize > 1 && videoSize == prioritySize ) {
				itemDate.time = "";
				itemDate.videoPath ="";
			} else {
				itemDate.time = TimeUtils.formatDuring(VideoManager.getInstance()
																  .getVideoPlayTimeMilliScend(videofilePathList[videoSize-1]));
				itemDate.videoPath =videofilePathList[videoSize-1];
			}
			list.add(itemDate);
	    }
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row stores its holder as its tag, and the share button
			// carries the same holder so its click handler can reach that row's store button.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_item, parent, false);
				holder.content_gener_layout = (LinearLayout)convertView.findViewById(R.id.content_layout);
				holder.line = (ImageView)convertView.findViewById(R.id.line_id);
				holder.title = (ImageView) convertView.findViewById(R.id.title_id); 
				holder.imageView = (AsyncMarkImageView)convertView.findViewById(R.id.imageview_id);
				holder.time = (TextView) convertView.findViewById(R.id.time_id);
				holder.share = (Button) convertView.findViewById(R.id.share_id); 
				holder.store = (Button) convertView.findViewById(R.id.store_id); 
				holder.content_no_layout = (LinearLayout)convertView.findViewById(R.id.content_no_layout);
				holder.txt_empty_toast = (TextView)convertView.findViewById(R.id.txt_toast);
				holder.share.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();  
			}
			
			// An empty path marks a filler or the placeholder: the no-content layout replaces the
			// video content, and the message depends on whether the cell is the final priority-0
			// one.
			if(list.get(position).videoPath.isEmpty()){
				holder.content_gener_layout.setVisibility(View.GONE);
				holder.content_no_layout.setVisibility(View.VISIBLE);
				holder.title.setBackgroundResource(R.drawable.title_no);
				String emptyToast;
				if(list.get(position).priority == 0){
					emptyToast =(context.getResources()).getString(R.string.empty_allvideo_toast); 
				}else{
					emptyToast =(context.getResources()).getString(R.string.empty_smallvideo_toast);
				}
				holder.txt_empty_toast.setText(emptyToast);
				
			}else{
				holder.content_gener_layout.setVisibility(View.VISIBLE);
				holder.content_no_layout.setVisibility(View.GONE);
			}
			// This switch also runs for empty cells, so it sets the final title image: priorities
			// 0 to 5 each have their own image, while -1 and any other value use title_no.
			switch (list.get(position).priority)
			{
			case 0:
				holder.title.setBackgroundResource(R.drawable.title);				
			    break;
			case 1:
				holder.title.setBackgroundResource(R.drawable.title_1);
			break;
			case 2:
				holder.title.setBackgroundResource(R.drawable.title_2);
			break;
			case 3:
				holder.title.setBackgroundResource(R.drawable.title_3);
			break;
			case 4:
				holder.title.setBackgroundResource(R.drawable.title_4);
			break;
			case 5:
				holder.title.setBackgroundResource(R.drawable.title_5);
				      
			break;
			default :			 
				holder.title.setBackgroundResource(R.drawable.title_no);
	          break;
			}
			
			holder.time.setText(list.get(position).time);
			// The last cell, the priority-0 one, gets its own time color and a visible divider
			// line.
			if(position == list.size() - 1) {
				holder.time.setTextColor(mContext.getResources().getColor(R.color.moment_item_title));
				holder.line.setVisibility(View.VISIBLE);				
			}
			
			// The video path is given to the image view as its image source, with a play marker
			// drawn on top; a tap opens the preview for that path.
			holder.imageView.setAsyncImageUrl(list.get(position).videoPath);
			holder.imageView.setMarker(R.drawable.videolist_share_play);
			holder.imageView.setMarkerPosition(1);
			holder.imageView.setMarkerVisible(true);
			
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SrpUIController.getInstance().showPreviewDialog(2, list.get(position).videoPath) ;
				}
			});
			
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder ho = (ViewHolder)v.getTag();
					ho.store.setBackground(null);
					((Button)ho.store).setText("已保存");
					ho.store.setEnabled(false);
					// Sharing also counts as saving: the row's store button is disabled and the
					// path is recorded once, so onDestroy keeps the file.
					if(!storeCache.contains(list.get(position).videoPath)){
						storeCache.add(list.get(position).videoPath);
					}	
					
					// The last cell passes 1 to the upload dialog and every other cell passes 2.
					if(position == list.size() - 1){						
						SrpUIController.getInstance().showUploadVideoDialog(mContext, list.get(position).videoPath, 1);
					}
					else{						
						SrpUIController.getInstance().showUploadVideoDialog(mContext, list.get(position).videoPath, 2);
					}
				}
			});
			holder.store.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button)v).setBackground(null);
					((Button)v).setText("已保存");
					((Button)v).setEnabled(false);
					// Saving only records the path; the button is disabled so it can be pressed
					// once per row.
					if(!storeCache.contains(list.get(position).videoPath)){
						storeCache.add(list.get(position).videoPath);
					}					
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Removes the path's share thumbnail first, then the video with its cache entry.
	 */
	public void deleteVideo(String videoPath){
		VideoThumbUtil.deleteVideoThumbnailPathForShare(videoPath);
		VideoUtil.deleteVideoWithCache(videoPath);
	}
	
	/**
	 * event process
	 */
	public void registerEvent() {
		// Only event code 1 from "RecorderStatusNotify" reaches this observer.
		EventCenter.getInstance().addUIObserver(connentListener, "RecorderStatusNotify", 1);
	}

	private void unRegisterEvent() {
		if (null != connentListener) {
			EventCenter.getInstance().removeObserver(connentListener);
		}
	}
	
	private Observer connentListener = new Observer() {
		@Override
		public void onNotify(Event event) {
			if(event != null){
				switch (event.what) {
				case 1:
					
					Object[] params = (Object[]) event.params;
					// The status is the first parameter, or -1 when it is missing; it is handled
					// only when it differs from the last status seen.
					int paramTmp = PluginCMDParser.parser(params, 0, -1);
					if (param != paramTmp) {
						param = paramTmp;
						switch (param) {
						// 录制失败
						case 6:
							LogUtil.i(TAG, "recordStatue fail");
							SrpUIController.getInstance().dismissMomentVideoShareDialog();
							SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed);
							 // After asking the controller to dismiss it, the panel also finishes
							 // itself.
							 finish();
							break;						
						// 视频生成完成
						case 7:
							// The paths are the second parameter and the priorities the fourth.
							videofilePathList =  (String[])PluginCMDParser.parser(params, 1);
							prorityArray = (int[])PluginCMDParser.parser(params, 3);
							
							int pathLen = null == videofilePathList ? 0 : videofilePathList.length;							
							int priorityLen = prorityArray.length;
							
							// With no paths there is nothing to show, so the panel is dismissed
							// before the grid is set up.
							if (null == videofilePathList || 0 == pathLen){
								SrpUIController.getInstance().dismissMomentVideoShareDialog();
								return;
							}
							// OrgDate reads a path at every priority index, so fewer paths than
							// priorities would index past the array. In that case the dialog
							// closes without showing the grid.
							if(pathLen < priorityLen){
								LogUtil.e(TAG, "pathLen is lower than priorityLen!!!! ");	
								SrpUIController.getInstance().dismissMomentVideoShareDialog();
								break;
							}
							progressBar.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							
							gridView.setAdapter(new GridViewAdapte(mContext,prorityArray,videofilePathList));
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

}
