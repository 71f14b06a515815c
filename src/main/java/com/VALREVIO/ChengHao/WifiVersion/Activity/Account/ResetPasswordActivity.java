/*
 * Checks the new password and its confirmation on submit, then posts the account, password and
 * code to the reset endpoint while a loading view is shown. The callback hides the loading view.
 * It then either confirms success and closes the flow's pages or shows the server's message.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sets a new password for extra "account" with the checked code extra "sms", then back to login. */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout passwordView;
    private EditViewLayout confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        titleView.setTitleText(R.string.reset_password);
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password = passwordView.editText.getText().toString();
        // Accepts 6 to 16 characters: 5 is rejected and 16 passes.
        if (!(password.length() > 5 && password.length() < 17)) {
            Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
            return;
        }
        // The confirmation must match exactly, including case.
        if (!password.equals(confirmPasswordView.editText.getText().toString())) {
            Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        String account = getIntent().getStringExtra("account");
        // On the Europe host, an account containing @ is sent under email and anything else under
        // mobile. Other hosts always send it under mobile.
        Body body = new Body();
        // Same account key rule as sign-up.
        if (NetworkManager.MAIN_HOST().equals(NetworkManager.europeHost))
            body.add(account.contains("@") ? "email" : "mobile", account);
        else body.add("mobile", account);
        body.add("password", password);
        // The sms extra is sent under the key message.
        body.add("message", getIntent().getStringExtra("sms"));
        NetworkManager.getInstance().requestApi.resetPassword(body, Body.headerLanguage()).enqueue(callback);
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // The loading view is hidden first, so it also clears when the body is empty.
            dismissLoading();
            if (response.body() == null) return;
            // Only code 200 counts as success; any other code shows the server's message.
            if (response.body().code == 200) {
                Toast.makeText(ResetPasswordActivity.this, R.string.reset_success, Toast.LENGTH_LONG).show();
                // Closes the code and reset pages: the login page stays.
                Global.getInstance().removeForActivity(1);
            } else {
                Toast.makeText(ResetPasswordActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // A network failure only hides the loading view and shows no message.
            dismissLoading();
        }
    };
}
