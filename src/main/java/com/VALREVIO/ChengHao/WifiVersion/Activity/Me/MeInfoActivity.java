/*
 * Shows the signed-in user's profile as rows for photo, nickname, phone, email and password, plus
 * a log-off button. onCreate wires the rows once and gives each shared row layout its title and
 * click handling. onResume refills nickname, phone, email and photo from the UserInfoModel
 * singleton each time the screen comes back, so edits made on the screens it opens show on return.
 * Taps open the matching edit screen. The log-off button asks in a dialog before sending a
 * deleteUser request, whose reply lands in callback.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are value views inside the row layouts. They are set in initializeAppearance and
     * filled in initializeDataSource, so onCreate must run before onResume reads them, which the
     * activity lifecycle ensures.
     */
    private ImageView photoImageView;
    private TextView nickNameText, phoneText, emailText;

    protected void onResume() {
        super.onResume();
        initializeDataSource();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);

        this.initializeAppearance();
    }

    private void initializeAppearance() {
        this.titleView.setTitleText(R.string.profile);
        // Every row includes the same layout, so the ids text_title and text_view are looked up
        // inside each row view rather than on the activity.
        LinearLayout photoView = findViewById(R.id.view_photo),
                nickNameView = findViewById(R.id.view_nick_name),
                phoneView = findViewById(R.id.view_mobile),
                emailView = findViewById(R.id.view_email),
                passwordView = findViewById(R.id.view_password);
        TextView photoTextView = photoView.findViewById(R.id.text_title),
                nickNameTextView = nickNameView.findViewById(R.id.text_title),
                phoneTextView = phoneView.findViewById(R.id.text_title),
                emailTextView = emailView.findViewById(R.id.text_title),
                passwordTextView = passwordView.findViewById(R.id.text_title);
        photoTextView.setText(R.string.photo);
        nickNameTextView.setText(R.string.nickname);
        phoneTextView.setText(R.string.phone_number);
        emailTextView.setText(R.string.email);
        passwordTextView.setText(R.string.login_password);
        this.photoImageView = photoView.findViewById(R.id.image_photo);
        this.nickNameText = nickNameView.findViewById(R.id.text_view);
        this.phoneText = phoneView.findViewById(R.id.text_view);
        this.emailText = emailView.findViewById(R.id.text_view);
        this.photoImageView.setVisibility(View.VISIBLE);
        photoView.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        this.findViewById(R.id.button_log_off).setOnClickListener(this);
        // A row is hidden when its stored value is empty. This check runs only from onCreate, so a
        // value added later appears only after the activity is created again.
        if (UserInfoModel.getInstance().mobile.isEmpty())
            phoneView.setVisibility(View.GONE);
        if (UserInfoModel.getInstance().email.isEmpty())
            emailView.setVisibility(View.GONE);
    }

    private void initializeDataSource() {
        UserInfoModel user = UserInfoModel.getInstance();
        this.nickNameText.setText(user.nickName);
        this.phoneText.setText(user.mobile);
        this.emailText.setText(user.email);
        // The placeholder drawable shows while the picture loads, and circleCrop trims the loaded
        // image to a circle.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);
        Glide.with(this).load(user.headPic).apply(options).circleCrop().into(this.photoImageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_photo) {
            Intent intent = new Intent(this, PhotoActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.view_nick_name) {
            Intent intent = new Intent(this, NicknameActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.view_mobile || v.getId() == R.id.view_email) {
            Intent intent = new Intent(this, ChangeContactActivity.class);
            intent.putExtra("phone", v.getId() == R.id.view_mobile);
            this.startActivity(intent);
        } else if (v.getId() == R.id.view_password) {
            Intent intent = new Intent(this, LoginPasswordActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.button_log_off) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.show();
            dialog.imageView.setImageResource(R.drawable.pop_error);
            dialog.textView.setText(R.string.delete_account);
            // The account is deleted only when the user confirms in the dialog. The request sends
            // sysUserId under the key "data", and its reply goes to callback.
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Body body = new Body();
                    body.put("data", UserInfoModel.getInstance().sysUserId);
                    NetworkManager.getInstance().requestApi.deleteUser(body, Body.headerObject()).enqueue(callback);
                }
            };
        }
    }

    /**
     * Only a body with code 200 clears the login data and opens the login screen. Any other code
     * shows the server message, and a network failure its error. A null body does nothing.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // Removes the five stored keys from the private "UserData" preferences.
                    // apply() writes them in the background, so starting the login screen does not
                    // wait on the write.
                    SharedPreferences shared = MeInfoActivity.this.getSharedPreferences("UserData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.remove("authorization");
                    editor.remove("agree");
                    editor.remove("keep");
                    editor.remove("account");
                    editor.remove("password");
                    editor.apply();
                    Global.getInstance().removeForActivity(0);
                    Intent intent = new Intent(MeInfoActivity.this, LoginActivity.class);
                    MeInfoActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(MeInfoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // The throwable's message is shown as is, and no stored data is removed on this path.
            Toast.makeText(MeInfoActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
}
