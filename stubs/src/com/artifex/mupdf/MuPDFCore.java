/*
 * Stand-in for MuPDF's renderer (not served), handing on to Apache PDFBox: only the members the
 * app calls. It opens the (password-protected) PDF, gives a page's size in points and draws a patch
 * of a page scaled to a given size into an android Bitmap.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixtania.base.pdf.BitmapHolder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

public class MuPDFCore {

	private final File file;
	private PDDocument document;
	private PDFRenderer renderer;
	private int numPages;

	/**
	 * Opens the file. A file that cannot be opened without a password stays closed until
	 * authenticatePassword succeeds.
	 */
	public MuPDFCore(String filename) throws Exception {
		file = new File(filename);
		try {
			open(PDDocument.load(file));
		} catch (InvalidPasswordException e) {
			document = null;
		}
	}

	private void open(PDDocument doc) {
		document = doc;
		renderer = new PDFRenderer(doc);
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public boolean needsPassword() {
		return document == null;
	}

	public boolean authenticatePassword(String password) {
		try {
			open(PDDocument.load(file, password));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Size in points of the page's visible area (its MediaBox unless a CropBox is set).
	 */
	public PointF getPageSize(int page) {
		PDRectangle box = document.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH; the
	 * bitmap is patchW x patchH.
	 */
	public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		Bitmap bm = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		bm.setPixels(render(page, pageW, pageH, patchX, patchY, patchW, patchH), 0, patchW, 0, 0, patchW, patchH);
		return bm;
	}

	/**
	 * Draws the patch again, into the holder's bitmap when it is a mutable bitmap of the patch's
	 * size, else into a new one.
	 */
	public synchronized Bitmap updatePage(BitmapHolder h, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		Bitmap bm = h.getBm();
		if (bm == null || bm.isRecycled() || !bm.isMutable() || bm.getWidth() != patchW || bm.getHeight() != patchH)
			return drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH);
		bm.setPixels(render(page, pageW, pageH, patchX, patchY, patchW, patchH), 0, patchW, 0, 0, patchW, patchH);
		return bm;
	}

	private int[] render(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			// PDFBox clears the page to the background colour before drawing it.
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, patchW, patchH);
			g.translate(-patchX, -patchY);
			PointF size = getPageSize(page);
			renderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			g.dispose();
		}
		return image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
	}

	public synchronized void onDestroy() {
		if (document != null) {
			try {
				document.close();
			} catch (Exception e) {
			}
			document = null;
		}
	}
}
