/*
 * Shows a push notification made of a title and a picture over a transparent window. The "title"
 * extra of the launching intent fills the heading, and the "image" extra is loaded by Picasso into
 * the image view. The close icon ends the screen.
 */
package com.fenvinix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.squareup.picasso.Picasso;

public class FCMNotificationImage extends Activity {

    TextView titleView;
    ImageView imageView, closeView;
    @Nullable
    String title, imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, the transparent window background lets the screen underneath
        // show wherever the layout draws nothing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fcm_notification_image);

        titleView = (TextView) findViewById(R.id.txtHeading);
        imageView = (ImageView) findViewById(R.id.image_load);
        closeView = (ImageView) findViewById(R.id.closeTxt);

        Intent callingIntent = getIntent();
        Bundle extrasIntent = callingIntent.getExtras();
        title = extrasIntent.getString("title");
        imageUrl = extrasIntent.getString("image");

        try {
            // fit() waits until the ImageView has its size and scales the picture to it. The catch
            // swallows exceptions thrown while the request is built, for example Picasso's for an
            // empty path, so the title and close button still work.
            Picasso.with(getApplicationContext()).load(imageUrl).fit().into(imageView);
        } catch (Exception e) {}


        titleView.setText(title);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
