/*
 * Binds parallel arrays of names and icon resource ids to rows of a given layout, one row per
 * position. The row count is fixed in the constructor and prefers the name array. getView inflates
 * a row once, caches its icon and text views in a ViewHolder stored as the row's tag, and on reuse
 * only rebinds them. Icons can be resized to a dp value converted with the screen density.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class SeaUserCenterPresentListAdapter extends BaseAdapter {
    /**
     * Kept as the row's tag so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView textView;
    }

    private float mTextWeight = 0, mIconWeight = 0;
    private int mIconWidth = 0;
    private int mResource;

    private String[] mNameList;// item名字列表
    private int[] mIconIdList;
    /**
     * The name array's length if present, else the icon array's length, else 0, which gives an
     * empty list.
     */
    private int mLength;

    private int mIconId, mNameId;
    private float mScale;

    public SeaUserCenterPresentListAdapter(Activity context, int resource,
                                           String[] nameList, int[] iconIdList) {
        mResource = resource;
        mNameList = nameList;
        mIconIdList = iconIdList;

        // Both arrays are read at the same position, so when both are given each row needs an
        // entry in each.
        if (mNameList != null)
            mLength = mNameList.length;
        else if (mIconIdList != null)
            mLength = mIconIdList.length;

        // Child ids are resolved once by name and reused for every row.
        mIconId = ResUtil.getResId(context, "id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(context, "id", ResId.id.item_name);

        DisplayMetrics densityMetrics = context.getResources().getDisplayMetrics();
        mScale = densityMetrics.density;

    }

    /**
     * Width and height of each row's icon in dp; 0 keeps the size the row layout gives.
     */
    public void setIconWidth(int iconWidth) {
        mIconWidth = iconWidth;
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands for the item, since the data lives in the two arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            // Inflating against parent without attaching gives the row layout params that suit the
            // parent.
            convertView = factory.inflate(mResource, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(mIconId);
            viewHolder.textView = convertView.findViewById(mNameId);
            // Sizing happens only when a row is first inflated, so setIconWidth should be called
            // before rows are built.
            if (viewHolder.icon != null && mIconWidth > 0) {
                viewHolder.icon.getLayoutParams().width = dip2px(mIconWidth);
                viewHolder.icon.getLayoutParams().height = dip2px(mIconWidth);
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            if (viewHolder.icon != null) {
                if (mIconIdList != null) {
                    viewHolder.icon.setImageResource(mIconIdList[position]);
                }
            }

            if (viewHolder.textView != null) {
                if (mNameList != null) {
                    viewHolder.textView.setText(mNameList[position]);
                }
            }
        }
        return convertView;
    }

    /**
     * Rounds dp to pixels by adding 0.5 before truncating: 45 dp at density 2.75 gives 123.75 +
     * 0.5 = 124.25, so 124 px.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * mScale + 0.5F);
    }
}
