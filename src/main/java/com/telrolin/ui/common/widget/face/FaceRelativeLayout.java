package com.telrolin.ui.common.widget.face;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.EditableZoomTourActivity;
import com.telrolin.ui.localcenter.zoomtour.ZoomLayout;

/**
 * An input area with an emoji panel for an EditText: edittext_comment inside it, or the one given
 * with setCustomEdit. A toggle swaps the keyboard and the panel; a tap on an emoji puts its code,
 * drawn as the picture, at the cursor; a tap on the EditText closes the panel.
 */
public class FaceRelativeLayout extends RelativeLayout {

	private EditText edit;
	private GridView faceView;
	/** set in the zoom tour editor, whose layout takes a closing keyboard for "done" */
	private ZoomLayout zoomLayout;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds, along the bottom over the layout's own children, the toggle (at the right) and under
	 * it the panel.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final ArrayList<String> codes = new ArrayList<String>(
				FaceConversionUtil.getInstace().getFaces(getContext()).keySet());
		faceView = new GridView(getContext());
		faceView.setNumColumns(7);
		faceView.setBackgroundColor(Color.WHITE);
		faceView.setVisibility(View.GONE);
		faceView.setAdapter(new ArrayAdapter<String>(getContext(), 0, codes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setImageResource(FaceConversionUtil.getInstace().getFaces(getContext()).get(codes.get(position)));
				return image;
			}
		});
		faceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int at = Math.max(edit.getSelectionStart(), 0);
				edit.getText().insert(at, FaceConversionUtil.getInstace().getExpressionString(getContext(),
						codes.get(position), (int) edit.getTextSize() + 10));
			}
		});
		ImageView toggle = new ImageView(getContext());
		toggle.setImageResource(R.drawable.zhitu_common_btn_face);
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceView.getVisibility() == View.VISIBLE) {
					setFaceViewVisible(false);
					showKeyBoard();
				} else {
					setFaceViewVisible(true);
					hideKeyBoard();
				}
			}
		});
		LinearLayout bottom = new LinearLayout(getContext());
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setGravity(Gravity.RIGHT);
		bottom.addView(toggle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bottom.addView(faceView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, bottomParams);
		EditText comment = (EditText) findViewById(R.id.edittext_comment);
		if (comment != null) {
			setCustomEdit(comment);
			initCustomViewListener();
		}
	}

	/** A wrap_content height fits the children: offered the parent's room, the bottom rule would take all of it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, getLayoutParams().height == LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : heightMeasureSpec);
	}

	private void setFaceViewVisible(boolean visible) {
		faceView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (zoomLayout != null) {
			// the keyboard goes down for the panel, not to end the editing
			zoomLayout.enableImmListener(!visible);
		}
	}

	public void setCustomEdit(EditText edit) {
		this.edit = edit;
	}

	/** A tap on the EditText brings its keyboard back in place of the panel. */
	public void initCustomViewListener() {
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFaceView();
			}
		});
	}

	/** @return true when the panel was open and is now closed */
	public boolean hideFaceView() {
		if (faceView.getVisibility() != View.VISIBLE) {
			return false;
		}
		setFaceViewVisible(false);
		return true;
	}

	public boolean hideCustomFaceView() {
		return hideFaceView();
	}

	public void showKeyBoard() {
		edit.requestFocus();
		inputMethodManager().showSoftInput(edit, 0);
	}

	public void hideKeyBoard() {
		inputMethodManager().hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void initZoomActivityListener(EditableZoomTourActivity activity) {
		zoomLayout = activity.getZoomLayout();
	}

	/**
	 * Closes the panel; the editor then counts the keyboard as down, so its next step closes the
	 * editing directly.
	 */
	public void hideFaceViewForZoomActivity(EditableZoomTourActivity activity) {
		if (hideFaceView()) {
			activity.getZoomLayout().setImmActive(false);
		}
	}
}
