package com.syradex.application.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syradex.application.R;
import com.syradex.application.mainreading;

/**
 * Home screen and launcher of the app. Its one button opens the day reader.
 */
public class drawer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);
        findViewById(R.id.startreading).setOnClickListener(view -> startActivity(new Intent(this, mainreading.class)));
    }
}
