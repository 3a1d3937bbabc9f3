/*
 * Small working replacement for BlurDialogFragment 0.1.x (not served; 2.x has another API): a
 * framework DialogFragment with the blur settings the app sets. It does not blur; while a radius
 * above 0 is set it dims the screen behind the dialog instead.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.DialogFragment;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

	private int mBlurRadius = 8;
	private float mDownScaleFactor = 4.0f;

	public void setBlurRadius(int radius) {
		mBlurRadius = radius;
	}

	public void setDownScaleFactor(float factor) {
		mDownScaleFactor = factor;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null && mBlurRadius > 0)
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
