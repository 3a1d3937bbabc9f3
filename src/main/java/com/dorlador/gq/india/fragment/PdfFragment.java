/*
 * Shows one PDF page of the reader. A cached thumbnail is shown first, and after a one-second
 * delay the page's MuPDF core is opened in the background and handed to PdfPageView for rendering
 * at the given page size. The thumbnail is hidden once the view reports that rendering has
 * finished. fillData runs on creation and again on each observer notification for this page, and
 * it also reloads the page's small gallery. onDestroyView cancels any pending or running load and
 * releases the view.
 */
package com.dorlador.gq.india.fragment;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdf.MuPDFCore;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.PasswordIncorrectException;
import com.dorlador.gq.india.utils.PdfUtils;
import com.dorlador.gq.india.utils.ThumbnailsCache;
import com.dorlador.gq.india.widgets.PdfPageView;
import com.dorlador.gq.india.widgets.pager.HtmlGalleryPager;
import com.ixtania.base.widgets.ResizableImageView;

public class PdfFragment extends PageFragment {
    
    private ResizableImageView mImgThumbnail;

    private Handler mPdfHandler;
    private Runnable mRunnable;
    private PointF mPageSize;
    private PdfPageView mMuPdfPageView;
    private HtmlGalleryPager mGallery;
    private AsyncLoadPdfPage mAsyncLoadPdfPage;
    /**
     * Delay in milliseconds before the PDF load starts, so the thumbnail can appear first.
     */
    private int TIME_DELAY_PDF_RENDERING = 1000;

    @Override
    public void fillData() {
        // Each call posts another delayed load, and each load replaces mAsyncLoadPdfPage with a
        // new task.
        mPdfHandler.postDelayed(mRunnable, TIME_DELAY_PDF_RENDERING);
        mGallery.loadImages(page, getChildFragmentManager(), HtmlGalleryPager.SMALL_VIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf, container, false);
        // Registered before page is read from the arguments; update compares against page, so page
        // must be set before a notification can arrive.
        addObserver();

        mImgThumbnail = (ResizableImageView) rootView.findViewById(R.id.imgThumbnail);
        mMuPdfPageView = (PdfPageView) rootView.findViewById(R.id.muPdfPageView);
        mGallery = (HtmlGalleryPager) rootView.findViewById(R.id.htmlGalleryPager);
        mGallery.setParentFragment(this);

        page = (Page) getArguments().getSerializable("page");
        mPageSize = getArguments().getParcelable("pageSize");

        showThumbnail();

        mPdfHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mAsyncLoadPdfPage = new AsyncLoadPdfPage(container);
                mAsyncLoadPdfPage.execute();
            }
        };

        fillData();

        mMuPdfPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity) getActivity()).showHideTabbars();
            }
        });

        // This callback is the only place the thumbnail is hidden.
        mMuPdfPageView.setPdfRenderCallback(new PdfRenderCallback() {
            @Override
            public void finishedRendering() {
                mImgThumbnail.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels both the posted render and the task. A core that arrives after this is closed by
        // the cancelled check in doInBackground.
        if (mAsyncLoadPdfPage != null) {
            mAsyncLoadPdfPage.cancelPdfRender();
            mAsyncLoadPdfPage.cancel(true);
        }
        if (mMuPdfPageView != null) {
            mMuPdfPageView.releaseResources();
        }

        // Drops a load still waiting on the one-second delay.
        if (mPdfHandler != null) {
            mPdfHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        super.onDestroyView();
    }

    private void showThumbnail() {
        ThumbnailsCache.get().loadBitmap(getContext(), page.getThumbnailPath(), mImgThumbnail);
    }

    private class AsyncLoadPdfPage extends AsyncTask<Object, Object, Object> {
        private ViewGroup container;
        private Handler pdfHandler;
        private Runnable pdfRunnable;

        public AsyncLoadPdfPage(ViewGroup container) {
            this.container = container;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The container's current size is read on the worker thread and given to the view
            // before the core is opened.
            mMuPdfPageView.setParentSize(new Point(container.getWidth(), container.getHeight()));

            try {
                final MuPDFCore core = PdfUtils.getPdfCore(page.getPdfPath(), page.getPassword());
                // Core setup and rendering must run on the UI thread, so only the file opening
                // stays in the background.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view released its resources when the page went away; the core it
                        // no longer takes is closed here.
                        if (isCancelled()) {
                            core.onDestroy();
                            return;
                        }
                        mMuPdfPageView.setMuPDFCore(core);
                        pdfRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mMuPdfPageView.render(mPageSize);
                                
                            }
                        };

                        // The render is posted again instead of run directly, so it happens after
                        // the current UI work, including setMuPDFCore, has finished.
                        pdfHandler = new Handler();
                        pdfHandler.post(pdfRunnable);
                    }
                });
            } catch (PasswordIncorrectException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The thumbnail is moved above the now-visible page view, so it keeps covering the
            // page until finishedRendering hides it.
            mMuPdfPageView.setVisibility(View.VISIBLE);
            mImgThumbnail.bringToFront();
        }

        /**
         * Removes a render that has been posted but has not run yet; a render already started is
         * not stopped here.
         */
        public void cancelPdfRender() {
            if (pdfHandler != null) {
                pdfHandler.removeCallbacks(pdfRunnable);
            }

            pdfRunnable = null;
        }
    }

    public interface PdfRenderCallback {
        public void finishedRendering();
    }
}
