// Stand-in for the Wear support library's ComplicationData: the data a provider gives one
// complication, made with its Builder (by whoever plays the system and its providers).
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_DATA = 10;

    private final int mType;
    private ComplicationText mShortText;
    private Icon mIcon;
    private Icon mSmallImage;
    private float mValue;
    private float mMinValue;
    private float mMaxValue;
    private PendingIntent mTapAction;

    private ComplicationData(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public Icon getSmallImage() {
        return mSmallImage;
    }

    public float getValue() {
        return mValue;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    public static class Builder {

        private final ComplicationData mData;

        public Builder(int type) {
            mData = new ComplicationData(type);
        }

        public Builder setShortText(ComplicationText shortText) {
            mData.mShortText = shortText;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mData.mIcon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mData.mSmallImage = smallImage;
            return this;
        }

        public Builder setValue(float value) {
            mData.mValue = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mData.mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mData.mMaxValue = maxValue;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mData.mTapAction = tapAction;
            return this;
        }

        /**
         * Returns the builder's own object, so setters called after build still change the built
         * data. The Wear library's build checks the fields its type requires and throws
         * IllegalStateException when one is missing; this stub checks nothing.
         */
        public ComplicationData build() {
            return mData;
        }
    }
}
