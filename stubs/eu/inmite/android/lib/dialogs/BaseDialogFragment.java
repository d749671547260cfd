// Stand-in for BaseDialogFragment of inmite's android-styled-dialogs library: a support-v4 DialogFragment
// whose content view is what the subclass's build puts into the Builder (setView). The view keeps its own
// LayoutParams inside the frame that create() wraps it in.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	protected abstract Builder build(Builder initialBuilder);

	protected static class Builder {
		private final Context mContext;
		private View mView;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public View create() {
			FrameLayout frame = new FrameLayout(mContext);
			if (mView != null) {
				frame.addView(mView);
			}
			return frame;
		}
	}
}
