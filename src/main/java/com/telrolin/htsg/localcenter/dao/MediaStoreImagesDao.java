package com.telrolin.htsg.localcenter.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrolin.htsg.common.dao.BaseDao;

public class MediaStoreImagesDao extends BaseDao {
	/**
	 * The singleton keeps the application context of the context from the first getInstance call; later contexts are ignored.
	 */
	private static MediaStoreImagesDao dao = null;
	
	private MediaStoreImagesDao(Context context){
		super(context);
	}
   	
	
	/**
	 * 
	 * 获取调用Dao的唯一实例
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static MediaStoreImagesDao getInstance(Context context){
		if(null == dao){
			dao = new MediaStoreImagesDao(context.getApplicationContext());
		}
		return dao;
	}
	
	public static Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * 查询手机图片库BUCKET列表信息<br/>
	 * select _id,bucket_display_name,bucket_id,_data,count(*) as count from images where 1=1 group by bucket_id
	 * @return
	 */
	public Cursor queryAllBucket(){
		String projection[] = { 
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.BUCKET_ID,MediaStore.Images.Media.DATA,"count(*) as count"};
		// This string closes the provider's WHERE parenthesis and inserts GROUP BY bucket_id. The
		// query therefore returns one row per bucket with its image count(*), and _id and _data
		// come from one image in that bucket.
		String where = "1=1 ) group by (bucket_id";
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		
		Cursor c = MediaStore.Images.Media.query(this.getContentResolver() , imagesUri, projection,where, sortOrder);
		return c;
	}
	
	/**
	 * 通过BUCKET_ID查询图库照片信息<br/>
	 * select _id,_data,datetaken from images where bucket_id=BUCKET_ID;
	 * @return
	 */
	public Cursor queryMediaImagesByBucketId(Integer uid){
		String projection[] = { 
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_TAKEN};
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
		// uid is concatenated into the SQL. A null uid yields "bucket_id=null", which matches no
		// row.
		String where =  MediaStore.Images.Media.BUCKET_ID + "=" + uid;
		Cursor c = MediaStore.Images.Media.query(this.getContentResolver() , imagesUri, projection,where, sortOrder);
		return c;
	}
}
