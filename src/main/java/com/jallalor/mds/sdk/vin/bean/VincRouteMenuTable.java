/*
 * Extends RouteMenuTable with four string columns of the menu table: a diagnose path and name, and
 * a function path and name. It carries all of them across Parcels. The parent's fields go first,
 * then diagnosePath, diagnoseName, functionPath and functionName, in both writeToParcel and the
 * Parcel constructor, so the two must be changed together. Its own CREATOR rebuilds this subclass,
 * so an unparcelled instance keeps the extra fields.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "menu")
public class VincRouteMenuTable extends RouteMenuTable {

    @Column(name = DIAGNOSE_PATH)
    private String diagnosePath;

    @Column(name = DIAGNOSE_NAME)
    private String diagnoseName;

    public static final String DIAGNOSE_PATH = "diagnosePath";
    public static final String DIAGNOSE_NAME = "diagnoseName";

    public String getDiagnoseName() {
        return diagnoseName;
    }

    public String getDiagnosePath() {
        return diagnosePath;
    }


    /**
     * functionName and functionPath are declared below these accessors; where a field sits in the
     * source has no effect on the Parcel layout, which only writeToParcel and the Parcel
     * constructor fix.
     */
    public String getFunctionName() {
        return functionName;
    }


    public String getFunctionPath() {
        return functionPath;
    }

    public void setDiagnoseName(String diagnoseName) {
        this.diagnoseName = diagnoseName;
    }

    public void setDiagnosePath(String diagnosePath) {
        this.diagnosePath = diagnosePath;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionPath(String functionPath) {
        this.functionPath = functionPath;
    }

    @Column(name = FUNCTION_NAME)
    private String functionName;

    @Column(name = FUNCTION_PATH)
    private String functionPath;
    public static final String FUNCTION_NAME = "functionName";
    public static final String FUNCTION_PATH = "functionPath";
    public VincRouteMenuTable() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first, so the four subclass strings follow them in the same
        // Parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(this.diagnosePath);
        dest.writeString(this.diagnoseName);
        dest.writeString(this.functionPath);
        dest.writeString(this.functionName);
    }

    protected VincRouteMenuTable(Parcel in) {
        // super(in) must run first so it reads the parent's fields before this class reads its own
        // four strings in the order they were written.
        super(in);
        this.diagnosePath = in.readString();
        this.diagnoseName = in.readString();
        this.functionPath = in.readString();
        this.functionName = in.readString();
    }

    public static final Parcelable.Creator<VincRouteMenuTable> CREATOR = new Parcelable.Creator<VincRouteMenuTable>() {
        @Override
        public VincRouteMenuTable createFromParcel(Parcel source) {
            return new VincRouteMenuTable(source);
        }

        @Override
        public VincRouteMenuTable[] newArray(int size) {
            return new VincRouteMenuTable[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the added fields holds a file descriptor.
        return 0;
    }
}
