/*
 * Backs a list view with the caller's List<String> held by reference: getCount, getItem and
 * getView read it live, and delete removes from it. Each getView rebinds the row text and replaces
 * the delete button's listener with one that captures the name at that position. Recycled rows
 * therefore never act on a stale name. After a removal, notifyDataSetChanged redraws the list and
 * then OnDeleteListener receives the name.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * Rows of names, each with a delete button (view id "user_delete" in the row layout). Deleting
 * removes the name from the caller's own list, so positions keep matching that list.
 */
public class DeleteableListAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mResource;
    private final int mTextViewId;
    private final int mDeleteViewId;
    private final List<String> mNames;
    private OnDeleteListener mDeleteListener;
    private boolean mNeedConfirm;

    public DeleteableListAdapter(Context context, int resource, int textViewId, List<String> names) {
        mContext = context;
        mResource = resource;
        mTextViewId = textViewId;
        // Looked up by name once, so every row layout passed as resource needs views with both
        // this id and textViewId.
        mDeleteViewId = ResUtil.getId(context, "user_delete");
        mNames = names;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    /**
     * With true, a delete is asked for confirmation first.
     */
    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so the list view never asks for an item.
        return mNames == null ? 0 : mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its text and click listener are rebound below, so
        // nothing from its old position survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        final String name = mNames.get(position);
        ((TextView) convertView.findViewById(mTextViewId)).setText(name);
        convertView.findViewById(mDeleteViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mNeedConfirm) {
                    delete(name);
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setMessage(ResUtil.getString(mContext, "lt_delete_confirm_msg") + "\n" + name)
                        .setPositiveButton(ResUtil.getString(mContext, "lt_delete_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(name);
                            }
                        })
                        .setNegativeButton(ResUtil.getString(mContext, "lt_cancel_text"), null)
                        .show();
            }
        });
        return convertView;
    }

    private void delete(String name) {
        // List.remove(Object) drops only the first equal entry, so with duplicate names one click
        // removes one of them, not necessarily the clicked row.
        mNames.remove(name);
        notifyDataSetChanged();
        if (mDeleteListener != null) {
            mDeleteListener.delete(name);
        }
    }

    public interface OnDeleteListener {
        void delete(String username);
    }
}
