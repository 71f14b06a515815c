/*
 * Signs a user in against the remote API, or sends them on to registration or password reset.
 * onCreate wires the buttons and then restores the saved account from the "UserData" preferences,
 * plus the password when the keep option was saved as on. A login click checks that both fields
 * are filled, shows the loading indicator and enqueues userLogin. loginCallback closes the
 * indicator and, on code 200, stores the authorization, rewrites the preferences and opens
 * HomeActivity. The register, forget and right title buttons all open CodeActivity, and only the
 * "type" extra tells them apart.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout accountView;
    private EditViewLayout passwordView;
    private SelectView keepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initializeAppearance();
        // Must run after initializeAppearance, because it reads keepView, accountView and
        // passwordView, which are only assigned there; in the other order these would still be
        // null.
        initializeDataSource();
    }

    private void initializeAppearance() {
        accountView = findViewById(R.id.user_account);
        passwordView = findViewById(R.id.user_password);
        keepView = findViewById(R.id.keep_password);

        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forget_button).setOnClickListener(this);
        findViewById(R.id.button_reg).setOnClickListener(this);
    }

    private void initializeDataSource() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserData", MODE_PRIVATE);

        // "keep" defaults to false, so on first run both fields stay empty. The selected state of
        // this image is the only record of the option, and loginCallback reads it back when
        // saving.
        keepView.imageView.setSelected(sharedPreferences.getBoolean("keep", false));

        if (keepView.imageView.isSelected()) {
            accountView.editText.setText(sharedPreferences.getString("account", ""));
            passwordView.editText.setText(sharedPreferences.getString("password", ""));
        }
    }

    @Override
    public void rightButtonClick() {
        Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
        // The same target as the forget (3) and register (1) buttons; only this extra value
        // differs.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // Only emptiness is checked here; any non-empty pair goes to the server. A blank field
            // shows the same password_error text used for a reply with no body.
            if (!(accountView.editText.getText().toString().length() > 0) || !(passwordView.editText.getText().toString().length() > 0)) {
                Toast.makeText(LoginActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                return;
            }

            showLoading();
            Body body = new Body();
            // The account passes through Global.getAccountType before it is sent under "mobile",
            // while loginCallback saves the raw typed text.
            body.add("mobile", Global.getAccountType(accountView.editText.getText().toString()));
            body.add("password", passwordView.editText.getText().toString());
            // The request runs asynchronously, and both callback paths call dismissLoading to
            // close the indicator shown above.
            NetworkManager.getInstance().requestApi.userLogin(body, Body.headerLanguage()).enqueue(loginCallback);
        } else if (view.getId() == R.id.forget_button) {
            Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (view.getId() == R.id.button_reg) {
            Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    private final Callback<BackDataModel> loginCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();

            // A null body falls to the generic password_error toast, while a body with any other
            // code shows the server's own message.
            if (response.body() != null && response.body().code == 200) {
                UserInfoModel.getInstance().setAuthorization(LoginActivity.this, response.body());
                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                editor.putString("account", accountView.editText.getText().toString());
                // The account is always saved, but the password only when keep is selected;
                // otherwise an empty string overwrites any earlier saved password.
                editor.putString("password", keepView.imageView.isSelected() ? passwordView.editText.getText().toString() : "");
                editor.putBoolean("keep", keepView.imageView.isSelected());
                // "agree" is set to true on every successful login, whatever its earlier value.
                editor.putBoolean("agree", true);
                editor.apply();

                Global.getInstance().removeForActivity(0);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
            } else if (response.body() != null) {
                Toast.makeText(LoginActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            // Retrofit calls this when no HTTP reply could be used, for example no connection or a
            // timeout, and the exception's own message is shown.
            Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
}
