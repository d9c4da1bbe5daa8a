// Stands in for Baidu map SDK's coordinate types.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
