/*
 * Base for proxies whose request is a VideoParam holding one VideoInfo; subclasses fill result
 * from the server reply.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qt.qq.herotimesvr.VideoInfo;
import com.squareup.wire.Message;

public abstract class BaseVideoProxy<Request extends BaseVideoProxy.VideoParam, Response extends Message>
		extends BaseProxy<Request, Response>
{
	public BaseVideoProxy(Class<Response> rspCls)
	{
		super(rspCls);
	}

	public abstract static class VideoParam
	{
		public VideoInfo videoInfo;
		public Integer result;

		public VideoParam(VideoInfo videoInfo)
		{
			this.videoInfo = videoInfo;
		}

		@Override
		public String toString()
		{
			// Prints the vid as its size, UTF-8 text and MD5 hex; a null vid prints as the text
			// null.
			return "Param{" + "videoInfo=" + (videoInfo.vid == null ? videoInfo.vid : String.format("ByteString[size=%s utf8=%s md5=%s]", videoInfo.vid.size(), videoInfo.vid.utf8(), videoInfo.vid.md5().hex())) + '}';
		}
	}
}
