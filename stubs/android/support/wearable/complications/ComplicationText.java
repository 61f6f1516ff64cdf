// Stand-in for the Wear support library's ComplicationText: a plain text of a complication.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {

    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    /** The text to show at the given time; a plain text is the same at every time. */
    public CharSequence getText(Context context, long currentTimeMillis) {
        return mText;
    }
}
