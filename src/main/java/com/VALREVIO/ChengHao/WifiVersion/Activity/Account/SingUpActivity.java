/*
 * Completes registration with the "account" and "sms" extras from the launching intent, then logs
 * in straight away. onClick checks the name and the password locally and enqueues userReg with the
 * shared callback. That callback tells the replies apart by the request URL: after "register"
 * succeeds it enqueues userLogin with the same callback, and after "login" it saves the
 * authorization and preferences and opens HomeActivity. The loading indicator shown on submit
 * stays up across both requests and is only dismissed on an error reply or a failure.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingUpActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout nameView;
    private EditViewLayout passwordView;
    private EditViewLayout confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_up);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        nameView = findViewById(R.id.user_name);
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);

        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        // Labels the title's right button, whose tap is handled by rightButtonClick.
        titleView.setRightButtonText(R.string.login);
    }

    @Override
    public void rightButtonClick() {
        // Goes back by passing index 1 to Global.removeForActivity instead of starting a new
        // LoginActivity.
        Global.getInstance().removeForActivity(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            String name = nameView.editText.getText().toString();
            // Accepts 4 to 16 characters: "abc" (3) gets nameLength, while "abcd" passes on to the
            // pattern check.
            if (!(name.length() > 3 && name.length() < 17)) {
                Toast.makeText(SingUpActivity.this, R.string.nameLength, Toast.LENGTH_LONG).show();
                return;
            }

            // The pattern repeats the length bound (one letter plus 3 to 15 more gives 4 to 16).
            // It also requires a leading letter followed only by letters, digits or underscores,
            // so "1abc" and "ab-cd" get name_limit. Because of the anchors, find() acts as a full
            // match.
            Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,15}$");
            Matcher matcher = pattern.matcher(nameView.editText.getText().toString());
            if (!matcher.find()) {
                Toast.makeText(SingUpActivity.this, R.string.name_limit, Toast.LENGTH_LONG).show();
                return;
            }

            String password = passwordView.editText.getText().toString();
            // Length only, 6 to 16 characters; any characters are allowed.
            if (!(password.length() > 5 && password.length() < 17)) {
                Toast.makeText(SingUpActivity.this, R.string.password_limit, Toast.LENGTH_LONG).show();
                return;
            }

            // An exact, case-sensitive comparison. On a mismatch notSame is shown and nothing is
            // sent.
            if (password.equals(confirmPasswordView.editText.getText().toString())) {
                showLoading();

                String account = getIntent().getStringExtra("account");
                Body body = new Body();

                if (NetworkManager.MAIN_HOST().equals(NetworkManager.europeHost))
                    body.add(account.contains("@") ? "email" : "mobile", account);
                else body.add("mobile", account);

                body.add("name", name);
                body.add("password", password);
                // The "sms" extra is sent under the "message" key.
                body.add("message", getIntent().getStringExtra("sms"));
                NetworkManager.getInstance().requestApi.userReg(body, Body.headerLanguage()).enqueue(callback);
            } else {
                Toast.makeText(SingUpActivity.this, R.string.notSame, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Handles both the registration reply and the follow-up login reply
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // Both requests share this callback, so the URL suffix is the only way to tell
                    // them apart; a 200 reply whose URL ends in neither word does nothing.
                    String url = call.request().url().toString();

                    if (url.endsWith("register")) {
                        Body body = new Body();
                        // The follow-up login sends the raw account under "mobile", even where
                        // registration sent it as "email".
                        body.add("mobile", getIntent().getStringExtra("account"));
                        body.add("password", passwordView.editText.getText().toString());
                        // Re-enqueuing the same callback makes this reply come back through
                        // onResponse and take the "login" branch.
                        NetworkManager.getInstance().requestApi.userLogin(body, Body.headerLanguage()).enqueue(callback);
                    } else if (url.endsWith("login")) {
                        UserInfoModel.getInstance().setAuthorization(SingUpActivity.this, response.body());
                        SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                        editor.putString("account", getIntent().getStringExtra("account"));
                        // Unlike LoginActivity, the keep flag is read from the stored preferences
                        // rather than from a checkbox, and this screen writes neither "keep" nor
                        // "agree".
                        editor.putString("password", getSharedPreferences("UserData", MODE_PRIVATE).getBoolean("keep", false) ? passwordView.editText.getText().toString() : "");
                        editor.apply();

                        Global.getInstance().removeForActivity(0);
                        Intent intent = new Intent(SingUpActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(SingUpActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            } else {
                dismissLoading();
                // With no body, the HTTP status message from response.message() is shown instead
                // of a fixed string.
                Toast.makeText(SingUpActivity.this, response.message(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            Toast.makeText(SingUpActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
}
