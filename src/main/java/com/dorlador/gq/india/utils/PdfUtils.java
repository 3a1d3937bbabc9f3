/*
 * Opens a PDF with MuPDFCore; when the document needs a password, the given one is tried, and its
 * rejection throws PasswordIncorrectException instead of returning the core.
 */
package com.dorlador.gq.india.utils;

import com.artifex.mupdf.MuPDFCore;

public class PdfUtils {
	
	public static MuPDFCore getPdfCore(String pathFile, String pwd) throws PasswordIncorrectException, Exception{
		MuPDFCore core;

		core = new MuPDFCore(pathFile);
		
		core.setNumPages(1);
		if (core.needsPassword()) {
            boolean requirePassword = !core.authenticatePassword(pwd);
            if (requirePassword){
            	throw new PasswordIncorrectException();
            }
        }

		return core;
	}

}
