/*
 * Represents one post in three roles: a row of the ActiveAndroid table "Post", a Gson target (JSON
 * "id" maps to pId and "post-type" to postType), and a cell of an asymmetric grid through
 * columnSpan, rowSpan and position, which are not table columns. Images live in separate
 * ImagesModel rows, and getImages loads them only when asked. A Post can be passed as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order. The saved row id comes back as tempIdForParcable, so the copy can still find its
 * images.
 */
package com.dorlador.gq.india.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Table(name = "Post")
public class Post extends Model implements Serializable, AsymmetricItem, Parcelable {
    /**
     * Rebuilds posts through the private Parcel constructor, so a copy holds the row id only in
     * tempIdForParcable.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
    /**
     * Fixed version for Java serialization; changing it makes posts serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    /*  id*/
    @Column(name = "pId")
    @SerializedName(value = "id")
    String pId;
    @Column(name = "idString")
    String idString;
    /*  date*/
    @Column(name = "date")
    String date;
    /* title of post*/
    @Column(name = "title")
    String title;
    /* link */
    @Column(name = "link")
    String link;
    @Column(name = "index_description")
    String indexDescription;
    /*description */
    @Column(name = "description")
    String Description;
    /*author*/
    @Column(name = "author")
    String author;
    /*index image*/
    @Column(name = "index_image")
    String indexImage;

    @Column(name = "index_image_tablet")
    String IndexImageTablet;
    /*category title*/
    @Column(name = "category")
    String category;
    /*sub_category*/
    @Column(name = "sub_category")
    String subCategory;
    /*category id*/
    @Column(name = "category_id")
    String categoryId;
    /*featured image*/
    @Column(name = "featured_image")
    String featuredImage;
    /*video url*/
    @Column(name = "video_url")
    String videoUrl;
    /**
     * Not a table column: filled from JSON, by setImages, or on first use from ImagesModel rows by
     * getImages, then cached.
     */
    @Expose
    List<ImagesModel> images;
    /* product id*/
    @Column(name = "product_id")
    String productId;
    /* HTML url */
    @Column(name = "html_url")
    String htmlURL;
    /* is premium post?*/
    @Column(name = "ispremium")
    boolean isPremium;
    /* post type */
    @Column(name = "type")
    int typeInt;
    /* is video post ? */
    @Column(name = "isvideo")
    boolean isVideo;

    @Column(name = "magazine_id")
    String magId;

    /**
     * Not a table column; holds the row id read back from a parcel, which getImages uses as the
     * "post" key when getId() is null.
     */
    Long tempIdForParcable;

    @Column(name = "sponsor")
    String Sponsor;

    /**
     * Read from the JSON key "post-type"; a string, unlike the int typeInt stored in the "type"
     * column.
     */
    @Column(name = "post_type")
    @SerializedName(value = "post-type")
    String postType;

    /**
     * Grid cell size and slot used by the asymmetric grid; not table columns, but written to and
     * read from the parcel.
     */
    int columnSpan;
    int rowSpan;
    int position;

    /**
     * Gson and ActiveAndroid build instances through this no-argument constructor, so the posts
     * they create start as 1x1 cells at position 0.
     */
    public Post() {
        this(1, 1, 0);
    }

    /**
     * Sets only the grid layout; all content fields start as null, false or 0.
     */
    public Post(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIndexDescription() {
        return indexDescription;
    }

    public void setIndexDescription(String indexDescription) {
        this.indexDescription = indexDescription;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIndexImage() {
        return indexImage;
    }

    public void setIndexImage(String indexImage) {
        this.indexImage = indexImage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSponsor() {
        return Sponsor;
    }

    public void setSponsor(String sponsor) {
        Sponsor = sponsor;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    /**
     * Returns the cached list when present. Otherwise it queries ImagesModel by the saved id, or
     * by tempIdForParcable when getId() is null. A failed query is printed and swallowed, so null
     * is returned and the next call queries again. A Post built from a parcel has the list it was
     * written with, or null when its images were not loaded, so it queries them then.
     */
    public List<ImagesModel> getImages() {

        if (this.images != null) {
            return this.images;
        } else {
            // getId() is the ActiveAndroid row id of a saved or loaded post; getMany selects
            // ImagesModel rows whose "post" column holds that id.
            if (this.getId() != null) {

                try {
                    this.images = this.getMany(ImagesModel.class, "post");

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            } else {

                try {
                    // The same lookup written out by hand, using the id carried through the
                    // parcel.
                    this.images = new Select().from(ImagesModel.class).where("post = ?", this.getTempIdForParcable()).execute();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }


            return this.images;
        }
    }

    public void setImages(List<ImagesModel> images) {
        this.images = images;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getHtmlURL() {
        return htmlURL;
    }

    public void setHtmlURL(String htmlURL) {
        this.htmlURL = htmlURL;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Returns the int stored in the "type" column, not the postType string.
     */
    public int getType() {
        return typeInt;
    }

    public void setType(int type) {
        this.typeInt = type;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public Long getTempIdForParcable() {
        return tempIdForParcable;
    }

    public void setTempIdForParcable(Long tempIdForParcable) {
        this.tempIdForParcable = tempIdForParcable;
    }

    public String getIndexImageTablet() {
        return IndexImageTablet;
    }

    public void setIndexImageTablet(String indexImageTablet) {
        IndexImageTablet = indexImageTablet;
    }

    /**
     * Two posts are equal when their indexImage strings match, or both are null; every other
     * field is ignored. hashCode follows the same string.
     */
    @Override
    public boolean equals(Object obj) {
        Post newPost = (Post) obj;

        // TextUtils.equals is true for two null strings, so two posts without an index image are
        // equal.
        if (TextUtils.equals(this.indexImage, newPost.getIndexImage())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null index image hashes to 0, in line with equals treating two nulls as equal.
        return indexImage == null ? 0 : indexImage.hashCode();
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Not an AsymmetricItem override; returns the slot given to the three-argument constructor.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns pId, the JSON "id", not the Model row id from getId().
     */
    public String getPostId() {
        return pId;
    }

    public void setPostId(String postId) {
        this.pId = postId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor. A field added, moved or
        // removed here must change there at the same point, or every later read gets the wrong
        // value.
        dest.writeInt(this.columnSpan);
        dest.writeInt(this.rowSpan);
        dest.writeInt(this.position);
        dest.writeString(this.pId);
        dest.writeString(this.idString);
        dest.writeString(this.date);
        dest.writeString(this.title);
        dest.writeString(this.link);
        dest.writeString(this.indexDescription);
        dest.writeString(this.Description);
        dest.writeString(this.author);
        dest.writeString(this.indexImage);
        dest.writeString(this.IndexImageTablet);
        dest.writeString(this.category);
        dest.writeString(this.subCategory);
        dest.writeString(this.categoryId);
        dest.writeString(this.featuredImage);
        dest.writeString(this.videoUrl);
        // Read back with ImagesModel.CREATOR; a null list (images not loaded) stays null.
        dest.writeTypedList(this.images);
        dest.writeString(this.productId);
        dest.writeString(this.htmlURL);
        // Each boolean goes as one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte(this.isPremium ? (byte) 1 : (byte) 0);
        dest.writeInt(this.typeInt);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(this.magId);
        // writeValue accepts a null Long, so an unsaved post writes null and its copy gets a null
        // tempIdForParcable.
        dest.writeValue(this.getId());
        dest.writeString(this.Sponsor);
        dest.writeString(this.postType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The Model row id is not restored
     * as such; it is kept only in tempIdForParcable.
     */
    private Post(Parcel in) {
        this.columnSpan = in.readInt();
        this.rowSpan = in.readInt();
        this.position = in.readInt();
        this.pId = in.readString();
        this.idString = in.readString();
        this.date = in.readString();
        this.title = in.readString();
        this.link = in.readString();
        this.indexDescription = in.readString();
        this.Description = in.readString();
        this.author = in.readString();
        this.indexImage = in.readString();
        this.IndexImageTablet = in.readString();
        this.category = in.readString();
        this.subCategory = in.readString();
        this.categoryId = in.readString();
        this.featuredImage = in.readString();
        this.videoUrl = in.readString();
        // null when the images were not loaded, so getImages still queries them.
        this.images = in.createTypedArrayList(ImagesModel.CREATOR);
        this.productId = in.readString();
        this.htmlURL = in.readString();
        this.isPremium = in.readByte() != 0;
        this.typeInt = in.readInt();
        this.isVideo = in.readByte() != 0;
        this.magId = in.readString();
// readValue uses the Long class loader to return the boxed id, or null when null was written;
// Sponsor is read next on the same line, before postType.
this.tempIdForParcable = (Long) in.readValue(Long.class.getClassLoader());        this.Sponsor = in.readString();
        this.postType = in.readString();
    }
}
