/*
 * Reads the device image library through MediaStoreImagesDao and turns its cursors into
 * MediaBucket and MediaImage lists. The DAO is fetched once when the singleton is built. Each
 * query method opens its own cursor, copies the rows into new objects and releases the cursor
 * before returning.
 */
package com.telrolin.htsg.localcenter.service;

import android.content.Context;
import android.database.Cursor;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.pojo.MediaBucket;
import com.telrolin.htsg.common.pojo.MediaImage;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.localcenter.dao.MediaStoreImagesDao;
import com.telrolin.ui.localcenter.album.MediaBucketComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 项目名称 : HTSG <br>
 * 描述 : 处理用户手机图库 <br> 
 */
public class MediaStoreImagesService extends BaseService {
    /**
     * Singleton holding a DAO built from the application Context of the first Context it is given.
     */
    private static MediaStoreImagesService service = null;

    private MediaStoreImagesDao mediaDao;

    private MediaStoreImagesService(Context context) {
        super(context);
        mediaDao = MediaStoreImagesDao.getInstance(context);
    }

    public static MediaStoreImagesService getInstance(Context context) {
        if (service == null) {
            service = new MediaStoreImagesService(context.getApplicationContext());
        }
        return service;
    }

    public List<MediaBucket> getAllBucket() {
        List<MediaBucket> bucketList = new ArrayList<MediaBucket>();

        Cursor cursor = mediaDao.queryAllBucket();
        try {

            // A null cursor skips the loop and yields an empty list, and rows whose column 3 path
            // is null are dropped.
            while (cursor != null && cursor.moveToNext()) {
                String bucket_name = cursor.getString(1);
                String bucket_path = cursor.getString(3);
                if (bucket_path != null) {

                    // Any bucket whose path contains DCIM is shown under the fixed label 相机
                    // instead of its own name.
                    if (bucket_path.contains("DCIM")) {
                        bucket_name = "相机";
                    } 
                    
                    MediaBucket bucket = new MediaBucket(cursor.getInt(0), bucket_name, cursor.getInt(2),
                            bucket_path, cursor.getInt(4));
                    bucketList.add(bucket);
                }
            }
            // Sorting happens after all rows are read, so the final order depends only on
            // MediaBucketComparator and not on the query's row order.
            Collections.sort(bucketList, new MediaBucketComparator());

        } finally {
            // Released in finally, so the cursor is closed even when a row read or the sort
            // throws.
            DBUtil.releaseCursor(cursor);
        }
        return bucketList;
    }

    public List<MediaImage> getMediaImagesByBucketId(Integer bucketId) {
        List<MediaImage> imageList = new ArrayList<MediaImage>();

        Cursor cursor = mediaDao.queryMediaImagesByBucketId(bucketId);
        try {
            while (cursor != null && cursor.moveToNext()) {

               String datetaken = cursor.getString(2);
               // A missing date value is replaced by a fixed string, so MediaImage never receives
               // null here.
               if ( datetaken ==null  ) { 
                   //bug  部分设备 没有datetaken 字段
                   datetaken="1369988307703";
               }
               
                MediaImage  mediaImage = new MediaImage(cursor.getInt(0),
                        cursor.getString(1), datetaken);
                imageList.add(mediaImage);
            }

        } finally {
            DBUtil.releaseCursor(cursor);
        }
        return imageList;
    }

}
