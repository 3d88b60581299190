/*
 * Base record for a picked file, holding only its path. Equality compares paths ignoring case. It
 * writes the path alone to a Parcel, and subclasses write their own fields after it. It is also
 * Serializable.
 */
package com.lzy.imagepicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PickFile implements Parcelable, Serializable {
    public String path;


    @Override
    public boolean equals(Object o) {
        if (o instanceof PickFile) {
            PickFile model = (PickFile) o;
            // This record's path must be non-null for the comparison.
            return this.path.equalsIgnoreCase(model.path);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first, so the path is always the first value in the parcel.
        dest.writeString(this.path);
    }

    public PickFile() {
    }

    protected PickFile(Parcel in) {
        this.path = in.readString();
    }
}
