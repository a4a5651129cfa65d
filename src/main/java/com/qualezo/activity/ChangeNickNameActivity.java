/*
 * Edits the user's nickname. The field is prefilled from the "nickname" extra with the cursor at
 * the end. Tapping "完成" in the title bar validates the text and returns it under "newNickName"
 * with result code 1001, while the back button returns 1002 with no data. Invalid input shows a
 * toast and keeps the screen open.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.util.CaseFileUtils;

public class ChangeNickNameActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView pageTitle;
    private TextView rightTitle;
    private EditText nicknameInput;
    private String nickname;
    private static String newNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);

        MyApplication application = (MyApplication) getApplication();
        application.addActivity(this);

        initViews();
        initData();
        bindListeners();

    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.finish_back);
        pageTitle = (TextView) findViewById(R.id.page_title);
        rightTitle = (TextView) findViewById(R.id.right_title);
        nicknameInput = (EditText) findViewById(R.id.change_nickname);

        CaseFileUtils.setStatusBarColor(this);
    }

    public void initData() {
        pageTitle.setText("昵称");
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("完成");
        Intent intent = getIntent();
        nickname = intent.getStringExtra("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            nicknameInput.setText(nickname);
            // Puts the cursor after the last character so typing continues the existing name.
            nicknameInput.setSelection(nickname.length());
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                // The caller tells cancel (1002, no extras) from done (1001, with "newNickName")
                // by these result codes alone.
                setResult(1002);
                finish();
                break;
            case R.id.right_title:
                // The text is not trimmed, so two spaces are non-empty with length 2 and are
                // accepted and returned as they are.
                newNickName = nicknameInput.getText().toString();
                if (isValidNickname(newNickName)) {
                    Intent intent = new Intent();
                    intent.putExtra("newNickName", newNickName);
                    setResult(1001, intent);
                    finish();
                }
                break;
        }
    }

    private boolean isValidNickname(String nickname) {
        boolean valid = false;
        if (!TextUtils.isEmpty(nickname)) {
            // length() counts UTF-16 units: a 10-character Chinese name passes, and 11 characters
            // are rejected with a toast.
            if (nickname.length() <= 10) {
                valid = true;
            } else {
                CaseFileUtils.showToast(this, "昵称不能超过10位哦!");
            }
        } else {
            CaseFileUtils.showToast(this, "昵称不能为空");
        }
        return valid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the statistics agent, paired with the onPause call below.
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }
}
