/*
 * Holds an access error's title, message and raw message as Gson reads them from JSON, and moves
 * them between Android components as a Parcelable. The parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.dailymotion.games.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AccessError implements Parcelable {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("raw_message")
    private String rawMessage;

    /**
     * Reads in the order writeToParcel writes: title, message, rawMessage. Reordering either side
     * would silently swap the string values.
     */
    protected AccessError(Parcel in) {
        title = in.readString();
        message = in.readString();
        rawMessage = in.readString();
    }

    public static final Creator<AccessError> CREATOR = new Creator<AccessError>() {
        @Override
        public AccessError createFromParcel(Parcel in) {
            return new AccessError(in);
        }

        @Override
        public AccessError[] newArray(int size) {
            return new AccessError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(rawMessage);
    }
}
