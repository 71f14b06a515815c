/*
 * Lets a signed-in user change the password. onClick checks the fields in a fixed order and stops
 * at the first failure with a toast. Once all checks pass it shows the loading dialog and posts
 * the old and new password. The callback field closes that dialog on every reply. On code 200 it
 * rewrites the saved password in "UserData" and calls leftButtonClick; any other code shows the
 * server's message.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Changes the account password (old, new, confirm) with the sign-up rules. */
public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each EditViewLayout exposes its editText, which is read again on every click rather than
     * cached.
     */
    private EditViewLayout oldPasswordView, passwordView, confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);

        titleView.setTitleText(R.string.login_password);
        oldPasswordView = findViewById(R.id.old_password);
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String old = oldPasswordView.editText.getText().toString();
        String password = passwordView.editText.getText().toString();
        if (old.isEmpty()) {
            Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Accepts 6 to 16 characters: "abc123" (6) passes, while "abc12" (5) and any 17-character
        // string fail.
        if (!(password.length() > 5 && password.length() < 17)) {
            Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the new password is compared with the confirmation; the old one is checked only for
        // being non-empty.
        if (!password.equals(confirmPasswordView.editText.getText().toString())) {
            Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        Body body = new Body();
        body.add("oldPassword", old);
        body.add("password", password);
        // The call runs off the main thread, but NetworkManager posts replies to the main looper,
        // so the callback can touch views and show toasts.
        NetworkManager.getInstance().requestApi.editPassword(body, Body.headerObject()).enqueue(callback);
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            // A missing body, as with a non-2xx HTTP status, ends here with no message; the
            // loading dialog is already closed.
            if (response.body() == null) return;
            if (response.body().code == 200) {
                // The login page refills the saved password when "keep" is on, so it must be the new one;
                // with "keep" off none is saved.
                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                // The new password is read from the field again at reply time, so what is saved is
                // whatever the field holds then.
                editor.putString("password", getSharedPreferences("UserData", MODE_PRIVATE).getBoolean("keep", false) ? passwordView.editText.getText().toString() : "");
                editor.apply();
                leftButtonClick();
            } else {
                Toast.makeText(LoginPasswordActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // A network or parse failure only closes the loading dialog; no toast is shown.
            dismissLoading();
        }
    };
}
