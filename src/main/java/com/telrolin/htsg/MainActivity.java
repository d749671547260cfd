/*
 * Start-up screen that opens the local SQLite database, brings its schema up to date from SQL
 * scripts in the app's assets, and then moves on to the next screen. init builds ZTSQLOpenHelper
 * and asks for a writable database; the helper's onCreate or onUpgrade hands the script work to a
 * worker thread, while onOpen goes straight to afterCheck when no such work was started.
 * afterCheck closes the database and starts JUMPTask, which reads the first_login attribute and
 * posts COMMON_SUCCESS. DBHandler receives the progress and result messages on the thread that
 * created it and finally calls jump.
 */
package com.telrolin.htsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.support.WelcomePageIntroductionActivity;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.igexin.slavesdk.MessageManager;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity {
	private ProgressBar progressBar;
	private ZTSQLOpenHelper sqlOpenHelper;
	private DBHandler handler;
	/**
	 * Set by JUMPTask from the first_login system attribute before COMMON_SUCCESS is posted, and
	 * read by jump, so jump must only run after that message.
	 */
	private Integer firstLogin;
	private MaintainService maintainService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_main);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		handler = new DBHandler(this);
		// The database file name and schema version come from here; the same version resource is
		// what the create task stamps after its script.
		init("zhitu.db",
				getResources().getInteger(R.integer.db_current_version),
				progressBar);
		MessageManager.getInstance().initialize(this.getApplicationContext());
		ShareSDK.initSDK(this,ShareConstants.enableStatistics);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Without external storage the database is never opened, so no task starts and the screen
	 * stays until the dialog's button finishes the activity.
	 */
	public void init(String dbName, int version, ProgressBar progressBar) {
		maintainService = MaintainService
				.getInstance(getApplicationContext());
		ShareSDK.initSDK(getApplicationContext(),ShareConstants.enableStatistics);
		if (checkSdCardExist()) {
			sqlOpenHelper = new ZTSQLOpenHelper(this, dbName, null, version);
			// getWritableDatabase is what triggers the helper's onCreate, onUpgrade and onOpen
			// callbacks; the returned handle is not kept because each later path closes the
			// database itself, through afterCheck or a task's failure branch.
			sqlOpenHelper.getWritableDatabase();
		} else {
			alertSdCardNotExit();
		}
	}

	public boolean checkSdCardExist() {
		// Storage counts as present when the album helper reports a non-null external storage
		// directory.
		return AlbumHelper.getExternalStorageDirectory() != null;
	}

	public void jump() {

		Intent intent = new Intent();

		// A first_login value of 1 leads to the navigation screen; any other value leads to the
		// welcome introduction.
		if (firstLogin == 1) {
			intent.setClass(this, NavigationActivity.class);
		} else {
			intent.setClass(this, WelcomePageIntroductionActivity.class);
		}

		startActivity(intent);

		// The start-up activity is finished so back does not return to it, and the slide animation
		// replaces the default transition for this switch.
		this.finish();

		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public void alertSdCardNotExit() {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);

		buider.setTitle(getString(R.string.tip));

		buider.setMessage(getString(R.string.main_no_sdcard_tip));

		buider.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();

					}
				});

		buider.create().show();
	}

	/**
	 * Called either from the helper's onOpen when no script ran, or from a worker thread after the
	 * scripts committed; in both cases the database is closed before JUMPTask reads attributes
	 * through MaintainService.
	 */
	public void afterCheck(SQLiteDatabase sqliteDB) {
		sqliteDB.close();
		new JUMPTask(this).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		// Back is consumed while start-up runs, so the user cannot leave while the database is
		// being prepared.
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Codes 1 to 3 report database script progress and sit below every BaseHandler code, so
	 * COMMON_SUCCESS can share the same switch without a clash.
	 */
	static class DBHandler extends BaseHandler {
		public static final int INIT_DATABASE = 1;
		public static final int UPDATE_SUCCESS = 2;
		public static final int UPDATE_FAILED = 3;
		private WeakReference<MainActivity> weakReference;
		private MainActivity activity;

		public DBHandler(Context context) {
			super(context);
			weakReference = new WeakReference<MainActivity>(
					(MainActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are sent from worker threads but handled here on the handler's looper,
			// which is why the progress bar and toast are touched only in this method.
			switch (msg.what) {
			case INIT_DATABASE:
				activity.progressBar.setVisibility(View.VISIBLE);
				break;
			case UPDATE_SUCCESS:
				activity.progressBar.setVisibility(View.GONE);
				break;
			case UPDATE_FAILED:
				activity.progressBar.setVisibility(View.GONE);
				Toast.makeText(activity.getApplicationContext(),
						R.string.main_database_init_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case COMMON_SUCCESS:
				activity.jump();
				break;

			}
		}
	}

	/**
	 * Runs the full creation script for a new database off the main thread, on the handle the
	 * helper passed to onCreate.
	 */
	static class CreateDatabaseAsyncTask extends Thread {
		private WeakReference<MainActivity> weakReference;
		private MainActivity activity;
		private SQLiteDatabase sqliteDB;

		public CreateDatabaseAsyncTask(Context context, SQLiteDatabase sqliteDB) {
			weakReference = new WeakReference<MainActivity>(
					(MainActivity) context);
			activity = weakReference.get();
			this.sqliteDB = sqliteDB;
		}

		@Override
		public void run() {
			super.run();
			activity.handler.sendEmptyMessage(DBHandler.INIT_DATABASE);
			Integer currentVersion = activity.getResources().getInteger(
					R.integer.db_current_version);
			String currentVersionFile = activity.getResources().getString(
					R.string.db_current_file);
			try {
				// The helper has already stamped the new version: version 0 goes back first, and the
				// script and the stamp share one transaction, so a failed or cut-off run is redone.
				sqliteDB.setVersion(0);
				sqliteDB.beginTransaction();
				DBUtil.executeAssetsSQLFile(activity, sqliteDB, "zhitu.db",
						currentVersionFile);
				sqliteDB.setVersion(currentVersion);
				sqliteDB.setTransactionSuccessful();
				sqliteDB.endTransaction();
				// afterCheck runs before UPDATE_SUCCESS is sent, so JUMPTask has already started
				// when the progress bar is hidden.
				activity.afterCheck(sqliteDB);
				activity.handler.sendEmptyMessage(DBHandler.UPDATE_SUCCESS);
			} catch (ZTException e) {
				e.printStackTrace();
				// The transaction ends without being marked successful, so the script's changes
				// and the version stamp inside it are rolled back.
				sqliteDB.endTransaction();
				sqliteDB.close();
				activity.handler.sendEmptyMessage(DBHandler.UPDATE_FAILED);
			}
		}
	}

	/**
	 * Applies one upgrade script per version step between oldVersion and newVersion, taken in
	 * order from the db_update_files array.
	 */
	static class UpdateDatabaseAsyncTask extends Thread {
		private WeakReference<MainActivity> weakReference;
		private MainActivity activity;
		private SQLiteDatabase db;
		private int oldVersion;
		private int newVersion;

		public UpdateDatabaseAsyncTask(Context context, SQLiteDatabase db,
				int oldVersion, int newVersion) {
			weakReference = new WeakReference<MainActivity>(
					(MainActivity) context);
			activity = weakReference.get();
			this.db = db;
			this.oldVersion = oldVersion;
			this.newVersion = newVersion;
		}

		@Override
		public void run() {
			super.run();
			activity.handler.sendEmptyMessage(DBHandler.INIT_DATABASE);
			String[] dbUpdateFiles = activity.getResources().getStringArray(
					R.array.db_update_files);
			try {
				// The helper stamps newVersion itself once onUpgrade returns, so the old version is
				// put back first, and the scripts and the stamp share one transaction: a failed or
				// cut-off upgrade runs again on the next start.
				db.setVersion(oldVersion);
				db.beginTransaction();
				// Index i holds the script that moves version i+1 to i+2; for example oldVersion 2
				// and newVersion 4 run entries 1 and 2, in that order.
				for (int i = oldVersion - 1; i < newVersion - 1; i++) {
					DBUtil.executeAssetsSQLFile(activity, db, "zhitu.db",
							dbUpdateFiles[i]);
				}
				db.setVersion(newVersion);
				db.setTransactionSuccessful();
				db.endTransaction();
				activity.afterCheck(db);
				activity.handler.sendEmptyMessage(DBHandler.UPDATE_SUCCESS);
			} catch (ZTException e) {
				db.endTransaction();
				db.close();
				activity.handler.sendEmptyMessage(DBHandler.UPDATE_FAILED);
			}
		}

	}

	/**
	 * Reads the first-login attribute off the main thread and then signals DBHandler to move on.
	 */
	static class JUMPTask extends Thread {
		private WeakReference<MainActivity> weakReference;
		private MainActivity activity;

		public JUMPTask(Context context) {
			weakReference = new WeakReference<MainActivity>(
					(MainActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			// The returned value decides both the delay below and the target screen chosen in
			// jump.
			activity.firstLogin = activity.maintainService
					.getAndUpdateSysAttrByName(
							"first_login",
							0,
							1);

			// With a value of 1 the splash stays for two seconds before moving on; other values
			// move on at once.
			if (activity.firstLogin == 1) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// COMMON_SUCCESS is the only message that makes DBHandler call jump.
			activity.handler.sendEmptyMessage(BaseHandler.COMMON_SUCCESS);
		}

	}

	/**
	 * SQLiteOpenHelper calls onCreate or onUpgrade inside its own transaction and then onOpen; the
	 * script work is handed to worker threads so these callbacks return at once.
	 */
	static class ZTSQLOpenHelper extends SQLiteOpenHelper {
		private WeakReference<MainActivity> weakReference;
		private MainActivity activity;
		/**
		 * Marks that a create or upgrade task owns the rest of start-up, so onOpen must not also
		 * call afterCheck and start a second JUMPTask.
		 */
		private boolean isUpdate;

		public ZTSQLOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			weakReference = new WeakReference<MainActivity>(
					(MainActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			isUpdate = true;
			new CreateDatabaseAsyncTask(activity, db).start();
		}

		/**
		 * 这里可能需要遍历多次，在每个任务里面完成数据库版本号的修改
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			isUpdate = true;
			if (newVersion > oldVersion) {
				new UpdateDatabaseAsyncTask(activity, db, oldVersion,
						newVersion).start();
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// When the database already had the current version neither callback ran, and this is
			// the only place start-up continues.
			if (!isUpdate) {
				activity.afterCheck(db);
			}
		}

	}
}
