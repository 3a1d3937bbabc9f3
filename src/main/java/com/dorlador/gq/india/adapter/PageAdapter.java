/*
 * Serves a FragmentStatePagerAdapter with one PdfFragment per Page. The fragments are created on
 * demand through getItem. Each fragment receives its Page, serialized under "page", and the shared
 * page size under "pageSize" in its arguments bundle.
 */
package com.dorlador.gq.india.adapter;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorlador.gq.india.fragment.PdfFragment;
import com.dorlador.gq.india.models.Page;

import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {
    List<Page> pages;
    PointF pageSize;

    public PageAdapter(FragmentManager fm, List<Page> pages, PointF pageSize) {
        super(fm);
        this.pages = pages;
        this.pageSize = pageSize;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = new PdfFragment();

        Bundle bdl = new Bundle();
        bdl.putSerializable("page", pages.get(position));
        bdl.putParcelable("pageSize", pageSize);
        // Passed as arguments rather than as fields so the fragment can read them again when the
        // framework recreates it.
        fragment.setArguments(bdl);
        return fragment;

    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
