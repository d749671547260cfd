/*
 * Holds one lazily created, unsynchronized instance of this BaseDao subclass, built from the
 * application Context of whichever caller arrives first.
 */
package com.telrolin.htsg.friend.dao;

import android.content.Context;

import com.telrolin.htsg.common.dao.BaseDao;

public class FrindManagerDao  extends BaseDao{
	
	private static FrindManagerDao dao;
	
	private FrindManagerDao(Context context){
		super(context);
	}
	public static FrindManagerDao getInstance(Context context){
		if (dao==null) {
			dao = new FrindManagerDao(context.getApplicationContext());
		}
		return dao;
	}

}
