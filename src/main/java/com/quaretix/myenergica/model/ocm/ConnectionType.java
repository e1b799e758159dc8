/*
 * Holds one connection type (formal name, discontinued and obsolete flags, id and title), mapped
 * by Gson and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. Connection embeds this object through
 * writeParcelable, so a change in layout here affects every parcelled Connection.
 */
package com.quaretix.myenergica.model.ocm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ConnectionType implements Parcelable {
    @Expose private String formalName;
    /**
     * The getter is isDiscontinued() and the setter setDiscontinued(), but the field keeps the is
     * prefix; Gson maps the field itself, not these methods.
     */
    @Expose private boolean isDiscontinued;
    @Expose private boolean isObsolete;
    @Expose private int id;
    @Expose private String title;

    public String getFormalName() {
        return formalName;
    }

    public ConnectionType setFormalName(String formalName) {
        this.formalName = formalName;
        return this;
    }

    public boolean isDiscontinued() {
        return isDiscontinued;
    }

    public ConnectionType setDiscontinued(boolean discontinued) {
        isDiscontinued = discontinued;
        return this;
    }

    public boolean isObsolete() {
        return isObsolete;
    }

    public ConnectionType setObsolete(boolean obsolete) {
        isObsolete = obsolete;
        return this;
    }

    public int getId() {
        return id;
    }

    public ConnectionType setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ConnectionType setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "ConnectionType{" +
                "formalName='" + formalName + '\'' +
                ", isDiscontinued=" + isDiscontinued +
                ", isObsolete=" + isObsolete +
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
        dest.writeString(this.formalName);
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false; the
        // constructor treats any nonzero byte as true.
        dest.writeByte(this.isDiscontinued ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isObsolete ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    public ConnectionType() {
    }

    /**
     * Reads back in write order: string, two flag bytes, int, string.
     */
    protected ConnectionType(Parcel in) {
        this.formalName = in.readString();
        this.isDiscontinued = in.readByte() != 0;
        this.isObsolete = in.readByte() != 0;
        this.id = in.readInt();
        this.title = in.readString();
    }

    /**
     * Connection's Parcel constructor reaches this creator through readParcelable when rebuilding
     * its nested type.
     */
    public static final Creator<ConnectionType> CREATOR = new Creator<ConnectionType>() {
        @Override
        public ConnectionType createFromParcel(Parcel source) {
            return new ConnectionType(source);
        }

        @Override
        public ConnectionType[] newArray(int size) {
            return new ConnectionType[size];
        }
    };
}
