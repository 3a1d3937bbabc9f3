/*
 * Describes one magazine page and derives its on-disk locations and its PDF password from
 * magazineId and position. Every path starts with Constants.CN_DIRECTORY_PATH followed by the
 * magazine id. Page files sit in one folder per position, and thumbnails sit in a shared
 * thumbnails folder. Changing magazineId or position therefore moves every derived path and
 * changes the password.
 */
package com.dorlador.gq.india.models;

import android.annotation.SuppressLint;

import com.dorlador.gq.india.utils.Constants;
import com.ixtania.base.utils.Utils;

import java.io.Serializable;

public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    int id;
    int position;
    String magazineId;
    String section;
    String sectionName;
    String urlcontent;
    String thumbnail;
    String credits;
    String month;
    String template;
    String zipchecksum;
    String visitUrl;
    private int readMode;

    /**
     * _id is independent of id; setting one does not change the other.
     */
    int _id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the same value as getPassPdf.
     */
    public String getPassword() {
        return getPassPdf();
    }

    @SuppressLint("DefaultLocale")
    public String getPassPdf()
    {
        // position is zero-padded to three digits, so position 7 with magazine id 42 gives
        // page_007-42 followed by the fixed suffix. That string is then passed to Utils.md5, and
        // the result is lowercased.
        String pass = String.format("page_%03d-%sCN457", position, magazineId);
        return Utils.md5(pass).toLowerCase();
    }

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public String getFolderPath() {
        // For magazine id 42 and position 3 this is the base directory plus 42/3/, the folder that
        // the images, HTML and PDF paths below are resolved in.
        return Constants.CN_DIRECTORY_PATH + magazineId + "/" + position + "/";
    }

    public String getImagesPath() {
        return getFolderPath() + "images.json";
    }

    public String getHtmlPath() {
        return getFolderPath() + "html.html";
    }

    public String getHtmlFile() {
        return "file:///" + getHtmlPath();
    }

    public String getPdfPath() {
        return getFolderPath() + "pdf.pdf";
    }

    public int getPagePositionFromThumbnail() {
        // Reads the page number from the last path segment of thumbnail, so .../thumbs/12.jpg
        // gives 12. A null thumbnail throws NullPointerException, and a non-numeric name throws
        // NumberFormatException.
        String[] segments = thumbnail.split("/");
        return Integer.parseInt(segments[segments.length - 1].replace(".jpg", ""));
    }

    public String getThumbnailPath() {
        // Built from position rather than from the thumbnail field, so it can point to a different
        // number than getPagePositionFromThumbnail returns.
        return Constants.CN_DIRECTORY_PATH + magazineId + "/thumbnails/" + position + ".jpg";
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getSection() {
        // A null section comes back as an empty string, so callers can compare or display it
        // without a null check; the other getters return null as stored.
        if (section == null)
            return "";
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getUrlcontent() {
        return urlcontent;
    }

    public void setUrlcontent(String urlcontent) {
        this.urlcontent = urlcontent;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getZipchecksum() {
        return zipchecksum;
    }

    public void setZipchecksum(String zipchecksum) {
        this.zipchecksum = zipchecksum;
    }

    public String getVisitUrl() {
        return visitUrl;
    }

    public void setVisitUrl(String visitUrl) {
        this.visitUrl = visitUrl;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
