/*
 * Keeps one cache facade that wraps four database providers, all built at construction over the
 * same context, and forwards each call to one of them. Encryption calls first hash the given
 * string with Md5Util and use only that hash as the key. Description and thumbnail saves ignore
 * empty file names, while the matching reads pass the name straight through. getInstance() with no
 * argument uses the plugin context.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.util.Md5Util;

import java.util.List;

public class CacheManager {
	/**
	 * Created on the first getInstance call and then reused; the context passed to later calls is
	 * ignored.
	 */
	private static CacheManager instance = null;
	
	private Context appContext;
	private VideoEncryptionProvider encryptionProvider;
	private VideoDescribeProvider describeProvider;
	private ReportCache reportProvider;
	private VideoInfoProvider videoInfoProvider;

	/**
	 * 构造<BR>
	 */
	private CacheManager(Context appContext) {
		this.appContext = appContext;
		this.encryptionProvider = new VideoEncryptionProvider(this.appContext);
		this.describeProvider = new VideoDescribeProvider(this.appContext);
		this.reportProvider = new ReportCache(this.appContext);
		this.videoInfoProvider = new VideoInfoProvider(this.appContext);
	}

	/**
	 * 单例获取接口<BR>
	 */
	public static CacheManager getInstance(Context context) {
		// The first caller's context decides the context that all four providers keep for the life
		// of the process.
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}
	
	/**
	 * 单例获取接口<BR>
	 */
	public static CacheManager getInstance() {
		return getInstance(PluginCommon.getPluginContext());
	}
	
	/**
	 * 保存加密详细信息
	 * */
	public void saveEncryptionMd5(String md5) {
		// The stored key is the hash of the argument, so hasEncryptionInfo and deleteEncryptionMd5
		// must get the same unhashed value that was saved; when the hash is null nothing is
		// stored.
		String realMd5 = Md5Util.getMd5(md5);
		if (realMd5 != null) {
			encryptionProvider.saveMd5(realMd5);
		}
	}

	public boolean hasEncryptionInfo(String md5) {
		String realMd5 = Md5Util.getMd5(md5);
		if (realMd5 != null) {
			// A null hash counts as not found, so this returns false without asking the provider.
			return encryptionProvider.existsMd5(realMd5);
		}
		return false;
	}
	
	public void deleteEncryptionMd5(String md5) {
		String realMd5 = Md5Util.getMd5(md5);
		if (realMd5 != null) {
			encryptionProvider.deleteMd5(realMd5);
		}
	}
	
	/**
	 * 保存视频描述信息
	 * @param FileName:本地存储路径
	 * @param describeStr:标题
	 * @param extraInfo:额外的信息
	 * */
	public void saveDescribe(String FileName, String describeStr, String extraInfo) {
		// A null or empty file name is dropped silently and nothing is stored.
		if(!TextUtils.isEmpty(FileName)) {
			describeProvider.saveDescribe(FileName, describeStr, extraInfo);
		}
	}
	
	/*保存缩略图地址*/
	public void saveThumbnailUrl(String FileName, String thumbnailPicUrl) {
		if(!TextUtils.isEmpty(FileName)) {
			describeProvider.saveThumbnailUrl(FileName, thumbnailPicUrl);
		}
	}

    /*获取缩略图地址*/
    public String getThumbnailUrl(String FileName) {
        return describeProvider.getThumbnailUrl(FileName);
    }

	/*获取标题*/
	public String getDescribe(String FileName) {
	     return describeProvider.getDescribe(FileName);
	}
	
	/**获取额外的信息*/
	public String getExtraInfo(String FileName) {
		return describeProvider.getExtraInfo(FileName);
	}
	
	/*删除标题*/
	public void deleteDescribe(String FileName) {
		describeProvider.deleteDescribe(FileName);
	}
	
	
	/**
	 * 日志上报的数据
	 * */
	public void saveReport(ReportData rd) {
		// rd must be non-null. Its fields are unpacked here, and ReportCache builds a new record
		// from them, dropping it when both action and sub_action are empty.
		reportProvider.addReport(rd.videoId, rd.action,
				rd.sub_action, rd.params);
	}
	
	public List<ReportData> getReports() {
		return reportProvider.getReports();
	}
	
	public void clearReports() {
		reportProvider.clearReports();
	}

	
	/**
	 * 保存视频信息
	 * */
	public void saveVideoInfo(VideoInfo videoInfo) {
		// A null VideoInfo is ignored rather than passed to the provider.
		if (videoInfo != null) {
			videoInfoProvider.saveVideoInfo(videoInfo);
		}
	}	

	/**
	 * 根据本地路径获取视频信息
	 * */
	public VideoInfo getVideoInfo(String localSourceUrl) {
		return videoInfoProvider.findByLocalSourceUrl(localSourceUrl);
	}	
	
}
