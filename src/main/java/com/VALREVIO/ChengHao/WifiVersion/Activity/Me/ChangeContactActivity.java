/*
 * Lets the user enter a new mobile number or e-mail address, request a code for it, and submit the
 * code to change the contact. In phone mode the code button goes through a verification dialog; in
 * e-mail mode it calls the e-mail endpoint directly. The button is disabled while the request runs
 * and then counts down on a shared Timer. The confirm button sends the contact and code, and on
 * success stores the new value in UserInfoModel.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Changes the mobile (extra "phone" true) or the e-mail, checked with a code sent to the new one. */
public class ChangeContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once from the intent in onCreate, this flag picks the titles, hints, input type,
     * endpoints and body keys.
     */
    private boolean phone;
    private EditViewLayout accountView, smsEditView;
    private Button smsButton;
    /**
     * One timer drives every countdown and is cancelled in onDestroy. Each countdown task cancels
     * only itself, so the timer can run the next one.
     */
    private final Timer timer = new Timer();
    /**
     * Seconds left on the code button; it is changed only inside runOnUiThread.
     */
    private int seconds;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact);

        phone = getIntent().getBooleanExtra("phone", false);
        titleView.setTitleText(phone ? R.string.phone_number : R.string.email);
        accountView = findViewById(R.id.edit_account);
        smsEditView = findViewById(R.id.edit_sms);
        smsButton = findViewById(R.id.button_sms);
        accountView.editText.setHint(phone ? R.string.new_phone : R.string.new_email);
        // Phone mode uses the phone keypad, and e-mail mode uses a text field with the e-mail
        // variation.
        accountView.editText.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        smsEditView.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsButton.setOnClickListener(this);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need a non-empty trimmed account, so a blank field stops the code request
        // as well as the submit.
        String account = accountView.editText.getText().toString().trim();
        if (account.isEmpty()) {
            Toast.makeText(this, R.string.email_phone_mistake, Toast.LENGTH_LONG).show();
            return;
        }
        if (v.getId() == R.id.button_sms) {
            if (phone) {
                // For phone numbers the code request waits for the verification dialog; the
                // dialog's body gets the mobile added before it is sent.
                new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                    @Override
                    public void onVerifyListener(Body body) {
                        // The button is disabled before sending so repeated taps do not send more
                        // requests. The callback re-enables it on failure or when the countdown
                        // ends.
                        smsButton.setClickable(false);
                        body.add("mobile", Global.getAccountType(account));
                        NetworkManager.getInstance().requestApi.changePhoneSMS(body, Body.headerObject()).enqueue(smsCallback);
                    }
                }).show();
            } else {
                smsButton.setClickable(false);
                Body body = new Body();
                // The e-mail code request sends the address under data, not under email.
                body.put("data", account);
                NetworkManager.getInstance().requestApi.changeEmailSMS(body, Body.headerObject()).enqueue(smsCallback);
            }
        } else {
            String sms = smsEditView.editText.getText().toString();
            // The code must be exactly 6 characters; it is not checked any further here.
            if (sms.length() != 6) {
                Toast.makeText(this, R.string.sms_mistake, Toast.LENGTH_LONG).show();
                return;
            }
            showLoading();
            Body body = new Body();
            body.add(phone ? "mobile" : "email", phone ? Global.getAccountType(account) : account);
            body.add("message", sms);
            NetworkManager.getInstance().requestApi.changeContact(body, Body.headerObject()).enqueue(callback);
        }
    }

    private final Callback<BackDataModel> smsCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // The timer is cancelled once the screen is destroyed, so a later reply is dropped.
            if (isDestroyed()) return;
            // With no body, the HTTP status message is shown and the button is made usable again.
            if (response.body() == null) {
                smsButton.setClickable(true);
                Toast.makeText(ChangeContactActivity.this, response.message(), Toast.LENGTH_LONG).show();
                return;
            }
            if (response.body().code == 200) {
                // Same 60 s countdown on the button as the code page.
                seconds = 60;
                // The task runs at once and then every 1000 ms on the timer's own thread, so each
                // tick posts to the UI thread. The first tick shows 59s, and the 60th reaches 0,
                // which re-enables the button and restores its text.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            seconds--;
                            if (seconds > 0) {
                                smsButton.setText(seconds + "s");
                            } else {
                                smsButton.setClickable(true);
                                smsButton.setText(R.string.sms_code);
                                cancel();
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                smsButton.setClickable(true);
                Toast.makeText(ChangeContactActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // A failure only re-enables the button, posted to the UI thread.
            runOnUiThread(() -> smsButton.setClickable(true));
        }
    };

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() == null) return;
            if (response.body().code == 200) {
                // The new value is read again from the field and stored as typed. The phone
                // request, by contrast, sent Global.getAccountType(account).
                String account = accountView.editText.getText().toString().trim();
                if (phone) UserInfoModel.getInstance().mobile = account;
                else UserInfoModel.getInstance().email = account;
                leftButtonClick();
            } else {
                Toast.makeText(ChangeContactActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
        }
    };
}
