/*
 * Builds one small gallery cell for a magazine page inside an HtmlGalleryPager. It shows the image
 * with a top-crop transformation, or a placeholder when "noImage" is set. It also shows an
 * optional video, audio or 360 action button and a caption chosen from the page's section, month
 * and credits and the image title. Taps on the image or on the 360 button are passed back to the
 * pager with the cell's position.
 */
package com.dorlador.gq.india.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.models.MagazineImages;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.TopCropTransformation;
import com.dorlador.gq.india.widgets.pager.HtmlGalleryPager;
import com.squareup.picasso.Picasso;
import com.ixtania.base.utils.Utils;

public class MagazineGalleryFragment extends GalleryFragment {
	public ImageView image;

	int position;

	Page pageObject;
	MagazineImages imageObject;
	ViewGroup container;

	/**
	 * Returns without change for a null or blank key. All three calls share the one imageBtn view,
	 * so each later non-empty key replaces the tag, icon and listener. With video, audio and 360
	 * all set, only the 360 button remains.
	 */
	void checkButton(final String key, int iconId, String tag) {
		if (key == null || key.trim().equals(""))
			return;
		final ImageView imageAction = (ImageView) rootView
				.findViewById(R.id.imageBtn);

		imageAction.setTag(tag);
		imageAction.setVisibility(View.VISIBLE);
		imageAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The action is chosen by the tag stored on the button by the last checkButton
				// call that got past the blank check.
				if (v.getTag() == "video") {
					playVideo(key);
				} else if (v.getTag() == "audio") {
					playStopAudio(pageObject.getFolderPath() + "/"
							+ imageObject.getAudioUrl(), imageAction);
				} else if (v.getTag() == "360") {
					((HtmlGalleryPager) container)
							.click(getActivity(), position, true);
				}
			}
		});
		imageAction.setImageResource(iconId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}
		// Kept in a field so that the 360 button's listener, built in checkButton, can reach the
		// pager.
		this.container = container;
		rootView = inflater.inflate(R.layout.fragment_magazine_gallery,
				container, false);
		image = (ImageView) rootView.findViewById(R.id.image);

		// Height passed to TopCropTransformation: 310 by default, 362 for "#template4".
		int imageHeight = 310;
		
		position = getArguments().getInt("position");
		
		Boolean noImage = getArguments().getBoolean("noImage");
		
		RelativeLayout caption = (RelativeLayout) rootView.findViewById(R.id.caption);
		
		TextView title = (TextView) rootView.findViewById(R.id.title);
		TextView section = (TextView) rootView.findViewById(R.id.section);

		// Stays null when "noImage" is true, and then strTitle stays empty.
		imageObject = null;

		pageObject = (Page) getArguments().getSerializable("pageObject");

		String SectionName = Utils.removeHtml(pageObject.getSectionName());
		String Credits = Utils.removeHtml(pageObject.getCredits());
		String month = Utils.removeHtml(pageObject.getMonth());
		String template = Utils.removeHtml(pageObject.getTemplate());
		
		/* Adding Dynamic Font For Magazine Section */
		title.setTypeface(((ReaderActivity) getActivity()).myApp.fontManager.fontGQBatonLightItalic);
		section.setTypeface(((ReaderActivity) getActivity()).myApp.fontManager.fontGQBatonLigth);		
		

		if (template.equals("#template4")) {
			imageHeight = 362;
		}

		String strTitle = "";
	
		if (!noImage) {
			imageObject = (MagazineImages) getArguments().getSerializable(
					"imgObject");

			strTitle = Utils.removeHtml(imageObject.getTitle());
			
			//check if images contains video, audio or 360 button
			String videoUrl = imageObject.getVideoUrl();
			String audioUrl = imageObject.getAudioUrl();
			String url360 = imageObject.getUrl360();

			checkButton(videoUrl, R.drawable.icn_video_red_white, "video");
			checkButton(audioUrl, R.drawable.icn_sound_red_white, "audio");
			checkButton(url360, R.drawable.icn_360_red_white, "360");

		}
						
		Boolean visCaption  = false;
		
		// The section caption appears only on the first cell when the page has a section name. The
		// title is overwritten in order, first by the month and then by the credits. For example,
		// section "Style" with month "May" shows "May", and adding credits "X" shows "X".
		if (!SectionName.equals("") && position == 0) {
			section.setText(SectionName);
			if(!caption.equals("")){
				title.setText(month);	
			}
			
			if(!month.equals("")){
				title.setText(month);
			}
			
			visCaption = true;
			
			if (!Credits.equals("") && position == 0) {
				title.setText(Credits);
			}
			
			if (!Credits.equals("")) {
				title.setText(Credits);
			}
						
			
			// With neither credits nor month, the section label is centred and the title line is
			// removed.
			if(Credits.equals("") && month.equals("")){
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) section.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				section.setLayoutParams(layoutParams);
				
				title.setVisibility(View.GONE);

				
			}
			
			
			
		} else
			section.setVisibility(View.GONE);
		

		// The first cell with no section name and no credits falls back to the image's own title.
		if( position == 0 && Credits.equals("") && section.getVisibility() == View.GONE && !strTitle.equals("") && SectionName.equals("")){
			visCaption = true;
			title.setText(strTitle);
		}
		
		
		// Cells after the first show the image title whenever it is non-empty.
		if (position != 0 && !strTitle.equals("")){
			visCaption = true;
			title.setText(strTitle);
		}
		
		// The caption is hidden unless one of the branches above set a text.
		if(visCaption == false){
			caption.setVisibility(View.GONE);
		}
		
		
		
		
		if (!noImage) {
			TopCropTransformation transformation = new TopCropTransformation(
					getActivity(), imageHeight);
			String file = "file:///" + pageObject.getFolderPath()
					+ imageObject.getImage();
			Picasso.with(getActivity()).load(file).transform(transformation)
					.into(image);
		} else{
			image.setImageResource(R.drawable.cell_post);
		}

		// Hands the tap to the pager with false, where the 360 button passes true.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HtmlGalleryPager) container).click(getActivity(), position,
						false);
			}
		});

		return rootView;
	}

}
