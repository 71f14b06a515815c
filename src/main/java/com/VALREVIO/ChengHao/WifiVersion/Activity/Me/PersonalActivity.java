/*
 * Shows the avatar and nickname from UserInfoModel and refreshes that model from the cloud once
 * per creation of the page. onCreate sends the user-info request under the loading dialog.
 * onResume draws the cached model at once, and the callback fills the model through initData and
 * draws again. The profile and language rows open their pages, and any edits those pages make to
 * UserInfoModel appear when this page resumes. Log out asks for confirmation, clears the stored
 * authorization and opens the login page.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The "my" page: loads the user's info from the cloud, opens the profile and language pages, logs out. */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoImageView;
    private TextView nickNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        titleView.setTitleText(R.string.my);
        photoImageView = findViewById(R.id.image_photo);
        nickNameText = findViewById(R.id.text_nick_name);
        findViewById(R.id.view_profile).setOnClickListener(this);
        findViewById(R.id.view_language).setOnClickListener(this);
        findViewById(R.id.button_log_out).setOnClickListener(this);

        // The profile page decides which rows to show from UserInfoModel in its onCreate, so the
        // info is loaded here first; the loading dialog holds taps until it arrives.
        showLoading();
        Body body = new Body();
        // The request body carries only the user id, under the key "data".
        body.put("data", UserInfoModel.getInstance().sysUserId);
        NetworkManager.getInstance().requestApi.userInfo(body, Body.headerObject()).enqueue(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, after onCreate, so the cached model is drawn before the
        // reply arrives. Coming back from the nickname or photo page redraws their changes.
        showUser();
    }

    private void showUser() {
        UserInfoModel user = UserInfoModel.getInstance();
        nickNameText.setText(user.nickName);
        // Glide shows the placeholder while the image loads, and circleCrop cuts the image to a
        // circle.
        Glide.with(this).load(user.headPic).apply(new RequestOptions().placeholder(R.drawable.photo)).circleCrop().into(photoImageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_profile) {
            startActivity(new Intent(this, MeInfoActivity.class));
        } else if (v.getId() == R.id.view_language) {
            startActivity(new Intent(this, LanguageActivity.class));
        } else if (v.getId() == R.id.button_log_out) {
            MessageDialog dialog = new MessageDialog(this);
            // Dialog.onCreate runs during the first show(), so views a dialog looks up there may
            // exist only after this call; that is why the image and text are set afterwards.
            dialog.show();
            dialog.imageView.setImageResource(R.drawable.doubt);
            dialog.textView.setText(R.string.sure_log_out);
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the account deletion, the kept login ("keep", "account", "password") stays for the login page.
                    SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                    editor.remove("authorization");
                    editor.remove("agree");
                    editor.apply();
                    // The in-memory token is emptied as well as the stored copy.
                    UserInfoModel.getInstance().authorization = "";
                    Global.getInstance().removeForActivity(0);
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
            };
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() == null) return;
            if (response.body().code == 200) {
                // The reply's data, turned back into a JSON string, goes to initData; showUser
                // then redraws the page from the model.
                UserInfoModel.getInstance().initData(response.body().getJSONString());
                showUser();
            } else {
                Toast.makeText(PersonalActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // On failure the page keeps showing the cached model.
            dismissLoading();
        }
    };
}
