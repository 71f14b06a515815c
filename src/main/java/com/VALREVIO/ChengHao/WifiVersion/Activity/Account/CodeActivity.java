/*
 * Screen for requesting a verification code, where the intent extra "type" picks the flow: 1 is
 * sign-up, 2 is code login, 3 is forgotten password, and 0 is the default. The code button sends
 * the account either to an email endpoint directly or to a phone endpoint through VerifyDialog. A
 * successful reply starts a 60-second countdown on the button using the shared timer. The confirm
 * button checks for a six-character code and opens SingUpActivity for type 1, or
 * ResetPasswordActivity for any other type. The register button switches the screen to type 1
 * without leaving it.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decides the title, the button labels, which code endpoint is called and which screen confirm
     * opens.
     */
    private int type;
    private EditViewLayout phoneEditView;
    private EditViewLayout smsEditView;
    private Button smsButton;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);

        initializeAppearance();
        initializeDataSource(getIntent().getIntExtra("type",0));

        // The countdown callback schedules on this timer, and onDestroy cancels it.
        timer = new Timer();
    }

    private void initializeAppearance() {

        phoneEditView = findViewById(R.id.edit_phone);
        smsEditView = findViewById(R.id.edit_sms);
        smsButton = findViewById(R.id.button_sms);

        smsEditView.editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        smsButton.setOnClickListener(this);
        findViewById(R.id.button_reg).setOnClickListener(this);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    private void initializeDataSource(int type){

        TextView titleTextView = findViewById(R.id.title_text);
        Button confirmButton = findViewById(R.id.button_confirm);

        this.type = type;
        // In type 2 the right title button reads "password login"; in every other type it reads
        // "login". In both cases it goes back.
        titleView.setRightButtonText(type == 2 ? R.string.password_login : R.string.login);
        confirmButton.setText(type == 2 ? R.string.login : R.string.next);

        // The register button stays visible only for code login. Switching to type 1 therefore
        // hides it again.
        if (type != 2){
            findViewById(R.id.button_reg).setVisibility(View.GONE);
        }

        if (type == 1){
            titleTextView.setText(R.string.sign_up);
        }
        else if (type == 2){
            titleTextView.setText(R.string.sms_login);
        }
        else if (type == 3){
            titleTextView.setText(R.string.forget);
        }
    }

    @Override
    public void rightButtonClick() {
        leftButtonClick();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_reg){
            initializeDataSource(1);
        }
        else{
            String account = phoneEditView.editText.getText().toString();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account",Global.getAccountType(account));
            jsonObject.put("type",type);

            if (v.getId() == R.id.button_confirm) {
                String sms = smsEditView.editText.getText().toString();
                // The code must be exactly six characters and the account must not be empty; a
                // code such as "12345" shows the error instead. Types 0, 2 and 3 all open
                // ResetPasswordActivity.
                if (sms.length() == 6 && account.length() > 0){
                    Intent intent = new Intent(CodeActivity.this,type == 1 ? SingUpActivity.class : ResetPasswordActivity.class);
                    intent.putExtra("account", Global.getAccountType(phoneEditView.editText.getText().toString()));
                    intent.putExtra("sms",sms);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(CodeActivity.this,R.string.sms_mistake, Toast.LENGTH_LONG).show();
                }
            }
            else if (v.getId() == R.id.button_sms){

                if (!account.isEmpty()) {
                    // An account containing @ after getAccountType is treated as email and
                    // requested directly; anything else goes through VerifyDialog, which supplies
                    // the body. Type 1 asks for a sign-up code; types 2 and 3 for the password
                    // code that ResetPasswordActivity takes.
                    if (Global.getAccountType(account).contains("@")){
                        // The button stays disabled until the reply. An error reply or a failure
                        // re-enables it; a success re-enables it when the countdown ends.
                        smsButton.setClickable(false);
                        Body body = new Body();
                        // The email body sends the account text as typed. The phone path below
                        // sends the getAccountType form instead.
                        body.put("data",account);
                        if (type == 1){
                            NetworkManager.getInstance().requestApi.regEmailSMS(body,Body.headerLanguage()).enqueue(callback);
                        }
                        else if (type == 2 || type == 3){
                            NetworkManager.getInstance().requestApi.passwordEmailSMS(body,Body.headerLanguage()).enqueue(callback);
                        }
                    }
                    else{
                        VerifyDialog dialog =new VerifyDialog(CodeActivity.this, new VerifyDialog.VerifyDialogListener() {
                            @Override
                            public void onVerifyListener(Body body) {
                                smsButton.setClickable(false);
                                body.add("mobile",Global.getAccountType(account));

                                if (type == 1){
                                    NetworkManager.getInstance().requestApi.regPhoneSMS(body,Body.headerLanguage()).enqueue(callback);
                                }
                                else if (type == 2 || type == 3){
                                    NetworkManager.getInstance().requestApi.passwordPhoneSMS(body,Body.headerLanguage()).enqueue(callback);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                else{
                    Toast.makeText(CodeActivity.this,R.string.email_phone_mistake, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Seconds left on the resend countdown, shown on smsButton.
     */
    private int seconds;
    private Timer timer;


    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // The timer is cancelled once the screen is destroyed, so a later reply is dropped.
            if (isDestroyed()) return;
            if (response.body() != null) {
                String url = call.request().url().toString();

                // Only code 200 counts as success. Any other code shows the server message and
                // re-enables the button.
                if (response.body().code == 200){
                    seconds = 60;
                    // The first tick runs at once, so 60 becomes 59 and the button shows "59s".
                    // The ticks count down to "1s", and on the 60th tick the count reaches 0, the
                    // label is restored and the button is re-enabled. cancel() there is
                    // TimerTask.cancel, so it stops only this task and the timer can still take
                    // the next request.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds--;
                                    if (seconds > 0){
                                        smsButton.setText(seconds + "s");
                                    }
                                    else{
                                        smsButton.setClickable(true);
                                        smsButton.setText(R.string.sms_code);
                                        cancel();
                                    }
                                }
                            });
                        }
                    },0,1000);
                }
                else{
                    smsButton.setClickable(true);
                    Toast.makeText(CodeActivity.this,response.body().message,Toast.LENGTH_LONG).show();
                }
            }
            else{
                smsButton.setClickable(true);
                Toast.makeText(CodeActivity.this,response.message(),Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Retrofit on Android delivers callbacks on the main thread by default. The explicit
            // runOnUiThread makes sure the button is touched on the UI thread.
            runOnUiThread(() -> smsButton.setClickable(true));
        }
    };
}
