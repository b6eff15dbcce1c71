/*
 * Stand-in for the ImagePreview library's preview screen (cc.shinichi.library), written for this
 * project: shows the image set on ImagePreview full screen through Glide, with the error
 * placeholder when it cannot be loaded; a tap closes it when click-close is on.
 */
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cc.shinichi.library.ImagePreview;

public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePreview preview = ImagePreview.getInstance();
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preview.isEnableClickClose()) {
                    finish();
                }
            }
        });
        RequestOptions options = new RequestOptions();
        if (preview.getErrorPlaceHolder() != 0) {
            options = options.error(preview.getErrorPlaceHolder());
        }
        Glide.with(this).load(preview.getImage()).apply(options).into(imageView);
    }
}
