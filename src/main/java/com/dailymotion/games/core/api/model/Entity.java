/*
 * Base Parcelable for API objects with a string id. Subclasses write and read the id first through
 * these super calls.
 */
package com.dailymotion.games.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public abstract class Entity implements Parcelable {

    private String id;

    public Entity() {}

    protected Entity(Parcel in) {
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
