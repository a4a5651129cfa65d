/*
 * Stand-in for EaseUI's EaseChatRow (com.hyphenate.easeui.widget.chatrow), the Hyphenate chat UI kit, which is not
 * served and whose chat SDK needs native libraries and its own servers. One message in the chat list, built in
 * code: the time, then the sender's avatar and name beside a bubble that each subclass fills.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class EaseChatRow extends LinearLayout {
    /**
     * Clicks in a row, passed to the chat fragment; onBubbleClick returns true when it handled the click.
     */
    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    protected Context context;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    /** The bubble; subclasses add their views to it in onInflateView. */
    protected LinearLayout bubbleLayout;
    protected MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        boolean received = message.direct() == EMMessage.Direct.RECEIVE;
        int pad = dp(8);
        setOrientation(VERTICAL);
        setPadding(pad, pad, pad, pad);

        timeStampView = new TextView(context);
        timeStampView.setTextSize(12);
        timeStampView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setGravity(received ? Gravity.START : Gravity.END);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        userAvatarView = new ImageView(context);
        userAvatarView.setImageResource(android.R.drawable.sym_def_app_icon);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.setMargins(pad, 0, pad, 0);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(received ? Gravity.START : Gravity.END);
        usernickView = new TextView(context);
        usernickView.setTextSize(12);
        usernickView.setVisibility(received ? VISIBLE : GONE);
        column.addView(usernickView);

        bubbleLayout = new LinearLayout(context);
        bubbleLayout.setOrientation(VERTICAL);
        bubbleLayout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setColor(received ? 0xFFFFFFFF : 0xFFA0E759);
        bubbleLayout.setBackground(background);
        column.addView(bubbleLayout);

        if (received) {
            line.addView(userAvatarView, avatarParams);
            line.addView(column);
        } else {
            line.addView(column);
            line.addView(userAvatarView, avatarParams);
        }
        onInflateView();
    }

    /**
     * Shows the message and wires the clicks; the chat list calls it for each row it hands out.
     */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        timeStampView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getMsgTime())));
        EaseUserUtils.setUserAvatar(context, message.getFrom(), userAvatarView, usernickView);
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EaseChatRow.this.itemClickListener == null
                        || !EaseChatRow.this.itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
                    onBubbleClick();
                }
            }
        });
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (EaseChatRow.this.itemClickListener != null) {
                    EaseChatRow.this.itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
                }
                return true;
            }
        });
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EaseChatRow.this.itemClickListener != null) {
                    EaseChatRow.this.itemClickListener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
                }
            }
        });
        userAvatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (EaseChatRow.this.itemClickListener != null) {
                    EaseChatRow.this.itemClickListener.onUserAvatarLongClick(EaseChatRow.this.message.getFrom());
                }
                return true;
            }
        });
        onSetUpView();
    }

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds the row's own views to bubbleLayout; runs inside the constructor, so subclass fields it sets must have
     * no initializer.
     */
    protected abstract void onInflateView();

    /**
     * Shows the message in the row's own views.
     */
    protected abstract void onSetUpView();

    /**
     * A bubble click that the listener did not handle.
     */
    protected abstract void onBubbleClick();
}
