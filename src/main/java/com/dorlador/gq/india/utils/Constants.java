package com.dorlador.gq.india.utils;

import java.io.File;

public class Constants {
	/** The app's storage folder: issues are unpacked here, one folder per magazine id. */
	public static final String CN_DIRECTORY_PATH = new File(System.getProperty("java.io.tmpdir"), "cn").getAbsolutePath() + "/";
}
