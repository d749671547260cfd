/*
 * Uses 1024-based thresholds with one decimal, so 1536 gives "1.5 KB" and 512 gives "512.0 B".
 * Zero is special-cased because the "#.0" pattern would render it as ".0". A null argument throws
 * on unboxing.
 */
package com.telrolin.htsg.common.util;

import java.text.DecimalFormat;

/**格式化文件大小，转成B，KB，MB，GB*/
public class FileUtil {
	   public static String countByteSize(Long fileS){
	        DecimalFormat df=new DecimalFormat("#.0");
	        String fileSizeString;
	        if (fileS==0)
	             fileSizeString="0.0 B";
	        else if (fileS<1024)
	             fileSizeString=df.format((double) fileS) + " B";
	        else if (fileS<1048576)
	             fileSizeString=df.format((double) fileS/1024) + " KB";
	        else if (fileS<1073741824)
	             fileSizeString=df.format((double) fileS/1048576) + " MB";
	        else
	             fileSizeString=df.format((double) fileS/1073741824) + " GB";
	        return fileSizeString;
	   }
}
