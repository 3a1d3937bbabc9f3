/*
 * Lets page fragments refresh when the application's shared observable model reports a change for
 * their page id. Subclasses call addObserver, and onDestroyView unregisters the fragment.
 */
package com.dorlador.gq.india.fragment;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.models.Page;

import java.util.Observable;
import java.util.Observer;

public class PageFragment extends BaseFragment implements Observer {
	
	public ProgressBar progressLoadImage;
	public TextView downloadingText;
	public Page page;

	public void addObserver() {
		((MyApp) getActivity().getApplication()).observerablModel.addObserver(this);
	}

	@Override
	public void onDestroyView() {
		((MyApp) getActivity().getApplication()).observerablModel.deleteObserver(this);
		super.onDestroyView();
	}

	public void fillData() {
	}

	@Override
	public void update(Observable observable, Object data) {

		// Expects data to be an Object[] whose first element is an Integer page id. Notifications
		// for other pages are ignored.
		int position = (Integer) ((Object[]) data)[0];
		if (position == page.getId()) {
			fillData();
		}
	}
}
