/*
 * Read-only screen that shows an identity document's type, holder name and number, taken from the
 * "cardType", "name" and "idCard" intent extras; back is the only action.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 *证件信息
 */
public class IDInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;

    private TextView idTypeView ;
    private  TextView idNameView;
    private TextView idCodeView ;

    /**
     * These hold the raw intent extras that initViews copies into the text views.
     */
    private  String cardType;
    private String userName;
    private  String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_information);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        userName = intent.getStringExtra("name");
        idCard = intent.getStringExtra("idCard");
        cardType = intent.getStringExtra("cardType");

        initViews();


    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_title_left);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.id_info));
        backView.setOnClickListener(this);
        idTypeView = (TextView) findViewById(R.id.tv_id_type);
        idNameView  = (TextView) findViewById(R.id.tv_id_name);
        idCodeView  = (TextView)findViewById(R.id.tv_id_code);
        // Only the code "1" sets the type label, to the ID card string; any other code leaves the
        // layout's default text.
        if (cardType.equals("1"))idTypeView .setText(getString(R.string.ID_Card));
        idNameView .setText(userName);
        idCodeView .setText(idCard);
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so this is the single click case.
        if(v==backView){
            finish();
        }
    }
}
