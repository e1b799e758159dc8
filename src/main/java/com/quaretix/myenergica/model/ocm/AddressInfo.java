/*
 * Holds one address record (id, title, town, two address lines, coordinates, two telephone
 * numbers, and a distance with its unit) as a Gson-mapped value object that can also be passed
 * between Android components as a Parcelable. Each setter returns the same instance, so values can
 * be chained onto a new object. writeToParcel and the Parcel constructor move the eleven fields in
 * one fixed order. A new field must go in at the same position in both methods, or every later
 * field is read from the wrong bytes.
 */
package com.quaretix.myenergica.model.ocm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AddressInfo implements Parcelable {

    @Expose private int id;
    @Expose private String title;
    @Expose private String town;
    @Expose private String addressLine1;
    @Expose private String addressLine2;
    @Expose private double latitude;
    @Expose private double longitude;
    @Expose private String contactTelephone1;
    @Expose private String contactTelephone2;
    @Expose private float distance;
    @Expose private int distanceUnit;

    public int getId() {
        return id;
    }

    /**
     * Setters return this, so calls chain, as in new AddressInfo().setId(1).setTown(t); none of
     * them checks its input, so null strings and any numeric value are stored as given.
     */
    public AddressInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AddressInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTown() {
        return town;
    }

    public AddressInfo setTown(String town) {
        this.town = town;
        return this;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public AddressInfo setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
        return this;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public AddressInfo setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public AddressInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public AddressInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getContactTelephone1() {
        return contactTelephone1;
    }

    public AddressInfo setContactTelephone1(String contactTelephone1) {
        this.contactTelephone1 = contactTelephone1;
        return this;
    }

    public String getContactTelephone2() {
        return contactTelephone2;
    }

    public AddressInfo setContactTelephone2(String contactTelephone2) {
        this.contactTelephone2 = contactTelephone2;
        return this;
    }

    public float getDistance() {
        return distance;
    }

    public AddressInfo setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public AddressInfo setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
        return this;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not; a null string prints as
        // null inside the quotes.
        return "AddressInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", town='" + town + '\'' +
                ", addressLine1='" + addressLine1 + '\'' +
                ", addressLine2='" + addressLine2 + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", contactTelephone1='" + contactTelephone1 + '\'' +
                ", contactTelephone2='" + contactTelephone2 + '\'' +
                ", distance=" + distance +
                ", distanceUnit=" + distanceUnit +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values without names, so this order (int, four strings, two doubles, two
        // strings, float, int) must match the reads in the Parcel constructor exactly.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.town);
        dest.writeString(this.addressLine1);
        dest.writeString(this.addressLine2);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.contactTelephone1);
        dest.writeString(this.contactTelephone2);
        dest.writeFloat(this.distance);
        dest.writeInt(this.distanceUnit);
    }

    /**
     * Leaves every number at zero and every string null; Gson and callers that chain setters start
     * from this state.
     */
    public AddressInfo() {
    }

    /**
     * Reads back in the order writeToParcel wrote; writeString and readString carry null, so a
     * null title stays null rather than turning empty.
     */
    protected AddressInfo(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.town = in.readString();
        this.addressLine1 = in.readString();
        this.addressLine2 = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.contactTelephone1 = in.readString();
        this.contactTelephone2 = in.readString();
        this.distance = in.readFloat();
        this.distanceUnit = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparcelling an AddressInfo, including when
     * POI reads one through readParcelable; newArray lets the framework build typed arrays.
     */
    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel source) {
            return new AddressInfo(source);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
