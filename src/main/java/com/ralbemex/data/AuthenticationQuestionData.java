/*
 * A verification question with its number and its answer options, made Parcelable so it can be
 * passed between components. writeToParcel writes the text, then the number, then the options as a
 * typed list. The Parcel constructor reads them in that same order and rebuilds each option
 * through AuthenticationOptionsData.CREATOR.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 身份验证问题及其选项
 */
public class AuthenticationQuestionData implements Parcelable {

    private String value;
    private int questionNum;
    /**
     * Null until it is set; getOptions and setOptions pass the list reference itself, so changes
     * made through either one are visible to the holder.
     */
    private List<AuthenticationOptionsData> options;

    public AuthenticationQuestionData() {
    }

    AuthenticationQuestionData(Parcel in) {
        value = in.readString();
        questionNum = in.readInt();
        // Builds a fresh list from the parcel through the option CREATOR; it stays last to match
        // the write order.
        options = in.createTypedArrayList(AuthenticationOptionsData.CREATOR);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public List<AuthenticationOptionsData> getOptions() {
        return options;
    }

    public void setOptions(List<AuthenticationOptionsData> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeInt(questionNum);
        // Kept last so the Parcel constructor can read value and questionNum first; each option is
        // written through its own writeToParcel.
        dest.writeTypedList(options);
    }

    public static final Creator<AuthenticationQuestionData> CREATOR = new Creator<AuthenticationQuestionData>() {
        @Override
        public AuthenticationQuestionData createFromParcel(Parcel in) {
            return new AuthenticationQuestionData(in);
        }

        @Override
        public AuthenticationQuestionData[] newArray(int size) {
            return new AuthenticationQuestionData[size];
        }
    };
}
