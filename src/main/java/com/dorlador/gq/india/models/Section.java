/*
 * Holds one table-of-contents section of a magazine: name, index page, image file name and
 * magazine id. getImageBitmap decodes the image from local storage under the magazine's folder.
 */
package com.dorlador.gq.india.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlador.gq.india.utils.Constants;

public class Section {
    String image;
    String indexpage;
    String name;
    String magazineId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIndexpage() {
        return indexpage;
    }

    public void setIndexpage(String indexpage) {
        this.indexpage = indexpage;
    }

    public String getName() {

        return name;
    }

    /**
     * The path is CN_DIRECTORY_PATH + magazineId + "/toc/toc/" + image; decodeFile returns null
     * when the file is missing or cannot be decoded.
     */
    public Bitmap getImageBitmap() {
        return BitmapFactory.decodeFile(Constants.CN_DIRECTORY_PATH + magazineId + "/toc/toc/" + image);
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
