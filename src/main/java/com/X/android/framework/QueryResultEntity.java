/*
 * Carries a query result, made of a command string and four int values, between a Bundle, a Parcel
 * and copies; ChannelHandler takes one from a message's obj and passes it to onQueryResult. The
 * Bundle methods share a fixed key set and the Parcel methods a fixed field order, so values
 * survive a round trip. createFromBundle maps a null Bundle to null instead of throwing.
 */
package com.X.android.framework;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

//查询结果数据类
public class QueryResultEntity implements Parcelable
{
    /**
     * The static creator Android looks up when unparceling a Parcelable.
     */
    public static final Creator CREATOR;
    /**
     * Keys shared by the Bundle constructor and extractBundle; changing one without the other
     * loses that value on the round trip.
     */
    public static final String CMD_STRING_ID_KEY = "Cmd_String";
    public static final String RESULT_APP_KEY = "Result_App";
    public static final String RESULT_ERROR_KEY = "Result_Error";
    public static final String RESULT_L_KEY = "Result_L";
    public static final String RESULT_M_KEY = "Result_M";
    private static final String TAG = "QueryResultEntity";
    private String mCmdString;
    private int mResultApp;
    private int mResultError;
    private int mResultL;
    private int mResultM;
    
    static {
        CREATOR = new QueryResultEntityCreator();
    }
    
    /**
     * Defaults are an empty command string and all four ints 0.
     */
    public QueryResultEntity() {
        this.mCmdString = "";
        this.mResultL = 0;
        this.mResultM = 0;
        this.mResultApp = 0;
        this.mResultError = 0;
    }
    
    /**
     * Absent keys give null for the command string and 0 for each int, so a Bundle without
     * Result_Error reads mResultError as 0, as the default constructor does.
     */
    protected QueryResultEntity(final Bundle bundle) {
        this.mCmdString = bundle.getString("Cmd_String");
        this.mResultL = bundle.getInt("Result_L");
        this.mResultM = bundle.getInt("Result_M");
        this.mResultApp = bundle.getInt("Result_App");
        this.mResultError = bundle.getInt("Result_Error");
    }
    
    private QueryResultEntity(final Parcel parcel) {
        this.readFromParcel(parcel);
    }
    
    /**
     * Copies field by field; the String is immutable and the rest are primitives, so the two
     * objects change independently.
     */
    public QueryResultEntity(final QueryResultEntity queryResultEntity) {
        this.mCmdString = queryResultEntity.mCmdString;
        this.mResultL = queryResultEntity.mResultL;
        this.mResultM = queryResultEntity.mResultM;
        this.mResultApp = queryResultEntity.mResultApp;
        this.mResultError = queryResultEntity.mResultError;
    }
    
    /**
     * A null Bundle gives null, so callers have to check the result.
     */
    public static final QueryResultEntity createFromBundle(final Bundle bundle) {
        QueryResultEntity queryResultEntity;
        if (bundle != null) {
            queryResultEntity = new QueryResultEntity(bundle);
        }
        else {
            queryResultEntity = null;
        }
        return queryResultEntity;
    }
    
    @Override
    public int describeContents() {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }
    
    public Bundle extractBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("Cmd_String", this.mCmdString);
        bundle.putInt("Result_L", this.mResultL);
        bundle.putInt("Result_M", this.mResultM);
        bundle.putInt("Result_App", this.mResultApp);
        bundle.putInt("Result_Error", this.mResultError);
        return bundle;
    }
    
    public String getCmdString() {
        return this.mCmdString;
    }
    
    public int getResultApp() {
        return this.mResultApp;
    }
    
    public int getResultError() {
        return this.mResultError;
    }
    
    public int getResultL() {
        return this.mResultL;
    }
    
    public int getResultM() {
        return this.mResultM;
    }
    
    /**
     * Reads in the exact order writeToParcel writes: command string, L, M, App, Error. Reordering
     * one side alone shifts every later value.
     */
    public void readFromParcel(final Parcel parcel) {
        this.mCmdString = parcel.readString();
        this.mResultL = parcel.readInt();
        this.mResultM = parcel.readInt();
        this.mResultApp = parcel.readInt();
        this.mResultError = parcel.readInt();
    }
    
    public void setCmdString(final String mCmdString) {
        this.mCmdString = mCmdString;
    }
    
    public void setResultApp(final int mResultApp) {
        this.mResultApp = mResultApp;
    }
    
    public void setResultError(final int mResultError) {
        this.mResultError = mResultError;
    }
    
    public void setResultL(final int mResultL) {
        this.mResultL = mResultL;
    }
    
    public void setResultM(final int mResultM) {
        this.mResultM = mResultM;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.mCmdString);
        parcel.writeInt(this.mResultL);
        parcel.writeInt(this.mResultM);
        parcel.writeInt(this.mResultApp);
        parcel.writeInt(this.mResultError);
    }
}
