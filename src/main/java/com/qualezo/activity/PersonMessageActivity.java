/*
 * Shows the messages stored by HistoryStore inside one FrameLayout, or an empty-state view when
 * there are none. initData builds the empty view first and then the message view, which loads the
 * messages at once and sets state to 4 or 2. updateVisibility uses that state to show either the
 * list or the empty view. initViews must run first because bindListeners uses backButton, and the
 * empty view must exist before loadMessages toggles it.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.qualezo.R;
import com.qualezo.db.HistoryStore;
import com.qualezo.utils.ViewFactory;

import java.util.List;

public class PersonMessageActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    public FrameLayout contentContainer;
    public View emptyView;
    public View messageView;
    PersonMessageActivity activity = PersonMessageActivity.this;
    /**
     * The state is 0 until loadMessages runs; after that, 4 shows the list and 2 shows the empty
     * view, while 0 hides both.
     */
    public int state = 0;
    List<String> messages;
    Gson gson;
    private TextView titleView;
    private ListView messageList;
    private ImageView backButton;
    private HistoryStore historyStore;
    private MessageListAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        initViews();
        initData();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentContainer = (FrameLayout) findViewById(R.id.container);
        backButton = (ImageView) findViewById(R.id.back);
        StatusBarUtil.setColor(this, 16777215, 255);
        titleView.setText("个人消息");
    }

    public void initData() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            contentContainer.addView(emptyView);
        }
        if (messageView == null) {
            messageView = createMessageView();
            contentContainer.addView(messageView);
        }
        // This repeats the visibility update after both views are added, using the state already
        // set by loadMessages.
        updateVisibility();
    }

    public View createEmptyView() {
        View view = ViewFactory.createView(R.layout.empty_personal_message);
        TextView textView = (TextView) view.findViewById(R.id.collection_text);
        textView.setText("暂无个人消息");
        return view;
    }

    public View createMessageView() {
        // The field is assigned before loadMessages runs, so its updateVisibility call can already
        // show or hide this view.
        messageView = ViewFactory.createView(R.layout.message_layout);
        messageList = (ListView) messageView.findViewById(R.id.messages_list);
        loadMessages();
        bindListeners();
        return messageView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void updateVisibility() {
        if (emptyView != null)
            emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (messageView != null)
            messageView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    public void loadMessages() {
        gson = new Gson();
        historyStore = new HistoryStore(activity);
        messages = historyStore.loadAll();
        // Any stored message selects the list, and the adapter is given the activity rather than
        // the list itself.
        if (messages.size() != 0) {
            state = 4;
            updateVisibility();
            messageAdapter = new MessageListAdapter(this);
            messageList.setAdapter(messageAdapter);
        } else {
            state = 2;
            updateVisibility();
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
    }


}
