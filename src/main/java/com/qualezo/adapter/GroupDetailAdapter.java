/*
 * Lays out group members as avatar tiles followed by two action tiles, an add tile and a delete
 * tile, which setContacts places after the contacts. getView picks a tile's look from its position
 * relative to getCount and from showActions and editMode. With actions shown, the two tiles either
 * toggle edit mode or pass an edit request to the listener, and member tiles show a delete icon
 * while editing. Without actions the two tiles are hidden. Edit and delete requests go out through
 * GroupDetailListener.
 */
package com.qualezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseUserUtils;
import com.qualezo.R;
import com.qualezo.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction; when false the two trailing tiles are GONE and no click handlers are
     * set.
     */
    private boolean showActions;
    private boolean editMode;

    private List<ContactBean> contacts = new ArrayList<>();

    private GroupDetailListener listener;

    public GroupDetailAdapter(Context context, boolean showActions, GroupDetailListener listener) {
        this.context = context;
        this.showActions = showActions;
        this.listener = listener;
    }

    /**
     * Inserts delete last and add first; setContacts then prepends the contacts, which puts add
     * just before delete.
     */
    private void addAddAndDeleteItems(){
        ContactBean add = new ContactBean("add");
        ContactBean delete = new ContactBean("delete");
        contacts.add(delete);
        contacts.add(0, add);
    }

    public void setContacts(List<ContactBean> contacts) {
        final int COUNT = 0;
        // COUNT is 0, so any non-null list, empty or not, rebuilds the data; a null list keeps the
        // old data and only refreshes. Example: three contacts give [c1, c2, c3, add, delete],
        // five items.
        if(contacts != null && contacts.size() >= COUNT){
            this.contacts.clear();
            addAddAndDeleteItems();
            this.contacts.addAll(0, contacts);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows change on the next getView pass, for example after
     * notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if(convertView == null){
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_groupdetail, null);
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_group_detail_photo);
            holder.deleteIcon = (ImageView)convertView.findViewById(R.id.iv_group_detail_delete);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_group_detail_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }
        final ContactBean contact = contacts.get(position);
        if(showActions){
            // With five items ADD is 3 and DELETE is 4; the tiles are found only by position, so
            // they must stay the last two entries.
            final int ADD = this.getCount() - 2;
            final int DELETE = this.getCount() - 1;
            if(position == DELETE){
                if(editMode){
                    // INVISIBLE rather than GONE keeps the tile's grid cell while editing.
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.INVISIBLE);
                }
            } else if(position == ADD){
                if(editMode) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.INVISIBLE);
                }
            } else {
                convertView.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                EaseUserUtils.setUserAvatar(context, contact.getHxid(), holder.avatar, holder.nameText);
                if(editMode){
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }

            // The last tile's avatar enters edit mode once and redraws all rows so members show
            // their delete icons.
            if(position == getCount() - 1) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!editMode){
                            editMode = true;
                            notifyDataSetChanged();
                        }
                    }
                });
            } else if(position == getCount() - 2){
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The second-to-last tile hands the request to the listener; the adapter
                        // does not change its data here.
                        listener.onEditClick();
                    }
                });
            } else {
                // Member tiles drop any avatar click left from a recycled tile view, and their
                // delete icon reports this row's contact.
                holder.avatar.setOnClickListener(null);
                holder.avatar.setClickable(false);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeleteClick(contact);
                    }
                });
            }
        } else {
            // Without actions the two trailing tiles are still counted but take no space.
            if(position == (getCount() - 1) || position == (getCount() - 2)){
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                EaseUserUtils.setUserAvatar(context, contact.getHxid(), holder.avatar, holder.nameText);
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class GroupViewHolder {
        private ImageView avatar;
        private ImageView deleteIcon;
        private TextView nameText;
    }

    public interface GroupDetailListener {
        void onEditClick();
        void onDeleteClick(ContactBean contact);
    }
}
