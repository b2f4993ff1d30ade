/*
 * Shows message-center entries with a type icon, a type title, a summary and a month-day time, and
 * supports a choice mode for selecting messages. The list-wide isChoiceMode flag, toggled by
 * swithChoiceMode, only shows or hides each row's check image. The per-item selection lives on
 * each Information's own choice-mode flag, which is flipped by tapping that row's check image.
 * setDataSource replaces the data wholesale and keeps the caller's list by reference.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.Information;
import com.zalsarel.android.mo.domain.dto.Information.MatterType;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter {
    /**
     * Starts empty so getCount returns 0 before setDataSource is called.
     */
    private List<Information> informations = new ArrayList<Information>();

    private boolean isChoiceMode = false;

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return informations.size();
    }

    @Override
    public Object getItem(int position) {
        return informations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view with no tag is inflated again rather than reused, because the holder is read from
        // the tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_message_list, null);
            holder.mMessageTypeImage = (ImageView) convertView.findViewById(R.id.mDataSmileImg);
            holder.mMessageType = (TextView) convertView.findViewById(R.id.mMessageType);
            holder.mMessageDateTime = (TextView) convertView.findViewById(R.id.mMessageDateTime);
            holder.mMessageSummary = (TextView) convertView.findViewById(R.id.mMessageSummary);
            holder.mMessageCheckImage = (ImageView) convertView.findViewById(R.id.mMessageCheckImage);
            holder.bottomLineView = convertView.findViewById(R.id.bottomLineView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Information info = informations.get(position);
        holder.mMessageTypeImage.setImageResource(getIconResourceWithCardType(info.getMessageType()));
        holder.mMessageType.setText(getMatterTitle(info.getMessageType()));
        holder.mMessageSummary.setText(info.getTitle());
        // getTime() must be non-null, since longValue() on a null Long throws.
        holder.mMessageDateTime.setText(TimeUtil.toMDHM(info.getTime().longValue()));
        if (isChoiceMode) {
            holder.mMessageCheckImage.setVisibility(View.VISIBLE);
        } else {
            holder.mMessageCheckImage.setVisibility(View.GONE);
        }
        // The check icon is repainted on every bind because a recycled view may still show the
        // previous item's checked state.
        switchItemEditState(holder.mMessageCheckImage, info);

        // Only the last row hides its divider. For example, with 3 items, positions 0 and 1 show
        // the line and position 2 hides it. INVISIBLE keeps the row height unchanged.
        if (position == getCount() - 1) {
            holder.bottomLineView.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }

        // holder is assigned in two branches, so it is not effectively final; this final copy is
        // what the anonymous listener can capture.
        final ImageView mMessageCheckImage = holder.mMessageCheckImage;
        // Each bind installs a new listener bound to this position's info, so a recycled row
        // toggles the item it now shows.
        holder.mMessageCheckImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the selection on the data item itself and repaints only this icon, without
                // a full notifyDataSetChanged.
                info.setChoiceMode(!info.isChoiceMode());
                switchItemEditState(mMessageCheckImage, info);
            }
        });
        return convertView;
    }

    private void switchItemEditState(ImageView checkImage, Information mInformation) {
        if (mInformation.isChoiceMode()) {
            checkImage.setImageResource(R.drawable.message_edit_checked);
        } else {
            checkImage.setImageResource(R.drawable.message_edit_unchecked);
        }
    }

    class ViewHolder {
        ImageView mMessageTypeImage;
        ImageView mMessageCheckImage;
        TextView mMessageDateTime;
        TextView mMessageType;
        TextView mMessageSummary;
        View bottomLineView;
    }

    /**
     * The five share and to-do types share the calendar icon, SYSTEM gets the system icon, and any
     * other type keeps ic_launcher. messageType must be non-null, since a switch on a null enum
     * throws NullPointerException.
     */
    private int getIconResourceWithCardType(MatterType messageType) {
        int mResourceId = R.drawable.ic_launcher;
        switch (messageType) {
        case SHARE_PENDING:
        case SHARE_ACCEPT:
        case SHARE_REJECT:
        case TODO_DELETED:
        case TODO_MODIFIED: {
            mResourceId = R.drawable.notification_calendar;
            break;
        }
        case SYSTEM: {
            mResourceId = R.drawable.notification_system;
            break;
        }
        default:
            break;
        }
        return mResourceId;
    }

    /**
     * Uses the same grouping as the icon mapping; any other type yields an empty title.
     */
    private String getMatterTitle(MatterType messageType) {
        String matterTitle = "";

        switch (messageType) {
        case SHARE_PENDING:
        case SHARE_ACCEPT:
        case SHARE_REJECT:
        case TODO_DELETED:
        case TODO_MODIFIED: {
            matterTitle = getContext().getString(R.string.message_matter_title_matterNofi);
            break;
        }
        case SYSTEM: {
            matterTitle = getContext().getString(R.string.message_matter_title_systemNofi);
            break;
        }
        default:
            break;
        }
        return matterTitle;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setDataSource(List<Information> informations) {
        this.informations = informations;
    }

    public List<Information> getDataResource() {
        return informations;
    }

    /**
     * Rebinds every row so each check image is shown or hidden. The per-item selections stored on
     * the Information objects are left as they are.
     */
    public void swithChoiceMode() {
        this.isChoiceMode = !isChoiceMode;
        notifyDataSetChanged();
    }

    public boolean isChoiceMode() {
        return this.isChoiceMode;
    }
}
