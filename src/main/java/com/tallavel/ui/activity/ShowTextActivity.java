/*
 * Shows the string from the textToShow extra full screen, with a shrink button that closes the
 * page. onCreate reads the extra, builds the view and then fills in the text, in that order,
 * because the text view must exist before its text is set.
 */
package com.tallavel.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavel.lib.R;

/**
 * 长文本弹窗页面
 */
public class ShowTextActivity extends Activity implements View.OnClickListener{

    private String mText;
    private ImageView mShrink;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDataFromIntent();
        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * 从intent获取数据
     */
    private void getDataFromIntent() {
        mText = getIntent().getStringExtra("textToShow");
    }

    /**
     * 初始化view
     */
    private void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_text);

        mTextView = findViewById(R.id.ast_text);
        mShrink = findViewById(R.id.ast_shrink);
        mShrink.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String fixString = "";
        // Only API levels 12 through 15 get the extra characters on each side of the text.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            fixString = "　";
        }
        // If the extra is missing, mText is null, and string concatenation shows it as the word
        // null.
        mTextView.setText(fixString + mText + fixString);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ast_shrink) {
            finish();
        }

    }

}
