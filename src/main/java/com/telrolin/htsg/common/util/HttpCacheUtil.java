/*
 * Caches one serialized object per user and operation type in a private app file whose name is
 * built from both, and judges freshness by the file's modification time. saveObject writes or
 * overwrites the file, and readObject returns the object or null. isCacheDataFailure reports
 * whether the file is missing or older than CACHE_TIME.
 */
package com.telrolin.htsg.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HttpCacheUtil {
	// 缓存有效时间（毫秒）
	private final static int CACHE_TIME =1471228928;
	
	private static final String TAG = "HttpCacheUtil";

	/**
	 * 判断缓存数据是否已失效
	 * 
	 * @param userid
	 * @param context
	 * @param optType
	 * @return
	 */
   public static boolean isCacheDataFailure(Integer userid,Context context,String optType) {
		boolean failure = false;
		File data = context.getFileStreamPath(getKeyByUserId(userid, optType));
		// A missing file counts as failed just like a stale one, so callers can treat true as a
		// reason to reload.
		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified() > CACHE_TIME))
			failure = true;
		else if (!data.exists())
			failure = true;
		return failure;
	}

   /**
    * 缓存序列化对象
    * @param userid
    * @param context
    * @param ser
    * @param optType
    * @return
    */
	public static boolean saveObject(Integer userid,Context context, Serializable ser,String optType) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean isSuccess = false;
		try {
			// MODE_PRIVATE replaces any earlier file for the same key, so only the latest object
			// is kept.
			fos = context.openFileOutput(getKeyByUserId(userid, optType),Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				oos.close();
			} catch (Exception e) {
			}
			
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	
	 /**
     * 判断缓存是否存在
     * @param userid
     * @param context
     * @param optType
     * @return
     */
    private static boolean isExistDataCache(Integer userid,Context context,String optType) {
            boolean exist = false;
            File data = context.getFileStreamPath(getKeyByUserId(userid, optType));
            if(data.exists())
                    exist = true;
            return exist;
    }
    
	/**
     * 读取对象
     * 
     * @param userid
     * @param context
     * @param optType
     * @return
     */
    public static Serializable readObject(Integer userid,Context context,String optType) {
    	
    	 // Checking first lets a missing cache return null without opening a stream. A file that
    	 // disappears between the check and the open is caught by the FileNotFoundException
    	 // handler and also yields null.
    	 if(!isExistDataCache(userid, context, optType))
                 return null;
    	 
    	 FileInputStream fis = null;
         ObjectInputStream ois = null;
    	
    	Serializable obj = null;
        try {
                fis = context.openFileInput(getKeyByUserId(userid, optType));
                ois = new ObjectInputStream(fis);
                obj = (Serializable)ois.readObject();
        } catch(FileNotFoundException e){
        } catch(Exception e) {
                e.printStackTrace();
                //反序列化失败 - 删除缓存文件
                if(e instanceof InvalidClassException){
                    File data = context.getFileStreamPath(getKeyByUserId(userid, optType)); 
                    data.delete();
                }
        } finally {
                try {
                        ois.close();
                } catch (Exception e) {}
                try {
                        fis.close();
                } catch (Exception e) {}
        }
        return obj;
    }
    
    /**
     * 根据用户id，构造缓存key
     * @param userid
     * @param optType
     * @return
     */
    private static String getKeyByUserId (Integer userid,String optType) {
    	String key = null;
    	// A null userid produces the key "null_" followed by optType. User 42 with type "feed"
    	// maps to the file 42_feed.
    	key = userid+"_"+optType;
    	return key;
    }
}
