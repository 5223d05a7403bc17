/*
 * Plain serializable record of one delivery address: contact name and phone, country, province,
 * city, street, house and building, a free-text address, coordinates held as strings and an int
 * default flag; coordType starts as "bd09ll" unless overwritten.
 */
package com.galmenix.android.sdk.module.address.entity;

import java.io.Serializable;

public class HAddress implements Serializable {
    public static final int DEFAULT = 1;
    public long id;
    public String name;
    public String phoneNum;
    public String province;
    public String city;
    public String street;
    public String houseNum;
    public String buildingName;
    public String address;
    public int isDefault;
    public String longitude;
    public String latitude;
    public String country;
    public String coordType = "bd09ll";
}
