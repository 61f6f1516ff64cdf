package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.graphics.Color;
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

/**
 * Full-screen pager for the "screenDetail" intent extra of the Gmail widget, with one row and one
 * column per Gmail account. The detail is "count__account__unread__account__unread...", count
 * being the number of accounts listed and unread the account's unread inbox conversations, as the
 * phone reads them from the Gmail content provider.
 */
public class EmailsActivity extends Activity {

    private static final String TAG = "EmailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String screenDetail = getIntent().getStringExtra("screenDetail");
        Logger.d(TAG, "onCreate: screenDetail=" + screenDetail);

        setContentView(R.layout.w_activity_interactive);

        GridViewPager gridViewPager = (GridViewPager) findViewById(R.id.pager);
        gridViewPager.getRootView().setBackgroundColor(Color.BLACK);
        gridViewPager.setAdapter(new EmailsGridViewPagerAdapter(screenDetail));
    }

    /**
     * Pages over the accounts of the detail, parsed once. Only the accounts actually present in the
     * detail get a page, whatever its count says.
     */
    private class EmailsGridViewPagerAdapter extends GridPagerAdapter {

        private final String[] mSplitted;
        private final int mAccountCount;

        EmailsGridViewPagerAdapter(String screenDetail) {
            mSplitted = screenDetail == null || "".equals(screenDetail) ? null : screenDetail.split("__");
            int accountCount = 0;
            if (mSplitted != null) {
                try {
                    accountCount = Math.min(Integer.parseInt(mSplitted[0]), (mSplitted.length - 1) / 2);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "EmailsGridViewPagerAdapter: Not initialised");
                }
            }
            mAccountCount = accountCount;
        }

        @Override
        public int getColumnCount(int row) {
            return Math.max(1, mAccountCount);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int row, int col) {

            View view = LayoutInflater.from(EmailsActivity.this.getApplicationContext()).inflate(R.layout.w_interactive_grid_view_pager_item, container, false);

            // Same look as the SMS and calls pages: a black icon on white, white texts.
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setBackgroundColor(Color.WHITE);
            icon.setColorFilter(new LightingColorFilter(Color.BLACK, 0x00000000));

            TextView textName = (TextView) view.findViewById(R.id.textName);
            textName.setTextColor(Color.WHITE);
            TextView textBody = (TextView) view.findViewById(R.id.textBody);
            textBody.setTextColor(Color.WHITE);
            // An account has no time, so the date line is left out.
            view.findViewById(R.id.textDate).setVisibility(View.GONE);
            TextView page = (TextView) view.findViewById(R.id.page);
            page.setTextColor(Color.WHITE);

            if (mSplitted == null) {
                textName.setText(R.string.nodata);
                container.addView(view);
                return view;
            }

            view.findViewById(R.id.sep).setBackgroundColor(Color.WHITE);
            icon.setImageResource(R.drawable.widget_email);

            if (mAccountCount <= 0) {
                textName.setText(R.string.int_no_email);
            } else {
                // Account entry col uses fields 2*col+1 and 2*col+2 as account name and unread count.
                textName.setText(mSplitted[col * 2 + 1]);
                textBody.setText(getResources().getString(R.string.int_unread_email, mSplitted[col * 2 + 2]));
            }

            page.setText(mAccountCount > 1 ? getResources().getString(R.string.int_page, col + 1, mAccountCount) : " ");
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int row, int col, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
