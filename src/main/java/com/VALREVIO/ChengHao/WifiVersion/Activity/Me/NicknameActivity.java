/*
 * Shows the current nickname from UserInfoModel, checks the edited value and posts it. On code 200
 * the callback writes the value back into UserInfoModel, so pages that read the model, such as the
 * personal page when it resumes, show it. Any other code shows the server's message.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Edits the nickname in the cloud and in UserInfoModel. */
public class NicknameActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        titleView.setTitleText(R.string.nickname);
        nameView = findViewById(R.id.edit_nickname);
        nameView.editText.setText(UserInfoModel.getInstance().nickName);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are dropped before both the check and the upload: "  Tom " becomes
        // "Tom", which is 3 characters.
        String name = nameView.editText.getText().toString().trim();
        // Allowed length is 1 to 16 characters after trimming; a field holding only spaces trims
        // to empty and is refused.
        if (name.isEmpty() || name.length() > 16) {
            Toast.makeText(this, R.string.nickname_limit, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        Body body = new Body();
        body.add("nickname", name);
        NetworkManager.getInstance().requestApi.editNickname(body, Body.headerObject()).enqueue(callback);
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() == null) return;
            if (response.body().code == 200) {
                // The model gets the field's trimmed text as it is at reply time, trimmed the same
                // way as the request value.
                UserInfoModel.getInstance().nickName = nameView.editText.getText().toString().trim();
                leftButtonClick();
            } else {
                Toast.makeText(NicknameActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
        }
    };
}
