/*
 * A FeaturedPostCell variant with its own academy_post layout. Left and right arrows page the
 * image loader, and only the title is shown per page. The base constructor calls getView through
 * initUi, so this override's layout is the one inflated. Because it never assigns category,
 * indexDescription or pagerIndicator, fillText and fillPageIndicator are replaced with versions
 * that leave those views alone.
 */
package com.dorlador.gq.india.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.NewsAdapter;

@SuppressLint("DefaultLocale")
public class AcademyPost extends FeaturedPostCell {

    @Override
    public int getType() {
        // Passed to the image loader by the base setData, so pages use this cell style.
        return NewsAdapter.TYPE_CELL_STYLE_ACADEMIE_POST;
    }


    @Override
    void fillText(int position) {
        // Sets only the title, "" for none; positions at or past numberOfPages are ignored.
        if (position < numberOfPages)
            title.setText(array.get(position).getTitle() != null ? array.get(position).getTitle().toUpperCase() : "");
    }

    /**
     * Left empty because this layout's getView never assigns pagerIndicator.
     */
    @Override
    public void fillPageIndicator() {

    }

    public AcademyPost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base constructor, after context is set; inflates into this cell and wires each
     * arrow to move the loader one page.
     */
    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.academy_post, this);
        ImageView leftArrow = (ImageView) view.findViewById(R.id.leftArrow);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.rightArrow);
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgScrollLoader.openPreviosPage();
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgScrollLoader.openNextPage();
            }
        });
        return view;
    }

}
