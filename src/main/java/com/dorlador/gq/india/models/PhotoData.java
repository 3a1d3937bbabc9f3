package com.dorlador.gq.india.models;

import java.io.Serializable;

/**
 * Extra passed to the tablet details screens; no field is read, and callers pass null.
 */
public class PhotoData implements Serializable {

	private static final long serialVersionUID = 1L;

}
