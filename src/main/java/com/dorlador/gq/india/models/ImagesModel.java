package com.dorlador.gq.india.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * ActiveAndroid entity stored in table "ImagesModel": one image of a post, whose "post" column
 * holds the owning Post's id. Read from the post JSON by Gson under the field names.
 */
@Table(name = "ImagesModel")
public class ImagesModel extends Model implements Serializable, Parcelable {
    /**
     * Used by Post's parcel code to read its image list back.
     */
    public static final Creator<ImagesModel> CREATOR = new Creator<ImagesModel>() {
        @Override
        public ImagesModel createFromParcel(Parcel source) {
            return new ImagesModel(source);
        }

        @Override
        public ImagesModel[] newArray(int size) {
            return new ImagesModel[size];
        }
    };
    private static final long serialVersionUID = 1L;

    @Column(name = "post")
    Post post;
    @Column(name = "img_url")
    String imgUrl;
    @Column(name = "img_title")
    String imgTitle;
    @Column(name = "img_description")
    String imgDescription;
    @Column(name = "video_url")
    String videoUrl;

    public ImagesModel() {
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgDescription(String imgDescription) {
        this.imgDescription = imgDescription;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The owning post is not written (the post parcels its images); the order must match
     * ImagesModel(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgTitle);
        dest.writeString(this.imgDescription);
        dest.writeString(this.videoUrl);
    }

    private ImagesModel(Parcel in) {
        this.imgUrl = in.readString();
        this.imgTitle = in.readString();
        this.imgDescription = in.readString();
        this.videoUrl = in.readString();
    }
}
