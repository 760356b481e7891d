/*
 * One answer option of a verification question, made Parcelable so it can be passed between
 * components. writeToParcel writes the text and then the number, and the Parcel constructor reads
 * them back in that same order.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份验证问题的一个选项
 */
public class AuthenticationOptionsData implements Parcelable {

    private String value;
    private int num;

    public AuthenticationOptionsData() {
    }

    /**
     * Must read fields in exactly the order that writeToParcel writes them, or the values land in
     * the wrong fields.
     */
    AuthenticationOptionsData(Parcel in) {
        value = in.readString();
        num = in.readInt();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeInt(num);
    }

    /**
     * AuthenticationQuestionData uses this to rebuild its list of options from a parcel.
     */
    public static final Creator<AuthenticationOptionsData> CREATOR = new Creator<AuthenticationOptionsData>() {
        @Override
        public AuthenticationOptionsData createFromParcel(Parcel in) {
            return new AuthenticationOptionsData(in);
        }

        @Override
        public AuthenticationOptionsData[] newArray(int size) {
            return new AuthenticationOptionsData[size];
        }
    };
}
