package dorbevio.alrmtouch.phapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The start card shown after the splash; its start button opens the main screen.
 */
public class AdStartActivityCard extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_card);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts the main screen without finishing this card, so back from the main screen returns
        // here.
        startActivity(new Intent(this, DontTouchPhoneActivity.class));
    }
}
