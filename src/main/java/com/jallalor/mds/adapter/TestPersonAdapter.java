/*
 * Shows saved names as buttons. A tap reports the name through onCancel, and a long press shows
 * that row's delete icon and reports the name through onConfirm. setEditMode shows or hides the
 * delete icons on all rows. Tapping a visible delete icon removes the name from the list, saves
 * the remaining list as JSON through PreferenceStore.setTestPerson, and refreshes the list.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.callback.ConfirmCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.List;

public class TestPersonAdapter extends BaseListAdapter<String> {
    private ConfirmCallback listener;
    private PreferenceStore callback;
    private boolean editMode;
    /**
     * The same list given to the base class, kept so deletions can edit it and save the result.
     */
    private List<String> persons;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Refreshes the list so every visible row rebinds and applies the new icon visibility.
        notifyDataSetChanged();
    }

    public TestPersonAdapter(Context context, List<String> data, PreferenceStore callback, ConfirmCallback listener) {
        super(context, data, R.layout.test_person_list_item_view);
        this.listener = listener;
        this.callback = callback;
        this.persons = data;

    }

    @Override
    public void bindViewHolder(ViewHolder holder, String person, int position) {
        holder.getButton(R.id.btTestPerson).setText(person);
        // Visibility is recomputed from editMode on every bind, so an icon shown by a long press
        // is hidden again on the next refresh unless edit mode is on.
        holder.getImageView(R.id.ivDelete).setVisibility(editMode ? View.VISIBLE : View.GONE);

        holder.getButton(R.id.btTestPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap passes the name to onCancel.
                listener.onCancel(person);
            }
        });
        // 切换编辑模式
        holder.getButton(R.id.btTestPerson).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.getImageView(R.id.ivDelete).setVisibility(View.VISIBLE);
                listener.onConfirm(person);
                // Returning true consumes the long press, so the platform does not also deliver
                // the click on release.
                return true;
            }
        });

        // 编辑模式中 删除这一项
        if (holder.getImageView(R.id.ivDelete).getVisibility() == View.VISIBLE) {
            // The delete listener is attached only when the icon is visible at bind time, which
            // after the editMode check above means edit mode is on.
            holder.getImageView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops only the first equal name, so with duplicate names each
                    // tap removes one copy; the whole remaining list is then saved.
                    persons.remove(person);
                    callback.setTestPerson(GsonUtils.toJsonStr(persons));
                    notifyDataSetChanged();
                }
            });
        }
    }
}
