/*
 * Ad configuration read by Gson: an ad type, a token, a logger URL and a string map of extra
 * parameters. It is parcelled so it can pass between Android components.
 */
package com.dailymotion.games.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import lombok.Data;

@Data
public class AdsParams implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("ac_token")
    private String acToken;

    @SerializedName("logger_url")
    private String logUrl;

    @SerializedName("params")
    private HashMap<String, String> params;

    protected AdsParams(Parcel in) {
        type = in.readString();
        // The parcel order here is type, params, acToken, logUrl, not the declaration order; it
        // must match writeToParcel exactly. readValue can restore a map written as null.
        params = (HashMap<String, String>) in.readValue(HashMap.class.getClassLoader());
        acToken = in.readString();
        logUrl = in.readString();
    }

    public static final Creator<AdsParams> CREATOR = new Creator<AdsParams>() {
        @Override
        public AdsParams createFromParcel(Parcel in) {
            return new AdsParams(in);
        }

        @Override
        public AdsParams[] newArray(int size) {
            return new AdsParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeValue tags the value's type, so the HashMap or a null round-trips through
        // readValue.
        dest.writeValue(params);
        dest.writeString(acToken);
        dest.writeString(logUrl);
    }
}
