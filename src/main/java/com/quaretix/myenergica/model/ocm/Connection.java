/*
 * Holds one connection record: its own id, a type id next to an optional nested ConnectionType
 * object, a level id, a voltage and a quantity. The class is mapped by Gson and passed between
 * Android components as a Parcelable. The nested ConnectionType is written and read by its own
 * Parcelable code, so its field order is kept there, while this class keeps the order of its six
 * values. Nothing links connectionTypeID to connectionType.getId(); each is set and stored on its
 * own.
 */
package com.quaretix.myenergica.model.ocm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Connection implements Parcelable {
    @Expose private int id;
    @Expose private int connectionTypeID;
    /**
     * May be null when the JSON has no such object; writeParcelable and readParcelable carry that
     * null through the parcel.
     */
    @Expose private ConnectionType connectionType;
    @Expose private int levelID;
    @Expose private int voltage;
    @Expose private int quantity;

    public int getId() {
        return id;
    }

    public Connection setId(int id) {
        this.id = id;
        return this;
    }

    public int getConnectionTypeID() {
        return connectionTypeID;
    }

    public Connection setConnectionTypeID(int connectionTypeID) {
        this.connectionTypeID = connectionTypeID;
        return this;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public Connection setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public int getLevelID() {
        return levelID;
    }

    public Connection setLevelID(int levelID) {
        this.levelID = levelID;
        return this;
    }

    public int getVoltage() {
        return voltage;
    }

    public Connection setVoltage(int voltage) {
        this.voltage = voltage;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    public Connection setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return "Connection{" +
                "id=" + id +
                ", connectionTypeID=" + connectionTypeID +
                ", connectionType=" + connectionType +
                ", levelID=" + levelID +
                ", voltage=" + voltage +
                ", quantity=" + quantity +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, type id, nested type, level, voltage, quantity, and the Parcel constructor
        // must read in this same sequence.
        dest.writeInt(this.id);
        dest.writeInt(this.connectionTypeID);
        // writeParcelable records the class name before the nested fields, so the reading side
        // needs a class loader that can find ConnectionType.
        dest.writeParcelable(this.connectionType, flags);
        dest.writeInt(this.levelID);
        dest.writeInt(this.voltage);
        dest.writeInt(this.quantity);
    }

    public Connection() {
    }

    protected Connection(Parcel in) {
        this.id = in.readInt();
        this.connectionTypeID = in.readInt();
        // ConnectionType's class loader resolves the class name that writeParcelable stored; a
        // null written there comes back as null.
        this.connectionType = in.readParcelable(ConnectionType.class.getClassLoader());
        this.levelID = in.readInt();
        this.voltage = in.readInt();
        this.quantity = in.readInt();
    }

    /**
     * POI's readList uses this, through the class name that writeList stores, to rebuild each
     * Connection in the list.
     */
    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel source) {
            return new Connection(source);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
