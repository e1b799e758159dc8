/*
 * Holds an operator's website address, id and title as a Gson-mapped value that POI embeds and
 * passes through Android's Parcel mechanism. writeToParcel and the Parcel constructor move the
 * three fields as string, int, string, and both must change together.
 */
package com.quaretix.myenergica.model.ocm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class OperatorInfo implements Parcelable {
    @Expose private String websiteURL;
    @Expose private int id;
    @Expose private String title;

    public String getWebsiteURL() {
        return websiteURL;
    }

    /**
     * Stores the string as given with no URL check, so null or malformed text passes through.
     */
    public OperatorInfo setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
        return this;
    }

    public int getId() {
        return id;
    }

    public OperatorInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public OperatorInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "OperatorInfo{" +
                "websiteURL='" + websiteURL + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.websiteURL);
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    public OperatorInfo() {
    }

    /**
     * A websiteURL or title that was null when written with writeString is read back as null.
     */
    protected OperatorInfo(Parcel in) {
        this.websiteURL = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
    }

    /**
     * POI's Parcel constructor reaches this creator through readParcelable with OperatorInfo's
     * class loader.
     */
    public static final Creator<OperatorInfo> CREATOR = new Creator<OperatorInfo>() {
        @Override
        public OperatorInfo createFromParcel(Parcel source) {
            return new OperatorInfo(source);
        }

        @Override
        public OperatorInfo[] newArray(int size) {
            return new OperatorInfo[size];
        }
    };
}
