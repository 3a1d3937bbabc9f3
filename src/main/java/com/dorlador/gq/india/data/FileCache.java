/*
 * Plain holder for one downloaded file: an id, the HTTP URL it came from, the local path it was
 * saved to, its size and a checksum. insertFileCache reads the local path to open and later delete
 * the zip, and reads the HTTP URL to derive the password and the extraction folder.
 */
package com.dorlador.gq.india.data;

public class FileCache {
	public static final String TAG = "FileCache";
    private long mFileId;
    private String mHttpUrl;
    private String mLocalUrl;
    private long mSize;
    private String mChecksum;

    public FileCache() {
    }

    /**
     * Arguments go in the order id, HTTP URL, local path, size, checksum, each stored through its
     * setter.
     */
    public FileCache(long fileId, String httpPath, String filePath, long fileSize, String checksum) {
        setFileId(fileId);
        setHttpUrl(httpPath);
        setLocalUrl(filePath);
        setSize(fileSize);
        setChecksum(checksum);
    }

    public long getFileId() {
        return mFileId;
    }

    public void setFileId(long fileId) {
        mFileId = fileId;
    }

    public String getHttpUrl() {
        return mHttpUrl;
    }

    public void setHttpUrl(String httpPath) {
        mHttpUrl = httpPath;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String filePath) {
        mLocalUrl = filePath;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long fileSize) {
        mSize = fileSize;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

}
