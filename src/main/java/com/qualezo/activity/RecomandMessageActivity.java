/*
 * Shows the recommended-messages screen: it sets the layout, tints the status bar, sets the title
 * and gives the back button a BackClickListener built with this activity, holding no state and
 * sending no requests.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.qualezo.R;

public class RecomandMessageActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recomand_message);
        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backButton = (ImageView) findViewById(R.id.back);
        StatusBarUtil.setColor(this, 16777215, 255);
        titleView.setText("推荐消息");
        backButton.setOnClickListener(new BackClickListener(this));
    }


}
