package com.qualezo.fragment;

import android.content.Intent;
import android.view.View;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.qualezo.R;
import com.qualezo.activity.ChatActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.MessageActivity;
import com.qualezo.activity.OnLineCureActivity;
import com.qualezo.activity.ReturnVisitActivity;
import com.qualezo.activity.TransferRecordActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.constant.CacheTimes;
import com.qualezo.localdb.VisitStore;
import com.qualezo.util.CaseFileUtils;

import java.util.List;

/**
 * 消息页面
 *
 */
public class MessageFragment extends EaseConversationListFragment implements View.OnClickListener {
    private VisitStore appData;

    private View systemMessageView;
    private View transferRecordView;
    private View visitRecordView;
    private View headerView;
    private HomeActivity activity;

    @Override
    protected void initView() {
        super.initView();

        activity = (HomeActivity) getActivity();
        appData = ((MyApplication) getActivity().getApplication()).database;

        headerView = View.inflate(activity, R.layout.message_header, null);
        conversationListView.addHeaderView(headerView);

        transferRecordView = headerView.findViewById(R.id.transfer_record);
        visitRecordView = headerView.findViewById(R.id.visit_record);
        systemMessageView = headerView.findViewById(R.id.system_message);

        setConversationListItemClickListener(new EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", conversation.conversationId());
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    intent.putExtra("chatType", 2);
                    startActivity(intent);
                } else {
                    if (appData.hasVisit(conversation.conversationId(), null)) {
                        String time = appData.getStartTime(conversation.conversationId());
                        long now = System.currentTimeMillis();
                        long diff = now - Long.parseLong(time);
                        if (diff / CacheTimes.hourMillis >= CacheTimes.dayHours) {
                            CaseFileUtils.showToast(activity, "本次复诊已结束，请再次开始");

                            Intent onLineCureIntent = new Intent(activity, OnLineCureActivity.class);
                            startActivity(onLineCureIntent);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onListItemLongClicked(EMConversation conversation) {

            }
        });

        transferRecordView.setOnClickListener(this);
        visitRecordView.setOnClickListener(this);
        systemMessageView.setOnClickListener(this);

        conversationList.clear();

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.system_message:
                Intent intent = new Intent(activity, MessageActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.transfer_record:
                Intent transferRecordIntent = new Intent(activity, TransferRecordActivity.class);
                startActivity(transferRecordIntent);
                break;

            case R.id.visit_record:
                Intent returnVisitIntent = new Intent(activity, ReturnVisitActivity.class);
                startActivity(returnVisitIntent);
                break;
        }
    }

    private EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //提示新消息
            EaseUI.getInstance().getNotifier().onNewMesg(messages);
            refresh();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadBadge();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * 刷新消息标记
     */
    private void updateUnreadBadge() {
        int count = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        if (count != 0) {
            if (activity.newMessageDot != null) {
                activity.newMessageDot.setVisibility(View.VISIBLE);
                activity.messageCountView.setText(count + "");
            }
        } else {
            if (activity.newMessageDot != null && activity.newMessageDot.getVisibility() == View.VISIBLE)
                activity.newMessageDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUnreadBadge();
    }
}
