/*
 * Checked exception without message, thrown by PdfUtils when a PDF password is rejected.
 */
package com.dorlador.gq.india.utils;

public class PasswordIncorrectException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public PasswordIncorrectException(){
		
	}

}
