/*
 * Database entity that stores one report content string per row, keyed by a generated id.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

@Table(name = "ReportData", version = 1)
public class ReportData {
	
	/**内容**/
	public static final String CONTENT = "content";
	
    /** sql里面主键id **/
    @Id(strategy = 3)
    public long id;    
    
    @Column(name = CONTENT)
    public String content;    
}
