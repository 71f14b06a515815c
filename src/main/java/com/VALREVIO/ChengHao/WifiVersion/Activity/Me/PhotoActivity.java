/*
 * onClick opens the system image picker. onActivityResult decodes the picked image, shrinks it and
 * compresses it to JPEG, then shows it as a preview at once. It then sends the image
 * Base64-encoded with the loading dialog up. The callback closes the dialog; on code 200 it sets
 * headPic, where other pages read it, and calls leftButtonClick.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Picks an image, uploads it as the avatar and stores the new address in UserInfoModel.headPic. */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        titleView.setTitleText(R.string.photo);
        photoImageView = findViewById(R.id.image_photo);
        Glide.with(this).load(UserInfoModel.getInstance().headPic).apply(new RequestOptions().placeholder(R.drawable.photo)).circleCrop().into(photoImageView);
        findViewById(R.id.button_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 is the only one onActivityResult accepts.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing Uri leaves the page unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A Uri that cannot be opened leaves bitmap null, which the next check reports the
            // same way as an undecodable file.
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.photo_error, Toast.LENGTH_LONG).show();
            return;
        }
        // An avatar is shown small: the longer side is cut to 512 px before the JPEG upload.
        float scale = Math.min(1f, 512f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) keeps each side at least 1 px: a 4000×3 image scales to 512×0.384, which
        // rounds to 0 and is raised to 1.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Clearing first stops a Glide load of the old headPic, possibly still pending from
        // onCreate, from replacing the preview.
        Glide.with(this).clear(photoImageView);
        photoImageView.setImageBitmap(bitmap);
        showLoading();
        Body body = new Body();
        body.add("fileName", "avatar.jpg");
        // NO_WRAP gives a single Base64 line with no line breaks inside the JSON string.
        body.add("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        NetworkManager.getInstance().requestApi.uploadAvatar(body, Body.headerObject()).enqueue(callback);
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() == null) return;
            if (response.body().code == 200) {
                // Built like UserInfoModel.initData builds it from "avatar".
                UserInfoModel.getInstance().headPic = NetworkManager.MAIN_HOST() + "/" + response.body().getJSONData().getString("avatar");
                leftButtonClick();
            } else {
                Toast.makeText(PhotoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // On failure the preview keeps showing the picked image, while headPic keeps the old
            // address.
            dismissLoading();
        }
    };
}
