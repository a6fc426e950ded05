/*
 * Database entity that stores one MD5 string per row in the VideoEncryptionInfo table, under the
 * column named by KEY_MD5, with a generated id.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

@Table(name = "VideoEncryptionInfo", version = 1)
public class VideoEncryptionInfo {
	
	/**MD5**/
	public static final String KEY_MD5 = "MD5";

    /** sql里面主键id **/
    @Id(strategy = 3)
    public long id;
    
    @Column(name = KEY_MD5)
    public String MD5;

}
