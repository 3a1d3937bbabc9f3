/*
 * Keeps a single shared instance that stores magazine data (issues, categories, sections, pages
 * and billing rows) in a local SQLite database through DBHelper, downloads zip archives with
 * FileDownloader and unpacks them into folders under Constants.CN_DIRECTORY_PATH. setContext must
 * run before any other instance method, because it creates the helper and the preferences handle
 * that every database and preference call uses. Each database method opens a writable handle, does
 * its work and closes the helper in a finally block, logging errors instead of throwing them.
 * Download methods either report success at once when the target folder already exists or hand the
 * callback to a FileDownloader. insertFileCache extracts a downloaded zip, decrypting it with a
 * password derived from its URL.
 */
package com.dorlador.gq.india.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlador.gq.india.models.BillingModel;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.models.Section;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.FileDownloader;
import com.dorlador.gq.india.utils.StorageUtils;
import com.ixtania.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class DataManager {
    public static final String TAG = "DataManager";

    /**
     * Created lazily by get(); every field below belongs to this one instance and so is shared by
     * all callers.
     */
    private static DataManager mInstance;
    
    private Context mContext;
    /**
     * Opened in setContext and null until then, so the preference methods also need setContext to
     * have run first.
     */
    private SharedPreferences mSharedPreferences;
    
    // Database fields
    private SQLiteDatabase mDatabase;
    /**
     * Created in setContext; openDatabase and closeDatabase go through it, and mDatabase is only
     * usable between those two calls.
     */
    private DBHelper mDatabaseHelper;
    /**
     * Column lists passed to query. The loaders read cursor columns by position, so each list's
     * order must match the index numbers used in the matching load method.
     */
    private String[] mAllBilling = { "magazineId",
            "date", "productId" };
    private String[] mAllPageSections = { "magazineId",
            "image", "indexpage", "name" };
    
    private String[] mAllPageCategories = { "id", "name" };
    /**
     * Read by loadPages in exactly this order: index 0 is the _id key built in insertPages and
     * index 12 is position.
     */
    private String[] mAllPageColumns = { "_id",
            "id", "section",
            "urlcontent", "thumbnail",
            "credits", "month",
            "template", "visitUrl",
            "zipchecksum", "sectionName",
            "magazineId", "position" };
    /**
     * Ten columns, read by loadMagazines at indexes 0 through 9 in this order.
     */
    private String[] mAllMagazineColumns = { "magazineId", 
            "magazineTitle", "issueDate", "date", "image", "productId", "urlFolder", "numberOfPreview", "totalPages", "updated" };
    
    /**
     * Download progress and outcome hooks. The download methods pass the callback to
     * FileDownloader, and call handleSuccess directly when the content is already on disk.
     */
    public interface DownloadCallback {
        void handleProgress(int progress);
        void handleSuccess();
        void handleFailure();
    }
    
    private DataManager() {
        
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards; setContext
     * still has to be called before any database or preference method.
     */
    public static DataManager get() {
        if (null == mInstance) {
            mInstance = new DataManager();
        }
        return mInstance;
    }
    
    /**
     * Must run before any database or preference call: it builds the DBHelper from the context and
     * opens the private preferences file. Calling it again replaces both.
     */
    public void setContext(Context context) {
        mContext = context;
        mDatabaseHelper = new DBHelper(mContext);
        mSharedPreferences = context.getSharedPreferences("com.dorlador.gq", Context.MODE_PRIVATE);
    }
    
    /**
     * Derives a zip password from the URL. The last segment minus .zip is parsed as the page
     * number and the third-from-last segment is taken as the month. They are formatted as zip_,
     * the number padded to three digits, a dash, the month and a fixed suffix, then passed through
     * Utils.md5 and lowercased. For a URL ending in /7/x/12.zip the text before hashing begins
     * zip_012-7. A last segment that is not a number, such as preview.zip, makes parseInt throw
     * NumberFormatException.
     */
    @SuppressLint("DefaultLocale")
	public static String getPassZip(String url) {
        String[] fileName = url.split("/");
        int pageId = Integer.parseInt(fileName[fileName.length - 1].replace(".zip", ""));
        String month = fileName[fileName.length - 3];
        String tmp = String.format("zip_%03d-%sCN458", pageId, month);
    	return Utils.md5(tmp).toLowerCase();
    }

    /**
     * Maps each stored page's _id to its zip checksum; if two pages share an _id, the later one
     * wins.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> getExsitingPagesId(List<Page> listPages) {
        HashMap<Integer, String> checksumsById = new HashMap<Integer, String>();
        for (int i = 0; i < listPages.size(); i++) {
            checksumsById.put(listPages.get(i).get_id(), listPages.get(i).getZipchecksum());
        }
        return checksumsById;
    }
    
    /**
     * Maps magazineId to its updated value; insertMagazines uses only the keys, to choose between
     * update and insert.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<String, String> getExsitingMagazineId(List<Issue> listMagazines) {
        HashMap<String, String> updatedById = new HashMap<String, String>();
        for (int i = 0; i < listMagazines.size(); i++) {
        	updatedById.put(listMagazines.get(i).getMagazineId(), listMagazines.get(i).getUpdated());
        }
        return updatedById;
    }
    
    /**
     * Reads every billing row into a list. An empty table gives an empty list; on any error the
     * failure is logged and the rows read so far are returned.
     */
    public List<BillingModel> loadBillings() {
        List<BillingModel> listBillings = new ArrayList<BillingModel>();
        Cursor cursor = null;
        try {
            openDatabase();

            cursor = mDatabase.query("billing", mAllBilling, null, null, null, null, null);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	BillingModel billing = new BillingModel();
                billing.setMagazineId(cursor.getString(0));
                billing.setDate(cursor.getString(1));
                billing.setProductId(cursor.getString(2));
                
                listBillings.add(billing);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Load file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Load file cache exception : " + e.getMessage());
        } finally {
            // The cursor and helper are closed even on failure; the cursor is still null if
            // openDatabase or query threw.
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        
        return listBillings;
    }
    
    /**
     * Records a purchase of the issue with its magazineId, productId and the current time.
     * Failures are logged, not thrown, so the caller gets no sign that the row was not written.
     */
    @SuppressLint("SimpleDateFormat")
	public void insertBilling(Issue magazine) {
        try {
            openDatabase();
            
            // The timestamp is day, month, year, then hours, minutes and seconds, all as digits
            // with no separators.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
            String currentDate = sdf.format(new Date());

            ContentValues cv = new ContentValues();
    		cv.put("magazineId", magazine.getMagazineId());
    		cv.put("date", currentDate);
    		cv.put("productId", magazine.getProductId());
    		
    		mDatabase.insert("billing", null, cv);
        } catch (SQLException e) {
            Log.e(TAG, "Insert file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Insert file cache exception : " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }
    
    /**
     * Writes each issue in listMagazineToLoad, updating the row when its magazineId appears in
     * listMagazines and inserting it otherwise. The choice rests on the list passed in, not on a
     * database lookup, so if that list omits a stored id, an insert is attempted instead of an
     * update.
     */
    public void insertMagazines(List<Issue> listMagazineToLoad, List<Issue> listMagazines) {
        try {
        	HashMap<String, String> existingMagazines = getExsitingMagazineId(listMagazines);
            openDatabase();

    		for (int i = 0; i < listMagazineToLoad.size(); i++) {
                Issue magazine = listMagazineToLoad.get(i);

                ContentValues cv = new ContentValues();
                cv.put("magazineId", magazine.getMagazineId());
                cv.put("magazineTitle", magazine.getMagazineTitle());
        		cv.put("issueDate", magazine.getIssueDate());
        		cv.put("date", magazine.getDate());
        		cv.put("productId", magazine.getProductId());
        		cv.put("urlFolder", magazine.getUrlFolder());
        		cv.put("numberOfPreview", magazine.getNumberOfPreview());
        		cv.put("totalPages", magazine.getTotalPages());
        		cv.put("updated", magazine.getUpdated());
        		cv.put("image", magazine.getImage());
				if (existingMagazines.containsKey(magazine.getMagazineId())) {
					String clause = "magazineId = ?";
					mDatabase.update("magazines", cv, clause,
							new String[] { String.valueOf(magazine.getMagazineId()) });
				} else {
					mDatabase.insert("magazines", null, cv);
				}
            }
        } catch (SQLException e) {
            Log.e(TAG, "Insert file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Insert file cache exception : " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Replaces the whole categories table: all rows are deleted first, then each category is
     * inserted, so an empty list leaves the table empty.
     */
    public void insertCategories(List<Category> listCategories) {
        try {
            openDatabase();
            // One ContentValues is reused for every row; each pass overwrites both keys, so no
            // value carries over from the previous category.
            ContentValues cv = new ContentValues();
            mDatabase.delete("categories", null, null);
            
            for (int i = 0; i < listCategories.size(); i++) {
            	Category category = listCategories.get(i);
                cv.put("id", category.getId());
                cv.put("name", category.getName());
                mDatabase.insert("categories", null, cv);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Insert file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Insert file cache exception : " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }
    
    /**
     * Replaces the sections of one magazine: its existing rows are deleted by magazineId, then
     * each section is inserted with that id.
     */
    public void insertSections(List<Section> listSections, String magazineId) {
        try {
        	Log.i("GQ", "insertSections try");
            openDatabase();
            ContentValues cv = new ContentValues();
            String clause = "magazineId = ?";
            mDatabase.delete("sections", clause, new String[] { String.valueOf(magazineId) });
            
            for (int i = 0; i < listSections.size(); i++) {
            	Section section = listSections.get(i);
            	
            	cv.put("magazineId", magazineId);
            	cv.put("image", section.getImage());
            	cv.put("indexpage", section.getIndexpage());
            	cv.put("name", section.getName());
            	
            	mDatabase.insert("sections", null, cv);
            }
        } catch (SQLException e) {
        	Log.i("GQ", "insertSections SQL Exception");
            Log.e(TAG, "Insert file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
        	Log.i("GQ", "insertSections Exception");
            Log.e(TAG, "Insert file cache exception : " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }
    
    /**
     * Upserts a magazine's pages under keys derived from magazineId and list position. When an
     * existing page's new checksum matches none of the checksums already stored for that magazine,
     * the page's extracted folder is deleted.
     */
    public void insertPages(List<Page> listPagesToLoad, String magazineId) {
        try {Log.i("GQ", "insertPages try");
        	// Loaded before openDatabase because loadPages closes the helper when it finishes;
        	// opening first would leave this method holding a closed handle.
        	List<Page> listPages = loadPages(magazineId);
        	HashMap<Integer, String> existingChecksums = getExsitingPagesId(listPages);
            openDatabase();
            ContentValues cv = new ContentValues();

            // A non-numeric magazineId makes parseInt throw on the first pass; the outer catch
            // logs it and no page is written. Lists must stay under 1000 pages for the keys to
            // stay within one magazine's range.
            for (int i = 0; i < listPagesToLoad.size(); i++) {
            	// The key is built from the magazine id and the list position, with room for 1000
            	// pages a magazine. For example, magazine 12, i = 3 gives 12003.
            	int pagePrimaryKey = Integer.parseInt(magazineId) * 1000 + i ;
                Page page = listPagesToLoad.get(i);
                // Every key is put on each pass, so reusing one ContentValues carries nothing over
                // from the previous page.
                cv.put("_id", pagePrimaryKey);
                cv.put("id", page.getId());
                cv.put("section", page.getSection());
                cv.put("urlcontent", page.getUrlcontent());
                cv.put("thumbnail", page.getThumbnail());
                cv.put("credits", page.getCredits());
                cv.put("sectionName", page.getSectionName());
                cv.put("month", page.getMonth());
                cv.put("template", page.getTemplate());
                cv.put("zipchecksum", page.getZipchecksum());
                cv.put("visitUrl", page.getVisitUrl());
                cv.put("position", page.getPagePositionFromThumbnail());
                cv.put("magazineId", magazineId);

                // A per-page try, so one failed update, insert or folder delete does not stop the
                // remaining pages.
                try {
                	if (checkContains(existingChecksums, pagePrimaryKey)) {
                		// The key is an int computed above, so it is written straight into the
                		// clause rather than passed as a bound argument.
                		String clause = "_id = "
								+ pagePrimaryKey ;
						mDatabase.update("pages", cv, clause, null);
						// Compares against every stored checksum of the magazine, not only this
						// key's, so the folder is removed only when the new checksum is absent
						// from all of them.
						if (!checkContainsValue(existingChecksums, page.getZipchecksum())) {
							// Folder for position i + 1; for magazine 12 at i = 3 this is
							// CN_DIRECTORY_PATH + 12/4.
							File path = new File(Constants.CN_DIRECTORY_PATH + magazineId + "/" + String.valueOf(i + 1));
							StorageUtils.deleteDirectory(path);
						}
            		} else {
                        try {
                			mDatabase.insert("pages", null, cv);
                        } catch (Exception  ex) {
                        	ex.printStackTrace();
                        }
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            } 
        } catch (SQLException e) {
        	Log.i("GQ", "insertPages SQL Exception");
            Log.e(TAG, "Insert file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
        	Log.i("GQ", "insertPages Exception");
            Log.e(TAG, "Insert file cache exception : " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }
    
	/**
	 * Linear scan of the keys, unboxing each Integer to compare it with key; true as soon as one
	 * matches, false for an empty map.
	 */
	private boolean checkContains(HashMap<Integer, String> checksumsById, int key) {
		boolean result = false;
		for (Integer storedKey : checksumsById.keySet()) {
			if (storedKey == key) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True when any stored checksum equals value; an empty map gives false. A null stored checksum
	 * makes equals throw, which the caller's per-page catch absorbs after the update is already
	 * done.
	 */
	private boolean checkContainsValue(HashMap<Integer, String> checksumsById, String value) {
		boolean result = false;
		for (Integer key : checksumsById.keySet()) {
			String serverValue = checksumsById.get(key);
			
				if (serverValue.equals(value)) {
					result = true;
					break;
				} 
		}
		return result;
	}
    
    /**
     * Unpacks a downloaded zip into a folder chosen from its HTTP URL, then deletes the zip.
     * Returns 1 on success and -1 when zip4j reports a ZipException, including a rejected path; in
     * that case the zip stays on disk. Other exceptions, such as a parse failure in getPassZip,
     * propagate to the caller.
     */
    public long insertFileCache(FileCache fileCache) {
        try {
        	ZipFile zipFile = new ZipFile(fileCache.getLocalUrl());
            // Check whether the zip file is encrypted
           if (zipFile.isEncrypted()) {
                // The password is rebuilt from the HTTP URL, so the URL must follow the layout
                // getPassZip expects.
                zipFile.setPassword(getPassZip(fileCache.getHttpUrl()));
            }
           
           String[] segments = fileCache.getHttpUrl().split("/");
           String pageId = segments[segments.length - 1].replace(".zip", "");
           // The third-from-last segment, the same one getPassZip reads as the month.
           String magazineId = segments[segments.length - 3];
           String pathToUnZip = "" ;
           	// Preview and css archives go straight into the magazine folder, any page of magazine
           	// 1 into a folder named after the page, and other pages into magazineId/pageId. For a
           	// URL ending in 15/x/3.zip the target is CN_DIRECTORY_PATH + 15/3.
           	if (pageId.equals("preview")) {
           		pathToUnZip = Constants.CN_DIRECTORY_PATH + magazineId ;
           	} else if (pageId.equals("css")) {
           		pathToUnZip = Constants.CN_DIRECTORY_PATH + magazineId ;
           	} else if (magazineId.equals("1")) {
    			pathToUnZip = Constants.CN_DIRECTORY_PATH + "/" + pageId ;
    		} else {
           		pathToUnZip = Constants.CN_DIRECTORY_PATH + magazineId + "/" + pageId ;
           	}
            File unZipDir = new File(pathToUnZip);
            // The target folder must resolve inside CN_DIRECTORY_PATH, and every entry name is
            // checked against that folder before anything is written, so a single entry such as
            // ../x aborts the whole extraction.
            if (!isInsideDirectory(new File(Constants.CN_DIRECTORY_PATH), unZipDir)) {
                throw new ZipException("Invalid extraction path: " + pathToUnZip);
            }
            for (Object header : zipFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                if (!isInsideDirectory(unZipDir, new File(unZipDir, entryName))) {
                    throw new ZipException("Invalid zip entry: " + entryName);
                }
            }
            // Extract the file
            Log.e(TAG, "extracting");
            zipFile.extractAll(pathToUnZip);
            
            // create hidden .nomedia file
            try {
        		// Writes an empty .nomedia marker into the extracted folder. A failure here is
        		// only logged, and the extraction still counts as done.
        		File noMedia = new File(pathToUnZip + "/.nomedia");
        		noMedia.createNewFile();
            } catch (IOException io) {
            	Log.e(TAG, "Error creating nomedia file: " + io.getMessage());
            }

            
            
            // The zip is removed only after a successful extraction.
            File file = new File(fileCache.getLocalUrl());
            file.delete();
            Log.e(TAG, "extract finish => delete zip");
        } catch (ZipException e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }
    
    /**
     * Compares canonical paths, so .. parts and symbolic links are resolved first. The target
     * counts as inside when it equals base or starts with base plus a separator: for base /a/b,
     * /a/b/c is inside but /a/bc is not. If either path cannot be resolved, the answer is false.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean storeInSharedPrefs(String key, String value) {
        return mSharedPreferences.edit().putString(key, value).commit();
    }
    
    /**
     * Returns an empty string for a key that has never been stored.
     */
    public String getValueFromSharedPrefs(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Puts the helper's writable database into mDatabase; every database method calls this at its
     * start.
     */
    private void openDatabase() throws SQLException {
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }
    
    /**
     * Closes the helper opened by openDatabase; every database method calls this in its finally
     * block, so no handle stays open between calls.
     */
    private void closeDatabase() {
        mDatabaseHelper.close();
    }
    
    /**
     * Downloads a zip to CN_DIRECTORY_PATH/fileName unless a folder named after the file without
     * .zip already exists. In that case handleSuccess is called at once on the caller's thread and
     * nothing is fetched.
     */
    public void downloadZip(String url, DownloadCallback callback) {
        String[] segments = url.split("/");
        String fileName = segments[segments.length - 1];
        String localUrl = Constants.CN_DIRECTORY_PATH + "/" + fileName;
		if (StorageUtils.existsDirectory(fileName.replace(".zip", "") )) {
			callback.handleSuccess();
		} else {

			new FileDownloader(url, localUrl, callback).execute();
		}
    }
    
    /**
     * Downloads one file for magazine id into that magazine's folder, creating the folder first if
     * needed. A css archive is fetched only when no css zip is present and the magazine folder is
     * empty. Any other file is skipped when a folder named after it already exists under id.
     * Skipped downloads call handleSuccess at once.
     */
    public void downlodPageZip(String id, String url, DownloadCallback callback) {
    	 if (!StorageUtils.existsDirectory(id)) {
             StorageUtils.createDirectory(id);
    	 }
    	String[] segments = url.split("/");
        String fileName = segments[segments.length - 1];
        String localUrl = Constants.CN_DIRECTORY_PATH + id + "/" + fileName;
        if (fileName.contains("css")) {
			if (!StorageUtils.existsZipCss(Constants.CN_DIRECTORY_PATH + id)
					&& StorageUtils.isEmptyMagFolder(Constants.CN_DIRECTORY_PATH + id)) {
				Log.e(TAG, "download css");
				// The css download runs on AsyncTask's thread pool, so it can proceed alongside
				// other downloads; the other branch uses plain execute().
				new FileDownloader(url, localUrl, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				callback.handleSuccess();
				Log.e(TAG, "css exists");
			}
		} else {
			if (StorageUtils.existsDirectory(id + "/" + fileName.replace(".zip", ""))) {
				callback.handleSuccess();
				Log.e(TAG, "zip exists");
					
			} else {
					Log.e(TAG, "download zip");
					new FileDownloader(url, localUrl, callback).execute();
			}
		}
    }
    
    /**
     * Reads all issues with the highest magazineId first; SQLite does the sort on that column.
     */
    public List<Issue> loadMagazines() {
        List<Issue> listMagzines = new ArrayList<Issue>();
        Cursor cursor = null;
        try {
            openDatabase();

            String clause = "magazineId DESC";
            cursor = mDatabase.query("magazines", mAllMagazineColumns, null, null, null, null, clause);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	Issue magazine = new Issue();
            	magazine.setMagazineId(cursor.getString(0));
            	magazine.setMagazineTitle(cursor.getString(1));
            	magazine.setIssueDate(cursor.getString(2));
            	magazine.setDate(cursor.getString(3));
            	magazine.setImage(cursor.getString(4));
            	magazine.setProductId(cursor.getString(5));
            	magazine.setUrlFolder(cursor.getString(6));
            	magazine.setNumberOfPreview(cursor.getString(7));
            	magazine.setTotalPages(cursor.getString(8));
            	magazine.setUpdated(cursor.getString(9));
            	
            	listMagzines.add(magazine);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Load file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Load file cache exception : " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return listMagzines;
    }
    
    /**
     * Reads all categories. Each id is read as text and parsed to int, so a non-numeric id ends
     * the loop and returns the categories read before it.
     */
    public List<Category> loadCategories() {
        List<Category> listCategory = new ArrayList<Category>();
        Cursor cursor = null;
        try {
            openDatabase();
            
            cursor = mDatabase.query("categories", mAllPageCategories, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	Category category = new Category();
            	category.setId(Integer.parseInt(cursor.getString(0)));
            	category.setName(cursor.getString(1));
            	
            	listCategory.add(category);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Load file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Load file cache exception : " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        
        return listCategory;
    }
    
    /**
     * Reads one magazine's pages in whatever order SQLite returns them, since there is no ORDER
     * BY; position comes back as insertPages stored it.
     */
    public List<Page> loadPages(String magazineId) {
        List<Page> listPages = new ArrayList<Page>();
        Cursor cursor = null;
        try {
            openDatabase();

            String clause = "magazineId = ?";
            cursor = mDatabase.query("pages", mAllPageColumns, clause,
                    new String[] { String.valueOf(magazineId) }, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	Page page = new Page();
            	page.set_id(cursor.getInt(0));
            	page.setId(cursor.getInt(1));
            	page.setSection(cursor.getString(2));
            	page.setUrlcontent(cursor.getString(3));
            	page.setThumbnail(cursor.getString(4));
            	page.setCredits(cursor.getString(5));
            	page.setMonth(cursor.getString(6));
            	page.setTemplate(cursor.getString(7));
            	page.setVisitUrl(cursor.getString(8));
            	page.setZipchecksum(cursor.getString(9));
            	page.setSectionName(cursor.getString(10));
            	page.setMagazineId(cursor.getString(11));
            	page.setPosition(cursor.getInt(12));
            	
            	listPages.add(page);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Load file cache SQL exception : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Load file cache exception : " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return listPages;
    }

}
