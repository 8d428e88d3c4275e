/*
 * Holds one video as decoded by Gson from the API's flat JSON keys, and lets Android pass it
 * between components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, each after the Entity part handled by the superclass. The methods at
 * the end pick a playable stream URL and report live state from the mode and on-air fields.
 */
package com.dailymotion.games.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the getters, setters and toString, and callSuper makes equals and hashCode
 * include the Entity fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Video extends Entity {

    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    /**
     * Gson treats a dotted name such as "owner.username" as one literal key, not as a path into a
     * nested owner object.
     */
    @SerializedName("owner.username") private String ownerName;
    @SerializedName("owner.avatar_120_url") private String ownerAvatarUrl;
    @SerializedName("audience") private int viewers;
    @SerializedName("views_total") private int totalViews;
    @SerializedName("thumbnail_360_url") private String thumbnailUrl;
    @SerializedName("stream_live_hls_url") protected String streamHLSLiveUrl;
    @SerializedName("stream_live_hls_source_url") protected String streamHLSLiveSourceUrl;
    @SerializedName("stream_h264_ld_url") protected String streamH264LDUrl;
    @SerializedName("stream_h264_url") private String streamH264SDUrl;
    @SerializedName("stream_h264_hq_url") protected String streamH264HQUrl;
    @SerializedName("stream_h264_hd_url") protected String streamH264HDUrl;
    @SerializedName("stream_h264_hd1080_url") protected String streamH264HD1080Url;
    @SerializedName("stream_source_url") protected String streamSourceUrl;
    @SerializedName("game.id") private String gameId;
    @SerializedName("game.title") private String gameTitle;
    @SerializedName("onair") private boolean onAir;
    @SerializedName("duration") private long duration;
    @SerializedName("mode") private String mode;
    @SerializedName("country") private String country;
    @SerializedName("language") private String language;
    @SerializedName("advertising") private AdsParams adsParams;
    @SerializedName("access_error") private AccessError accessError;

    public Video() {
        super();
    }

    /**
     * Any field added later needs the same position here and in writeToParcel, or every value read
     * after it is shifted.
     */
    protected Video(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        ownerName = in.readString();
        ownerAvatarUrl = in.readString();
        viewers = in.readInt();
        totalViews = in.readInt();
        thumbnailUrl = in.readString();
        streamHLSLiveUrl = in.readString();
        streamHLSLiveSourceUrl = in.readString();
        streamH264LDUrl = in.readString();
        streamH264SDUrl = in.readString();
        streamH264HQUrl = in.readString();
        streamH264HDUrl = in.readString();
        streamH264HD1080Url = in.readString();
        streamSourceUrl = in.readString();
        gameId = in.readString();
        gameTitle = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        onAir = in.readByte() != 0;
        duration = in.readLong();
        mode = in.readString();
        country = in.readString();
        language = in.readString();
        // The nested type's class loader lets the parcel rebuild AdsParams; a null written on the
        // other side comes back as null.
        adsParams = in.readParcelable(AdsParams.class.getClassLoader());
        accessError = in.readParcelable(AccessError.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Entity data goes first so that Entity(Parcel) reads it before this class reads its
        // own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(ownerName);
        dest.writeString(ownerAvatarUrl);
        dest.writeInt(viewers);
        dest.writeInt(totalViews);
        dest.writeString(thumbnailUrl);
        dest.writeString(streamHLSLiveUrl);
        dest.writeString(streamHLSLiveSourceUrl);
        dest.writeString(streamH264LDUrl);
        dest.writeString(streamH264SDUrl);
        dest.writeString(streamH264HQUrl);
        dest.writeString(streamH264HDUrl);
        dest.writeString(streamH264HD1080Url);
        dest.writeString(streamSourceUrl);
        dest.writeString(gameId);
        dest.writeString(gameTitle);
        dest.writeByte((byte) (onAir ? 1 : 0));
        dest.writeLong(duration);
        dest.writeString(mode);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeParcelable(adsParams, flags);
        dest.writeParcelable(accessError, flags);
    }



    // Live HLS stream when on air, otherwise the first available H.264 stream (HD, HD1080, HQ, SD, LD).
    public String getBestUrlVideo() {
        // Example: mode "live", onAir false, HD null, HD1080 "x" gives "x". If every H.264 URL is
        // null, the result is null. The HLS source URL and streamSourceUrl are never chosen.
        return isLiveAndOnAir() && streamHLSLiveUrl != null ? streamHLSLiveUrl : streamH264HDUrl != null ?
                streamH264HDUrl : streamH264HD1080Url != null ? streamH264HD1080Url : streamH264HQUrl != null ?
                streamH264HQUrl : streamH264SDUrl != null ? streamH264SDUrl : streamH264LDUrl;
    }

    public boolean isLive() {
        // The match is case-sensitive, and a null mode gives false.
        return "live".equals(mode);
    }

    public boolean isLiveAndOnAir() {
        // A live video whose onAir flag is false counts as not on air, so it gets an H.264 URL
        // from getBestUrlVideo.
        return isOnAir() && isLive();
    }

    public boolean canHaveAds() {
        // Ads need all three: the object present, type exactly "sdk/misavo", and non-null inner
        // params. A missing object gives false, not an exception.
        return adsParams != null && "sdk/misavo".equals(adsParams.getType()) && adsParams.getParams() != null;
    }

    public String getReportStreamType() {
        // Gives "Live" for live mode even when the video is not on air.
        return isLive() ? "Live" : "Video";
    }

    /**
     * Android finds this static field named CREATOR to rebuild a Video from a parcel, using the
     * protected constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        // Every slot of the new array starts as null.
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
