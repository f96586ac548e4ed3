/*
 * Data holders for the app list and for version checks. App carries display fields and a store
 * flag read through its accessor. AppVersion adds Parcelable support: writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, and CREATOR lets Android
 * rebuild instances from a Parcel.
 */
package com.welsabex.support.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the maker's apps, as the app list gives it.
 */
public class App {
    public String name;
    public String des;
    public String iconUrl;
    public String indexUrl;
    /** Shown with a mark (new or recommended). */
    public boolean mark;
    /** Published only in Meizu's store. */
    public boolean meizu;

    /**
     * Plain accessor over the meizu field.
     */
    public boolean isMeizuApp() {
        return meizu;
    }

    /**
     * The latest version of an app, as the version endpoint gives it. Parcelable so that an
     * update notification can carry it.
     */
    public static class AppVersion implements Parcelable {
        public int versionCode;
        public String versionName;
        public String changeLog;
        public String dlUrl;
        /** A download address that, when set, is used instead of dlUrl. */
        public String exDlUrl;
        public boolean forceUpdate;
        public boolean needUpdate;
        /** The update is offered through the WeChat official account. */
        public boolean gzh;

        public AppVersion() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: one int, four strings, then three flag
         * bytes. A new field must go into the same place in both methods, or every later field is
         * read wrongly.
         */
        protected AppVersion(Parcel in) {
            versionCode = in.readInt();
            versionName = in.readString();
            changeLog = in.readString();
            dlUrl = in.readString();
            exDlUrl = in.readString();
            // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            forceUpdate = in.readByte() != 0;
            needUpdate = in.readByte() != 0;
            gzh = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(versionCode);
            dest.writeString(versionName);
            dest.writeString(changeLog);
            dest.writeString(dlUrl);
            dest.writeString(exDlUrl);
            dest.writeByte((byte) (forceUpdate ? 1 : 0));
            dest.writeByte((byte) (needUpdate ? 1 : 0));
            dest.writeByte((byte) (gzh ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, so the contents flags are zero.
            return 0;
        }

        /**
         * Android calls this to rebuild instances when a Parcel holding an AppVersion is read
         * back.
         */
        public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
            @Override
            public AppVersion createFromParcel(Parcel in) {
                return new AppVersion(in);
            }

            @Override
            public AppVersion[] newArray(int size) {
                return new AppVersion[size];
            }
        };
    }
}
