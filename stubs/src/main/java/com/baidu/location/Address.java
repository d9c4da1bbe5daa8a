// Stands in for Baidu's location Address, the address part of a BDLocation.
package com.baidu.location;

public class Address {
    public String address;
    public String city;
}
