/*
 * A database entity mapping a video file name to its description, extra info and thumbnail URL. It
 * is stored in table VideoDescribeInfo at table version PluginConstant.DB_COMMON_DESCRIBE_VERSION
 * (2), and the KEY_ constants give the column names so code outside the class can refer to them.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

/**
 * 视频描述
 */
@Table(name = "VideoDescribeInfo", version = PluginConstant.DB_COMMON_DESCRIBE_VERSION)
public class VideoDescribeInfo
{
    public static final String KEY_FINE_NAME = "fileName";
    public static final String KEY_DESCRIBE = "describe";
    public static final String KEY_EXTRAINFO = "extraInfo";
    public static final String KEY_THUMBNAILURL = "thumbnailUrl";

    @Id(strategy = 3)
    public long id;

    @Column(name = KEY_FINE_NAME)
    public String FINE_NAME;

    @Column(name = KEY_DESCRIBE)
    public String DESCRIBE;

    @Column(name = KEY_EXTRAINFO)
    public String EXTRAINFO;
    
    @Column(name = KEY_THUMBNAILURL)
    public String THUMBNAILURL;

    /**
     * Wraps each string field in quotes, so null prints as 'null' and an empty value as ''.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("VideoDescribeInfo{");
        builder.append("id=").append(id);
        builder.append(", FINE_NAME='").append(FINE_NAME).append('\'');
        builder.append(", DESCRIBE='").append(DESCRIBE).append('\'');
        builder.append(", EXTRAINFO='").append(EXTRAINFO).append('\'');
        builder.append(", THUMBNAILURL='").append(THUMBNAILURL).append('\'');
        builder.append('}');
        return builder.toString();
    }
}
