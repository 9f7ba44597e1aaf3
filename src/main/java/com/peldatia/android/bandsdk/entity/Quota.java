/*
 * Holds one usage quota (total, remaining, expiry) and lets it travel between Android components
 * as a Parcelable. The JSON constructor and the Parcel constructor both fill the same three
 * fields, and the getters only read them.
 */
package com.peldatia.android.bandsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Quota implements Parcelable {

    private int total;
    private int remaining;
    private long expiredIn;

    /**
     * A null object or a missing key leaves that field at zero, so a quota with no data reads as
     * total 0, remaining 0, expiredIn 0.
     */
    public Quota(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.total = jsonObject.optInt("total", 0);
            this.remaining = jsonObject.optInt("remaining", 0);
            this.expiredIn = jsonObject.optLong("expired_in", 0);
        }
    }

    public int getTotal() {
        return total;
    }

    public int getRemaining() {
        return remaining;
    }

    public long getExpiredIn() {
        return expiredIn;
    }

    public static final Creator<Quota> CREATOR = new Creator<Quota>() {
        @Override
        public Quota createFromParcel(Parcel source) {
            return new Quota(source);
        }

        @Override
        public Quota[] newArray(int size) {
            return new Quota[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (int total, int remaining, long expiredIn) must match the read
        // order in Quota(Parcel); reordering one side corrupts the values that come back.
        dest.writeInt(this.total);
        dest.writeInt(this.remaining);
        dest.writeLong(this.expiredIn);
    }

    protected Quota(Parcel in) {
        this.total = in.readInt();
        this.remaining = in.readInt();
        this.expiredIn = in.readLong();
    }
}
