package com.dailymotion.games.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A game as /games returns it. Equality and hash code include Entity's fields as well as these.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Game extends Entity {

    @SerializedName("title") private String title;
    @SerializedName("cover_800_url") private String coverUrl;

    public Game() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the Entity part.
     */
    protected Game(Parcel in) {
        super(in);
        title = in.readString();
        coverUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(coverUrl);
    }

    /**
     * Android looks up this static field by name to rebuild a Game from a Parcel.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
