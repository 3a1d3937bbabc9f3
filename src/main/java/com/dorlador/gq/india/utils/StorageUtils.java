package com.dorlador.gq.india.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Directory-name arguments are appended to CN_DIRECTORY_PATH with no separator added.
 */
public class StorageUtils {
	
	private static final String TAG = "StorageUtils";
	
	public StorageUtils(){
	}
	
	/**
	 * Initialize the root storage directory
	 * @return
	 * 		true if the operation was successful; false otherwise.
	 */
	public static boolean initStorageDirectory() {
		File root = new File(Constants.CN_DIRECTORY_PATH);
		// mkdir makes only the last level and returns false if the directory already exists, so
		// false does not always mean failure.
		return root.mkdir();
	}

	/**
	 * Delete a directory inside the root storage directory
	 * @param pathDirectoryToDelete
	 * 		directory to delete
	 * @return
	 * 		true if the operation was successful; false otherwise.
	 */
	public static boolean deleteDirectory(String pathDirectoryToDelete) {
		File path = new File(Constants.CN_DIRECTORY_PATH + pathDirectoryToDelete);
		return deleteDirectory(path);
	}
	
	/**
	 * Delete a directory and its contents
	 * @param path
	 * 		directory to delete
	 * @return 
	 * 		true if the operation was successful; false otherwise.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
		  File[] files = path.listFiles();
		  // listFiles gives null for a plain file or an unreadable directory. This path returns
		  // true and deletes nothing.
		  if (files == null) {
		      return true;
		  }
		  // The result of each child delete is not checked. Only the final delete decides the
		  // return value, and it fails if anything is left.
		  for(int i=0; i<files.length; i++) {
		     if(files[i].isDirectory()) {
		       deleteDirectory(files[i]);
		     }
		     else {
		       files[i].delete();
		     }
		  }
		}
		// Also reached for a missing path, where delete returns false.
		return( path.delete() );
	}
	
	/**
	 * Check that the folder is empty
	 * @param pathDirectory
	 * 		directory to check
	 * @return
	 * 		true if the directory is empty; false otherwise.
	 */
    public static boolean isEmptyMagFolder(String pathDirectory) {
        File directory = new File(pathDirectory);
        // listFiles is null for a missing or non-directory path. The exception caught below leaves
        // check true, so such paths count as empty.
        File[] files = directory.listFiles();
        boolean check = true;

        try {
            if (files.length != 0)
                check = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return check;
    }
	
	/**
	 * Check whether the directory contains a zip file
	 * @param pathDirectory
	 * 		directory to check
	 * @return
	 * 		true if the directory contains a zip file; false otherwise.
	 */
	public static boolean existsZipCss(String pathDirectory) {
		File dir = new File(pathDirectory);
		if(dir.exists()){
			FilenameFilter ff = new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			        // Matches any name ending in "zip", not only ".zip".
			        return name.endsWith("zip");
			    }
			};
			return dir.list(ff).length > 0;
		}
		return false;
	}

	/**
	 * Check if a directory exists
	 * @param directoryToCheck
	 * 		directory to check
	 * @return
	 * 		true if the directory exists; false otherwise.
	 */
	public static boolean existsDirectory(String directoryToCheck) {
		File dir = new File(Constants.CN_DIRECTORY_PATH + directoryToCheck);
		return dir.isDirectory();
	}
    
    /**
	 * Check if a file exists
	 * @param pathFileToCheck
	 * 		path file to check
	 * @return
	 * 		true if the file exists; false otherwise.
	 */
    public static boolean existsFile(String pathFileToCheck) {
		File file = new File(pathFileToCheck);
		// False for directories and for missing paths.
		return file.isFile();
	}
	
	/**
	 * Create new directory
	 * @param directoryToCreate
	 * 		directory to create
	 * @return
	 * 		true if the directory has been created; false otherwise.
	 */
	public static boolean createDirectory(String directoryToCreate){
		File myNewFolder = new File(Constants.CN_DIRECTORY_PATH + directoryToCreate);
		// The parent must already exist, since mkdir does not create intermediate directories.
		return myNewFolder.mkdir();
	}

	/**
	 * Load an image from the cache if it exists, otherwise load it from the remote resource.
	 * @param c
	 * 		Context
	 * @param iv
	 * 		Imageview associated to load the image
	 * @param imageUrl
	 * 		image url to load
	 * @param place_holder
	 *      placeholder resource id
	 */
	public static void getImageFromCacheOrDownload(Context c, ImageView iv , String imageUrl, Integer place_holder){
		String name = imageUrl.replace("/", "_").replace(":", "_").replace(".", "_");
    	String path = Constants.CN_DIRECTORY_PATH + "newsImages/" + name + ".jpg";
    	// Clears the view first so a reused view does not show its previous picture while loading.
    	iv.setImageBitmap(null);
    	if (StorageUtils.existsFile(path)){
    		if (place_holder != null){
            	Picasso.with(c).load("file:///" + path).placeholder(place_holder).into(iv);
            }else{
            	Picasso.with(c).load("file:///" + path).into(iv);
            }
    	}else{
    		if (place_holder != null){
            	Picasso.with(c).load(imageUrl).placeholder(place_holder).into(iv);
            }else{
            	Picasso.with(c).load(imageUrl).into(iv);
            }
    	}
	}

	/**
	 * Same cache lookup, but center-cropped to the given pixel size. A null path leaves the view
	 * untouched.
	 */
	public static void getImageFromCacheOrDownload(Context context,
												   ImageView img, String imagePath,
												   Integer placeHolderId, int resizedWidth, int resizedHeight) {

		if (imagePath != null) {

			String name = imagePath.replace("/", "_").replace(":", "_").replace(".", "_");
			String path = Constants.CN_DIRECTORY_PATH + "newsImages/" + name + ".jpg";

			img.setImageBitmap(null);

			if (StorageUtils.existsFile(path)) {

				if (placeHolderId != null) {
					Picasso.with(context)
							.load("file:///" + path)
							.centerCrop()
							.resize(resizedWidth, resizedHeight)
							.placeholder(placeHolderId)
							.into(img);
				} else {
					Picasso.with(context)
							.load("file:///" + path)
							.centerCrop()
							.resize(resizedWidth, resizedHeight)
							.into(img);
				}

			} else {

				if (placeHolderId != null) {
					Picasso.with(context)
							.load(imagePath)
							.centerCrop().resize(resizedWidth, resizedHeight)
							.placeholder(placeHolderId)
							.into(img);
				} else {
					Picasso.with(context)
							.load(imagePath)
							.centerCrop()
							.resize(resizedWidth, resizedHeight)
							.into(img);
				}

			}
		}
	}

	/**
	 * Same cache lookup, but cropped by TopCropTransformation, which takes height before width and
	 * reads both as dp.
	 */
	public static void getImageFromCacheOrDownloadTopCrop(Context context,
												   ImageView img, String imagePath,
												   Integer placeHolderId, int resizedWidth, int resizedHeight) {

		if (imagePath != null) {

			String name = imagePath.replace("/", "_").replace(":", "_").replace(".", "_");
			String path = Constants.CN_DIRECTORY_PATH + "newsImages/" + name + ".jpg";

			img.setImageBitmap(null);

			if (StorageUtils.existsFile(path)) {

				if (placeHolderId != null) {
					Picasso.with(context)
							.load("file:///" + path)
							.transform(new TopCropTransformation(context, resizedHeight, resizedWidth))
							.placeholder(placeHolderId)
							.into(img);
				} else {
					Picasso.with(context)
							.load("file:///" + path)
							.transform(new TopCropTransformation(context, resizedHeight, resizedWidth))
							.into(img);
				}

			} else {

				if (placeHolderId != null) {
					Picasso.with(context)
							.load(imagePath)
							.transform(new TopCropTransformation(context, resizedHeight, resizedWidth))
							.placeholder(placeHolderId)
							.into(img);
				} else {
					Picasso.with(context)
							.load(imagePath)
							.transform(new TopCropTransformation(context, resizedHeight, resizedWidth))
							.into(img);
				}

			}
		}
	}
	
	/**
	 * Reads the whole file as text in the platform default charset. Returns null if the file
	 * cannot be opened or read.
	 */
	public static String getStringFromFile (String filePath) {

		String result = null;

		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(filePath));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Problem with open file", e);
			return result;
		}

		char[] buf = new char[1024];
		
		int numRead;

		try {

			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);

				fileData.append(readData);
				buf = new char[1024];
			}

			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "Problem with reading file", e);
			return result;
		}

		result = fileData.toString();

		return result;

	}

}
