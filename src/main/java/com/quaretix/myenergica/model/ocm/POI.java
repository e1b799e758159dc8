/*
 * Groups an operator id, nested operator details, a usage cost text, an address and a list of
 * connections into one Gson-mapped record that can be passed as a Parcelable. writeToParcel hands
 * the nested objects to their own Parcelable code and the list to writeList. The Parcel
 * constructor then reads all of them back in the same order. operatorID and operatorInfo are
 * stored separately, and nothing keeps them in step.
 */
package com.quaretix.myenergica.model.ocm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class POI implements Parcelable {
    @Expose private int operatorID;
    @Expose private OperatorInfo operatorInfo;
    @Expose private String usageCost;
    @Expose private AddressInfo addressInfo;
    /**
     * Stays null when Gson finds no array for it and no setter is called; a parcel round trip then
     * turns that null into an empty list.
     */
    @Expose private List<Connection> connections;


    public int getOperatorID() {
        return operatorID;
    }

    public POI setOperatorID(int operatorID) {
        this.operatorID = operatorID;
        return this;
    }

    public OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    public POI setOperatorInfo(OperatorInfo operatorInfo) {
        this.operatorInfo = operatorInfo;
        return this;
    }

    public String getUsageCost() {
        return usageCost;
    }

    public POI setUsageCost(String usageCost) {
        this.usageCost = usageCost;
        return this;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public POI setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
        return this;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object.
     */
    public List<Connection> getConnections() {
        return connections;
    }

    public POI setConnections(List<Connection> connections) {
        this.connections = connections;
        return this;
    }

    @Override
    public String toString() {
        return "POI{" +
                "operatorID=" + operatorID +
                ", operatorInfo=" + operatorInfo +
                ", usageCost='" + usageCost + '\'' +
                ", addressInfo=" + addressInfo +
                ", connections=" + connections +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operatorID);
        dest.writeParcelable(this.operatorInfo, flags);
        dest.writeString(this.usageCost);
        dest.writeParcelable(this.addressInfo, flags);
        // writeList stores each Connection together with its class name; a null list is written as
        // a length of -1.
        dest.writeList(this.connections);
    }

    public POI() {
    }

    protected POI(Parcel in) {
        this.operatorID = in.readInt();
        this.operatorInfo = in.readParcelable(OperatorInfo.class.getClassLoader());
        this.usageCost = in.readString();
        this.addressInfo = in.readParcelable(AddressInfo.class.getClassLoader());
        // A fresh list is created before readList fills it, so after unparcelling connections is
        // never null, even when it was null at write time.
        this.connections = new ArrayList<Connection>();
        in.readList(this.connections, Connection.class.getClassLoader());
    }

    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
