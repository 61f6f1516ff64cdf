// Stand-in for the Wear support library's ComplicationProviderInfo: which provider the chooser picked,
// from which app, and the complication type it will give.
package android.support.wearable.complications;

import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {

    public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
        @Override
        public ComplicationProviderInfo createFromParcel(Parcel in) {
            // Only the two names and the type go through the parcel; the Wear library's class also
            // carries the app and provider icons.
            return new ComplicationProviderInfo(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public ComplicationProviderInfo[] newArray(int size) {
            return new ComplicationProviderInfo[size];
        }
    };

    public final String appName;
    public final String providerName;
    public final int complicationType;

    public ComplicationProviderInfo(String appName, String providerName, int complicationType) {
        this.appName = appName;
        this.providerName = providerName;
        this.complicationType = complicationType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(providerName);
        dest.writeInt(complicationType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ComplicationProviderInfo{appName=" + appName + ", providerName=" + providerName
                + ", complicationType=" + complicationType + "}";
    }
}
