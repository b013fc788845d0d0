/*
 * Holds the database table names as string constants so that every caller refers to a table
 * through one shared name; the interface declares no methods, only these implicitly static final
 * fields.
 */
package com.zenlelio.lib;

/**
 * A value here is used wherever its constant is referenced, so editing one changes every such
 * reference at once.
 */
public interface TbName {
	public static final String QMTRM	    = "qmtrm";			//主訂單頭
	public static final String QMTRS	    = "qmtrs";			//主訂單明細
	
	public static final String QFACT	    = "qfact";   //廠商資料
	public static final String QCUST	    = "qcust";   //客戶資料

	public static final String QDETAIL		= "qdetail";			       //交易內明細
	public static final String QHEAD		= "qhead";			         //交易頭
	
	public static final String QITEMS		= "qitems";			         //商品檔	
	
	public static final String QMACC		= "qmacc";			         //會計檔(收支帳號)
	public static final String QDEPT		= "qdept";			 //部門檔
	public static final String QEMP		    = "qemp";			 //人員檔
	
	public static final String QC_SIZE		= "qc_size";			   //尺寸
	public static final String QC_COLOR		= "qc_color";			   //顏色
	public static final String QC_TYPE	    = "qc_type";		       //商品類別
	public static final String QC_COUNTRY	= "qc_country";		     //產地國別
	public static final String QC_QUALITY	= "qc_quality";		     //成分組合
	public static final String QC_WASH		= "qc_wash";			   //洗濯組合
	/**
	 * Like the other QC_ entries, this names a qc_-prefixed table, but it has no label, so only
	 * its name is fixed here.
	 */
	public static final String QC_DEFPRI	= "qc_defpri";
	
	public static final String QC_MACC		= "qc_macc";			   //壹對應(收支帳號)
	public static final String QC_PPRI		= "qc_ppri";			   //價對價
	
	public static final String QC_DEFAULT	= "qc_default";
	
	public static final String ACCOUNT		= "account";			         //帳號
}
