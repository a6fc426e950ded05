/*
 * Maps one row of the VideoDescribeInfo table, schema version 2, to a file name, a description, an
 * extra description and a thumbnail URL. The KEY_ constants hold the column names so queries can
 * share them, and toString prints the id and all four text fields.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

@Table(name = "VideoDescribeInfo", version = 2)
public class VideoDescribeInfo {
	public static final String KEY_FINE_NAME = "fileName";
	public static final String KEY_DESCRIBE = "describe";
	public static final String KEY_EXTRAINFO = "extraInfo";
	public static final String KEY_THUMBNAILURL = "thumbnailUrl";

	@Id(strategy = 3)
	public long id;

	/**
	 * The field is named FINE_NAME, but its column is fileName.
	 */
	@Column(name = KEY_FINE_NAME)
	public String FINE_NAME;

	@Column(name = KEY_DESCRIBE)
	public String DESCRIBE;

	@Column(name = KEY_EXTRAINFO)
	public String EXTRAINFO;// 扩展描述信息

	@Column(name = KEY_THUMBNAILURL)
	public String THUMBNAILURL;

	@Override
	public String toString() {
		return "VideoDescribeInfo{" +
				"id=" + id +
				", FINE_NAME='" + FINE_NAME + '\'' +
				", DESCRIBE='" + DESCRIBE + '\'' +
				", EXTRAINFO='" + EXTRAINFO + '\'' +
				", THUMBNAILURL='" + THUMBNAILURL + '\'' +
				'}';
	}
}
