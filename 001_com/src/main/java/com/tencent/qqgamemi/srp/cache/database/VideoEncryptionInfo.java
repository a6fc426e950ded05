/*
 * Maps a row of the VideoEncryptionInfo table, schema version 1, which holds one MD5 string beside
 * the id; KEY_MD5 gives that column's name.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

@Table(name = "VideoEncryptionInfo", version = 1)
public class VideoEncryptionInfo {
	@Id(strategy = 3)
	public long id;
	
	public static final String KEY_MD5 = "MD5";
	@Column(name = KEY_MD5)
	public String MD5;
}
