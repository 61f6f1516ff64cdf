/*
 * Shows a one-row, horizontally paged watch screen that lists either recent SMS or missed calls.
 * The "screenType" intent extra picks which one, and the entries are packed into the
 * "screenDetail" string. onCreate reads both extras and hands them to the inner adapter through
 * setParams before attaching it, so the column count and the pages reflect them from the first
 * layout pass. The detail is split on "__". Field 0 is a count, each following group of three
 * fields is one entry, and each entry gets its own page. Any other type gives a single page.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class InteractiveActivity extends Activity {

    /**
     * Values of the "screenType" extra. Any value other than SMS or CALLS, including the NONE
     * default, produces a single page.
     */
    public static final int INTERACTIVE_SCREEN_SMS = 0;
    public static final int INTERACTIVE_SCREEN_CALLS = 1;
    public static final int INTERACTIVE_SCREEN_NONE = 2;

    private static final String TAG = "InteractiveActivity";

    GridViewPager gridViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type falls back to NONE. A missing detail stays null, which the adapter turns
        // into a single "no data" page.
        int screenType = getIntent().getIntExtra("screenType", INTERACTIVE_SCREEN_NONE);
        String screenDetail = getIntent().getStringExtra("screenDetail");

        Logger.d(TAG, "onCreate: screenType=" + screenType);
        Logger.d(TAG, "onCreate: screenDetail=" + screenDetail);

        setContentView(R.layout.w_activity_interactive);

        gridViewPager = (GridViewPager) findViewById(R.id.pager);
        // Paints the root of the view hierarchy black behind the pager.
        gridViewPager.getRootView().setBackgroundColor(Color.BLACK);

        MyGridViewPagerAdapter mAdapter = new MyGridViewPagerAdapter();
        mAdapter.setParams(screenType, screenDetail);
        gridViewPager.setAdapter(mAdapter);
    }

    /**
     * Holds the screen type and the raw detail, and builds each page on demand from the detail
     * using its column index, in a single row.
     */
    private class MyGridViewPagerAdapter extends GridPagerAdapter {

        /**
         * -1 marks that setParams has not run, and instantiateItem treats it like missing data.
         */
        private int mScreenType = -1;
        private String mScreenDetail = "";

        /**
         * Must be called before the adapter is set on the pager, since the column count is read
         * from these fields.
         */
        public void setParams(int screenType, String screenDetail) {
            this.mScreenType = screenType;
            mScreenDetail = screenDetail;
        }

        /**
         * For SMS or calls the page count is the smaller of the stated count and the number of
         * complete three-field entries, and never below 1. Example: "5__Ann__1000__Hi" splits into
         * 4 fields, (4-1)/3 = 1 entry, so min(5, 1) = 1 page. "2__A__1__x__B__2__y" gives 7
         * fields, 2 entries and 2 pages.
         */
        @Override
        public int getColumnCount(int row) {
            int i = 1;

            if (mScreenDetail == null) {
                return i;
            }

            // The first field of the detail is the number of items
            String[] splitted = mScreenDetail.split("__");

            if (mScreenType == InteractiveActivity.INTERACTIVE_SCREEN_SMS
                    || mScreenType == InteractiveActivity.INTERACTIVE_SCREEN_CALLS) {
                int messageCount = 1;
                try {
                    // An empty or non-numeric count keeps 1, min keeps to the entries the detail
                    // holds, and max stops a zero or negative count from giving zero pages.
                    messageCount = Integer.parseInt(splitted[0]);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "getColumnCount: Not initialised");
                }
                i = Math.max(1, Math.min(messageCount, (splitted.length - 1) / 3));
            }

            return i;
        }

        @Override
        public int getRowCount() {
            // Every page sits in a single row, so paging runs horizontally over columns.
            return 1;
        }

        /**
         * Every screen type maps to the same item layout through the default branch.
         */
        private int getLayoutFromType() {
            switch (mScreenType) {

                default:
                    return R.layout.w_interactive_grid_view_pager_item;
            }
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public Object instantiateItem(ViewGroup container, int row, int col) {

            // Inflated without attaching because the view is added to the container explicitly
            // below, once its texts are set.
            View view = LayoutInflater.from(InteractiveActivity.this.getApplicationContext()).inflate(getLayoutFromType(), container, false);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setBackgroundColor(Color.WHITE);
            // A multiply colour of black and an add of zero set the drawable's RGB channels to
            // zero, so the icon draws black on the white background set above.
            ColorFilter filter = new LightingColorFilter(Color.BLACK, 0x00000000);
            icon.setColorFilter(filter);

            TextView textName = (TextView) view.findViewById(R.id.textName);
            textName.setTextColor(Color.WHITE);
            TextView textBody = (TextView) view.findViewById(R.id.textBody);
            textBody.setTextColor(Color.WHITE);
            TextView textDate = (TextView) view.findViewById(R.id.textDate);
            textDate.setTextColor(Color.WHITE);

            // The page indicator may be absent from the layout, hence the null checks here and at
            // the end.
            TextView page = (TextView) view.findViewById(R.id.page);
            if (page != null) {
                page.setTextColor(Color.WHITE);
            }

            // Missing or empty detail, or params never set, shows only the no-data text and skips
            // the separator and the page indicator.
            if (mScreenType == -1 || "".equals(mScreenDetail) || mScreenDetail == null) {
                textName.setText(R.string.nodata);
                container.addView(view);
                return view;
            }

            View sep = view.findViewById(R.id.sep);
            sep.setBackgroundColor(Color.WHITE);

            if (mScreenType == InteractiveActivity.INTERACTIVE_SCREEN_SMS) {
                icon.setImageResource(R.drawable.message);
                String[] splitted = mScreenDetail.split("__");

                // Starts at 0 so that an unparsable count shows the no-message text instead of
                // reading entries.
                int messageCount = 0;
                try {
                    messageCount = Integer.parseInt(splitted[0]);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "instantiateItem: Not initialised");
                }

                if (messageCount == 0) {
                    textName.setText(getResources().getString(R.string.int_no_message));
                } else {
                    // Entry col occupies fields col*3+1 to col*3+3: sender, time in epoch
                    // milliseconds, body. For col 1 these are fields 4, 5 and 6.
                    String name = splitted[col * 3 + 1];
                    textName.setText(getResources().getString(R.string.int_from) + name);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The time field is parsed as milliseconds since the epoch and formatted in
                    // the device's default time zone.
                    textDate.setText(getResources().getString(R.string.int_at) + sdf.format(new Date(Long.parseLong(splitted[col * 3 + 2]))));

                    textBody.setText(splitted[col * 3 + 3]);
                }
            } else if (mScreenType == InteractiveActivity.INTERACTIVE_SCREEN_CALLS) {
                icon.setImageResource(R.drawable.missedcalls);

                String[] splitted = mScreenDetail.split("__");

                int callsCount = 0;
                try {
                    callsCount = Integer.parseInt(splitted[0]);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "instantiateItem: Not initialised");
                }

                if (callsCount == 0) {
                    textName.setText(getResources().getString(R.string.int_no_calls));
                } else {
                    // Call entries order their fields differently from SMS: name, then the number
                    // at col*3+2, then the time at col*3+3.
                    String name = splitted[col * 3 + 1];
                    textName.setText(getResources().getString(R.string.int_from) + name);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    textDate.setText(getResources().getString(R.string.int_at) + sdf.format(new Date(Long.parseLong(splitted[col * 3 + 3]))));

                    textBody.setText(getResources().getString(R.string.int_number) + splitted[col * 3 + 2]);
                }
            }

            if (page != null) {
                // Recomputed from the detail on each call. With a single page the indicator is
                // blanked with a space.
                if (getColumnCount(0) > 1) {
                    page.setText("Page " + (col + 1) + "/" + getColumnCount(0));
                } else {
                    page.setText(" ");
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int row, int col, Object view) {
            // Pages are the inflated views themselves, so destroyItem removes the object directly
            // and isViewFromObject is an identity check.
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
