package com.dorlador.gq.india.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.artifex.mupdf.MuPDFCore;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.fragment.PdfFragment;
import com.ixtania.base.pdf.BitmapHolder;
import com.ixtania.base.widgets.PdfImageView;

/**
 * Hosts the page image rendered at minimum zoom. Outside portrait it shows the left and right
 * pages side by side, so its natural width is twice the page width.
 */
public class PdfPageView extends ViewGroup {

	public static final String								TAG	= "PdfPageView";
	private Point											mSize;   				// Size of page at minimum zoom
	private float											mSourceScale;

	private ImageView										mEntire;			// Image rendered at minimum zoom
	private ImageView										mPatch;
	private Point											mParentSize;
	private Point											mPatchViewSize;
	private Rect											mPatchArea;

	private BitmapHolder									mEntireBmh;
	private BitmapHolder									mPatchBmh;
	private AsyncTask<Void, Void, Bitmap>					mDrawEntire;
	private AsyncTask<PatchInfo, Void, PatchInfo>			mDrawPatch;

	private MuPDFCore										mCore, mLeftCore, mRightCore;
	private Context											mContext;
	private PdfFragment.PdfRenderCallback					mPdfRenderCallback;
	private int												mOrientation;

	/**
	 * Releases the resources that have been retained by this page view. It holds the view's lock,
	 * so it waits for a page being drawn in the background before recycling its bitmaps and
	 * destroying its cores.
	 */
	public synchronized void releaseResources() {
		if (mDrawEntire != null) {
			// cancel(true) stops onPostExecute from running, so a late result cannot be set on
			// mEntire after its bitmap is recycled below.
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		// onMeasure reads mSize when a spec is UNSPECIFIED, so it must not stay null after a
		// release that came before any render.
		if (mSize == null)
			mSize = mParentSize;

		if (mEntire != null) {
			Drawable drwblEntire = mEntire.getDrawable();

			if (drwblEntire instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) drwblEntire).getBitmap();

				if (bm != null)
					bm.recycle();
			}

			// The drawable still points at the recycled bitmap; it is cleared so the view never
			// draws it.
			mEntire.setImageBitmap(null);
		}

		if (mPatch != null) {
			Drawable drwblPatch = mPatch.getDrawable();

			if (drwblPatch instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) drwblPatch).getBitmap();

				if (bm != null)
					bm.recycle();
			}

			mPatch.setImageBitmap(null);
		}

		// Cores passed to the setters belong to this view from then on and are destroyed here.
		if (mCore != null) {
			mCore.onDestroy();
			mCore = null;
		}
		if (mLeftCore != null) {
			mLeftCore.onDestroy();
			mLeftCore = null;
		}
		if (mRightCore != null) {
			mRightCore.onDestroy();
			mRightCore = null;
		}
	}

	/**
	 * Prepares to render a page. This will:
	 * 1. Instantiate a PdfImageView if none exists yet; and
	 * 2. Instantiate the task responsible for rendering the page at the lowest zoom level as a background image.
	 * @param size: Size of page at minimum zoom
	 */
	public void render(PointF size) {
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		if (mEntire == null) {
			mEntire = new PdfImageView(mContext);
			((PdfImageView) mEntire).setViewSize(mParentSize.x, mParentSize.y);
			((PdfImageView) mEntire).setSingleTapCallback(new PdfImageView.SingleTapCallback() {
				@Override
				public void handleSingleTapCallback() {
					if (mContext instanceof ReaderActivity) {
						((ReaderActivity) mContext).showHideTabbars();
					}
				}
			});

			addView(mEntire);
		}

		// Scale the page to fit inside the parent
		mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		// The cast truncates, so the 612x792 example gives 1080x1397.
		mSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));

		// Render the page in the background
		mEntire.setImageBitmap(null);
		// Clears the holder so update() does not reuse the previous page's bitmap.
		mEntireBmh.setBm(null);
		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				// Reads mSize when the task runs; it was set above, before execute(). A task cancelled
				// by releaseResources draws nothing with the cores it destroyed.
				synchronized (PdfPageView.this) {
					return isCancelled() ? null : drawPage(mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
				}
			}

			@Override
			protected void onPreExecute() {
				mEntire.setImageBitmap(null);
				mEntireBmh.setBm(null);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				mEntire.setImageBitmap(bm);
				mEntireBmh.setBm(bm);
				invalidate();
				// Signalled only after a full render, never after update().
				if (mPdfRenderCallback != null) {
					mPdfRenderCallback.finishedRendering();
				}
			}
		};
		mDrawEntire.execute();

		requestLayout();
	}

	/**
	 * Draws the page.
	 * 
	 * In portrait the single page is rendered by the main core. Otherwise the left and right pages are rendered
	 * separately and joined side by side in a single bitmap; a missing page is drawn black.
	 */
	private Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		Bitmap fullBitmap;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses only mCore; sizeX is the width of one page.
			fullBitmap = mCore.drawPage(0, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
		} else {
			// Create bitmap to contain left and right pages
			fullBitmap = Bitmap.createBitmap(sizeX * 2, sizeY, Bitmap.Config.ARGB_8888);
			Canvas fullCanvas = new Canvas(fullBitmap);

			// Draw left page
			Bitmap leftImage;
			// A missing core leaves its half black instead of failing.
			if (mLeftCore != null)
				leftImage = mLeftCore.drawPage(0, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
			else {
				leftImage = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
				(new Canvas(leftImage)).drawColor(Color.BLACK);    // draw a black page
			}
			// Draw right page
			Bitmap rightImage;
			if (mRightCore != null)
				rightImage = mRightCore.drawPage(0, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
			else {
				rightImage = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
				(new Canvas(rightImage)).drawColor(Color.BLACK);    // draw a black page
			}

			// Connect the two pages back together in single image
			// Left page
			fullCanvas.drawBitmap(leftImage, 0, 0, null);
			// Right page
			fullCanvas.drawBitmap(rightImage, leftImage.getWidth(), 0, null);
		}

		return fullBitmap;
	}

	/**
	 * Updates the page using info stored in a BitmapHolder instance.
	 */
	private Bitmap updatePage(BitmapHolder holder, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		// Only mCore is used, in every orientation. With no core, null is returned and update()
		// keeps the current image.
		if (mCore != null)
			return mCore.updatePage(holder, 0, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
		else
			return null;

	}

	public void update() {
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		// Render the page in the background
		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				// Depends on mSize and mEntireBmh, which a prior render() has set.
				synchronized (PdfPageView.this) {
					return isCancelled() ? null : updatePage(mEntireBmh, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
				}
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// A null result leaves the existing image in place.
				if (bm != null) {
					mEntire.setImageBitmap(bm);
					mEntireBmh.setBm(bm);
				}
				invalidate();
			}
		};
		mDrawEntire.execute();
	}

	/**
	 * Carries one patch request: target view size, area, and holder. The bitmap is attached after
	 * rendering.
	 */
	class PatchInfo {
		public Point	patchViewSize;
		public Rect		patchArea;
		public boolean	completeRedraw;
		public BitmapHolder bmh;
		private Bitmap bm;

		public PatchInfo(Point aPatchViewSize, Rect aPatchArea, BitmapHolder aBmh, boolean aCompleteRedraw) {
			bmh = aBmh;
			bm = null;
			patchViewSize = aPatchViewSize;
			patchArea = aPatchArea;
			completeRedraw = aCompleteRedraw;
		}

		public Bitmap getBm() {
			return bm;
		}

		public void setBm(Bitmap pBm) {
			bm = pBm;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;

		if (mEntire != null)
			mEntire.layout(0, 0, w, h);

		// A patch is valid only while the view size it was made for matches the current layout.
		if (mPatchViewSize != null) {
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// The zoom has changed in mid-patch
				mPatchViewSize = null;
				mPatchArea = null;
				if (mPatch != null) {
					mPatch.setImageBitmap(null);
					mPatchBmh.setBm(null);
				}
			} else
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int x, y;
		// With no constraint, the width comes from the page size, doubled outside portrait for the
		// two-page spread.
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					x = mSize.x;
				} else {
					x = mSize.x * 2;
				}
				break;
			default:
				x = MeasureSpec.getSize(widthMeasureSpec);
				break;
		}
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				y = mSize.y;
				break;
			default:
				y = MeasureSpec.getSize(heightMeasureSpec);
				break;

		}

		setMeasuredDimension(x, y);
	}

	@Override
	public boolean isOpaque() {
		// Declared opaque, so the framework may skip drawing views behind this one.
		return true;
	}

	public PdfPageView(Context context) {
		super(context);
		sharedConstructor(context);
	}

	public PdfPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructor(context);
	}

	public PdfPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedConstructor(context);
	}

	private void sharedConstructor(Context context) {
		mContext = context;
		// Orientation is read once here. A later rotation does not change single- or two-page mode
		// for this instance.
		mOrientation = mContext.getResources().getConfiguration().orientation;
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
	}

	public MuPDFCore getMuPDFCore() {
		return mCore;
	}

	public void setMuPDFCore(MuPDFCore core) {
		mCore = core;
	}

	public MuPDFCore getLeftMuPDFCore() {
		return mLeftCore;
	}

	public void setLeftMuPDFCore(MuPDFCore core) {
		mLeftCore = core;
	}

	public MuPDFCore getRightMuPDFCore() {
		return mRightCore;
	}

	public void setRightMuPDFCore(MuPDFCore core) {
		mRightCore = core;
	}

	public void setParentSize(Point parentSize) {
		mParentSize = parentSize;
	}

	public void setPdfRenderCallback(PdfFragment.PdfRenderCallback callback) {
		mPdfRenderCallback = callback;
	}
}
