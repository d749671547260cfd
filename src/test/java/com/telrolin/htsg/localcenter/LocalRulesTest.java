/*
 * Checks what the editor, the album and the local center do when the user slips: finishing an
 * empty editor, backing out of the album after picking a photo, and opening online tabs without an
 * account. Each test builds its screen directly with Robolectric and checks the toast, the
 * finishing state, the result or the database. tapDialog presses a button in the confirmation
 * fragment that the album shows.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.service.ZTWorldService;

/** The rules the editor and the album keep when the user slips. */
public class LocalRulesTest extends LocalTest {

	@Test
	public void editorWithoutPicturesRefusesToFinishAndLeavesWithoutSaving() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditableZoomTourActivity.class)
				.putExtra("optType", 2).putExtra("worldId", 0);
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup().get();
		idle(300);
		// An editor with no pictures refuses to finish: it shows a toast and stays open.
		editor.findViewById(R.id.btn_finish).performClick();
		assertEquals("请先编辑", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		// nothing to keep: back leaves at once, nothing is saved
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		// Leaving the empty editor sets optResult 4 in the result intent.
		assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("optResult", 0));
		// World id 1, the id a first saved world gets in the editor test, must not exist.
		assertNull(ZTWorldService.getInstance(editor).getZTWorldWithoutEmptyTipById(1));
	}

	@Test
	public void albumAsksBeforeDroppingAPickedPhoto() throws Exception {
		// Registers a provider under the "media" authority, so the insert below and the album's
		// own query both reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		String path = picture("IMG_30.jpg", Color.RED);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		// The bucket id and name make the photo show up in a folder named Camera.
		values.put(MediaStore.Images.Media.BUCKET_ID, 7);
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		idle(500);
		// Opens the first folder, then picks its first photo.
		AlbumCameraTest.click((ListView) album.findViewById(R.id.bucket_listview), 0);
		AlbumCameraTest.click((GridView) album.findViewById(R.id.image_gridview), 0);

		// back leaves the folder, a second back asks; "否" stays, "是" leaves without a result
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(300);
		tapDialog(album, "否");
		assertFalse(album.isFinishing());
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(300);
		tapDialog(album, "是");
		assertTrue(album.isFinishing());
		// Leaving through "是" finishes with RESULT_CANCELED, so no picked photo is passed on.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
	}

	/**
	 * Expects the dialog fragment tagged "zt_dialog" to be showing; a missing fragment throws
	 * before any click.
	 */
	static void tapDialog(AlbumActivity album, String text) throws InterruptedException {
		DialogFragment dialog = (DialogFragment) album.getSupportFragmentManager().findFragmentByTag("zt_dialog");
		findButton((ViewGroup) dialog.getDialog().getWindow().getDecorView(), text).performClick();
		idle(300);
	}

	@Test
	public void guestSeesOnlyDraftsAndTheOnlineTabsAskForLogin() throws Exception {
		// No login happens in this test, so the user is a guest and only the local draft can be
		// listed.
		DraftsTest.saveDraft(picture("IMG_31.jpg", Color.YELLOW));
		com.telrolin.htsg.navigation.NavigationActivity nav = Robolectric.buildActivity(com.telrolin.htsg.navigation.NavigationActivity.class).setup().get();
		idle(300);
		nav.showMenu();
		idle(300);
		nav.findViewById(R.id.textview_menu_localcenter).performClick();
		idle(800);
		IndexFragment center = (IndexFragment) nav.getmContentFrag();
		ListView list = (ListView) field(center, IndexFragment.class, "actualListView");
		// The draft row's delete icon shows that the list is showing drafts.
		assertTrue(list.findViewById(R.id.imageview_delecte) != null);

		// Tapping an online tab as a guest starts the login screen instead of loading a list.
		center.getView().findViewById(R.id.linearlayout_zt).performClick();
		Intent next = PublishTest.started(nav);
		assertEquals(com.telrolin.htsg.profile.LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
