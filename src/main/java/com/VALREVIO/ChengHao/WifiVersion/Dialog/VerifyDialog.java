/*
 * Compares the typed text with the sum shown. A match dismisses the dialog and hands the listener
 * a new empty Body. A mismatch draws a new sum and clears the field, so attempts are unlimited.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;

import java.util.Random;

/** Human check before an SMS code is sent: a small sum must be answered; a wrong answer gets a new sum. */
public class VerifyDialog extends AlertDialog {
    private final VerifyDialogListener listener;
    private final Random random = new Random();
    private TextView questionText;
    private EditText answerEdit;
    private int answer;

    public interface VerifyDialogListener {
        void onVerifyListener(Body body);
    }

    public VerifyDialog(Context context, VerifyDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_verify);
        questionText = findViewById(R.id.verify_question);
        answerEdit = findViewById(R.id.verify_answer);
        newQuestion();
        findViewById(R.id.verify_confirm).setOnClickListener(v -> {
            // The check compares text: for 3 + 4 only "7" matches, while "07" or "7 " do not.
            if (answerEdit.getText().toString().equals(String.valueOf(answer))) {
                dismiss();
                listener.onVerifyListener(new Body());
            } else {
                newQuestion();
            }
        });
    }

    private void newQuestion() {
        // nextInt(9) gives 0 to 8, so each addend is 1 to 9 and the answer is 2 to 18.
        int a = random.nextInt(9) + 1, b = random.nextInt(9) + 1;
        answer = a + b;
        questionText.setText(a + " + " + b + " = ?");
        answerEdit.setText("");
    }
}
