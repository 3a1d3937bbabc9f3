/*
 * Shows a dropdown of categories loaded from DataManager into a CategoryAdapter, and hands each
 * chosen position to the hosting news activity, picking the phone or tablet activity class from
 * MyApp.isPhone().
 */
package com.dorlador.gq.india.widgets.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.adapter.CategoryAdapter;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.models.Category;

import java.util.List;

public class CategoriesDropDownMenu extends TopMenu {

    public CategoryAdapter adapter;
    List <Category> categories ;

    public CategoriesDropDownMenu(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void itemClick(int position) {
        super.itemClick(position);
        // The cast must match the running activity, so the application's device flag decides which
        // NewsActivity class receives the click.
        if (((MyApp)((Activity)context).getApplication()).isPhone()) {
        	((NewsActivity) context).dropDownClick(position);
        }else{
        	((com.dorlador.gq.india.activity.tablet.NewsActivity) context).dropDownClick(position);
        }
    }

    public void setAdapter() {
        adapter = new CategoryAdapter(context);
        categories = DataManager.get().loadCategories();
        adapter.SetData(categories);
        // Only one view gets the adapter; listView wins when both exist.
        if (listView != null) {
        	listView.setAdapter(adapter);	
		}else if (gridView != null) {
			gridView.setAdapter(adapter);
		}
    }

}
