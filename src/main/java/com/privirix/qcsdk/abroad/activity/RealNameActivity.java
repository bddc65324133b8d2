/*
 * Collects a person's name, ID card number, birthday, address, phone, email, ID card issue date
 * and issuing authority in a form, checks them, and returns them to the caller as result extras.
 * onCreate and onConfigurationChanged both inflate the layout and then call bindViews, which finds
 * the views, sets localized hints and prefills from launch extras, and then bindListeners, which
 * wires up the birthday picker and one watcher per edit box. The submit handler checks the fields
 * in a fixed order and marks the first bad one's layout red. After a submit attempt, typing into a
 * red field turns it back to normal. Instance state shared across these steps is submitAttempted,
 * selectedBirthday and the picker dialog, and the tap guard uses the static lastAlertTime
 * timestamp.
 */
package com.privirix.qcsdk.abroad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.DatePickerDialog;
import com.privirix.qcsdk.auth.AlertManager;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Date;

public class RealNameActivity extends QCBaseActivity {

    //500毫秒內的重複點擊視為快速點擊
    public static boolean isFastDoubleClick() {
        // Records every tap as the new lastAlertTime, so the next tap is measured from this one.
        // Code that resets lastAlertTime to 0 makes the next call return false, because the gap
        // from 0 is far beyond 500.
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (currentTime - lastAlertTime) < 500;
        lastAlertTime = currentTime;
        return isFastClick;
    }

    /**
     * The layout views below are reassigned on each bindViews call, so after a configuration
     * change they point at the newly inflated views.
     */
    public EditText nameEdit;
    public EditText idCardNoEdit;
    public View selectBirthdayLayout;
    public TextView selectBirthdayText;
    public EditText addressEdit;
    public EditText phoneEdit;
    public EditText emailEdit;
    public EditText idCardDateEdit;
    public EditText idCardOrganEdit;

    /**
     * Wrappers whose background shows a field's state: qc_input_layout is normal and
     * qc_input_layout_red is set by a failed submit check.
     */
    public LinearLayout nameLayout;
    public LinearLayout idCardNoLayout;
    public LinearLayout addressLayout;
    public LinearLayout phoneLayout;
    public LinearLayout emailLayout;
    public LinearLayout idCardDateLayout;
    public LinearLayout idCardOrganLayout;

    /**
     * Last date string returned by the picker; it seeds the picker's initial date when the picker
     * reopens. A birthday prefilled from the launch intent only sets the label and leaves this
     * null, so the picker still opens at its default date.
     */
    public String selectedBirthday = null;
    /**
     * Stays false until the first submit tap. Until then the watchers never touch backgrounds,
     * because no field can be red yet.
     */
    public boolean submitAttempted = false;
    /**
     * Kept as a field so onDestroy can dismiss a picker that is still open.
     */
    public DatePickerDialog datePickerDialog = null;

    /**
     * Runs after each setContentView, in onCreate and onConfigurationChanged, so each new edit box
     * gets one watcher.
     */
    public final void bindListeners() {
        //生日选择
        selectBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built and shown inside this Runnable. The age-verification dialog
                // call and dismissAlert below run in this click handler right after the Runnable
                // is handed to runOnUIThread.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        datePickerDialog = new DatePickerDialog(RealNameActivity.this, new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(String time) {
                                // Stored before formatting, so reopening the picker starts from
                                // this date.
                                selectedBirthday = time;
                                Log.i("RealNameActivity", "toTime: " + time);
                                // Parses the picked string and re-formats it through the yyyy, MM
                                // and dd patterns. This gives the label the dash-separated shape
                                // with fixed widths that the submit check splits on "-".
                                Date date = CallbackDispatcher.parseDate(time, "yyyy-MM-dd");
                                String year = CallbackDispatcher.formatDate(date, "yyyy");
                                String month = CallbackDispatcher.formatDate(date, "MM");
                                String day = CallbackDispatcher.formatDate(date, "dd");
                                selectBirthdayText.setText(year + "-" + month + "-" + day);
                                // Clears a red birthday highlight on any pick, whether or not a
                                // submit has been attempted.
                                selectBirthdayLayout.setBackgroundResource(R.drawable.qc_input_layout);
                            }
                        }, Gravity.CENTER, "1900-01-01 00:00", CallbackDispatcher.formatCurrentTime("yyyy-MM-dd HH:mm"), selectedBirthday == null ? "1980-01-01" : selectedBirthday);
                        // Year-month-day mode, so only date columns show. The labels set below
                        // replace the dialog's own texts before show is called.
                        datePickerDialog.setPickerMode(DatePickerDialog.PickerMode.YMD);
                        datePickerDialog.titleText.setText("ngày sinh");
                        datePickerDialog.confirmText.setText("Xác nhận");
                        datePickerDialog.cancelText.setText("Hủy");
                        datePickerDialog.yearText.setText("năm");
                        datePickerDialog.yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        datePickerDialog.monthText.setText("tháng");
                        datePickerDialog.monthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        datePickerDialog.dayText.setText("ngày");
                        datePickerDialog.dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        RealNameActivity.this.datePickerDialog.show();
                    }
                });
                // Runs on every tap of the birthday row, right after the picker is scheduled.
                QCPlatform.getInstance().showQCAgeVerDialog();
                AlertManager.getInstance().dismissAlert();
            }
        });
        //姓名編輯框
        TextWatcher nameEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clears red: emptying a field again does not turn it red. Red comes back
                // only from the next failed submit.
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    nameLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        // Each of the seven edit boxes gets the same watcher pattern, differing only in which
        // layout it resets.
        nameEdit.addTextChangedListener(nameEditWatch);
        TextWatcher idCardNoEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    idCardNoLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        idCardNoEdit.addTextChangedListener(idCardNoEditWatch);
        TextWatcher addressEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    addressLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        addressEdit.addTextChangedListener(addressEditWatch);
        TextWatcher phoneEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    phoneLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        phoneEdit.addTextChangedListener(phoneEditWatch);
        TextWatcher emailEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    emailLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        emailEdit.addTextChangedListener(emailEditWatch);
        TextWatcher idCardDateEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    idCardDateLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        idCardDateEdit.addTextChangedListener(idCardDateEditWatch);
        TextWatcher idCardOrganEditWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (submitAttempted && !TextUtils.isEmpty(s.toString())) {
                    idCardOrganLayout.setBackgroundResource(R.drawable.qc_input_layout);
                }
            }
        };
        idCardOrganEdit.addTextChangedListener(idCardOrganEditWatch);
    }

    /**
     * Must run after setContentView, since every lookup reads the current layout. Any id missing
     * from the layout makes the following setHint or setText call fail.
     */
    public final void bindViews() {
        //標題
        TextView title = findViewById(R.id.title);
        // Each text is looked up through ActivityUtil.getLocalizedString, which gets both the
        // resource id and its name as a string.
        title.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_real_name, "qc_sdk_real_name"));
        //姓名編輯框
        nameEdit = findViewById(R.id.input_name);
        nameEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_name, "qc_sdk_input_name"));
        //生日選擇
        selectBirthdayLayout = findViewById(R.id.layout_select_birthday);
        selectBirthdayText = findViewById(R.id.text_select_birthday);
        selectBirthdayText.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_select_birthday, "qc_sdk_select_birthday"));
        //身份證號碼編輯框
        idCardNoEdit = findViewById(R.id.input_id_card_no);
        idCardNoEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_no, "qc_sdk_input_idcard_no"));
        //地址編輯框
        addressEdit = findViewById(R.id.input_address);
        addressEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_address, "qc_sdk_input_address"));
        //電話編輯框
        phoneEdit = findViewById(R.id.input_phone);
        phoneEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_phone, "qc_sdk_input_phone"));
        //郵箱
        emailEdit = findViewById(R.id.input_email);
        emailEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
        //身分證發證日期
        idCardDateEdit = findViewById(R.id.input_idcard_date);
        idCardDateEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_date, "qc_sdk_input_idcard_date"));
        //身分證簽發機關
        idCardOrganEdit = findViewById(R.id.input_idcard_organ);
        idCardOrganEdit.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_organ, "qc_sdk_input_idcard_organ"));
        //確認按鈕
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register"));

        // These wrappers are the targets that the submit check turns red and the watchers reset.
        nameLayout = findViewById(R.id.name_layout);
        idCardNoLayout = findViewById(R.id.id_card_no_layout);
        addressLayout = findViewById(R.id.address_layout);
        phoneLayout = findViewById(R.id.phone_layout);
        emailLayout = findViewById(R.id.email_layout);
        idCardDateLayout = findViewById(R.id.idcard_date_layout);
        idCardOrganLayout = findViewById(R.id.idcard_organ_layout);

        // Prefill keys differ from the result keys set on submit: "id_card", "id_card_date" and
        // "id_card_authority" come in, while "id_card_no", "idcard_date" and "idcard_organ" go
        // out.
        Intent intent = getIntent();
        // An extra that is missing or empty leaves the field blank with its hint showing.
        // Non-empty values also move the cursor to the end of the text.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                nameEdit.setText(name);
                nameEdit.setSelection(nameEdit.getText().length());
            }

            String idCardNo = intent.getStringExtra("id_card");
            if (!TextUtils.isEmpty(idCardNo)) {
                idCardNoEdit.setText(idCardNo);
                idCardNoEdit.setSelection(idCardNoEdit.getText().length());
            }

            String birthday = intent.getStringExtra("birthday");
            if (!TextUtils.isEmpty(birthday)) {
                // The birthday is a label, not an edit box, so no cursor is set. This text is what
                // submit later splits and parses, so a prefilled value must be dash-separated
                // digits.
                selectBirthdayText.setText(birthday);
            }

            String address = intent.getStringExtra("address");
            if (!TextUtils.isEmpty(address)) {
                addressEdit.setText(address);
                addressEdit.setSelection(addressEdit.getText().length());
            }

            String phone = intent.getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phoneEdit.getText().length());
            }

            String email = intent.getStringExtra("email");
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
                emailEdit.setSelection(emailEdit.getText().length());
            }

            String idcardDate = intent.getStringExtra("id_card_date");
            if (!TextUtils.isEmpty(idcardDate)) {
                idCardDateEdit.setText(idcardDate);
                idCardDateEdit.setSelection(idCardDateEdit.getText().length());
            }

            String idcardOrgan = intent.getStringExtra("id_card_authority");
            if (!TextUtils.isEmpty(idcardOrgan)) {
                idCardOrganEdit.setText(idcardOrgan);
                idCardOrganEdit.setSelection(idCardOrganEdit.getText().length());
            }
        }
    }

    @Override
    public void onClickBlank(View view) {
        // The parent handler runs first, then focus is removed from all seven edit boxes. The
        // birthday label is not an edit box and is skipped.
        super.onClickBlank(view);
        //點空白處時清除輸入框焦點
        nameEdit.clearFocus();
        idCardNoEdit.clearFocus();
        addressEdit.clearFocus();
        phoneEdit.clearFocus();
        emailEdit.clearFocus();
        idCardDateEdit.clearFocus();
        idCardOrganEdit.clearFocus();
    }

    public void onClickRealNameSubmitButton(View view) {
        // Ignores a tap that comes within 500 ms of the previous one. Every early return below
        // resets lastAlertTime to 0, so a tap right after a failed check is not blocked.
        if (isFastDoubleClick()) {
            return;
        }
        // Set before any check, so the watchers start clearing red highlights from this tap on.
        submitAttempted = true;
        String name = nameEdit.getText().toString();
        // Checks run in fixed order and stop at the first failure. One tap therefore shows one
        // toast and turns only one layout red, and later fields are not checked.
        if (TextUtils.isEmpty(name)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_name, "qc_sdk_input_name"));
            nameLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            // Resetting to 0 lets the user tap again at once after fixing the field.
            lastAlertTime = 0;
            return;
        }

        String idCardNo = idCardNoEdit.getText().toString();
        if (TextUtils.isEmpty(idCardNo)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_no, "qc_sdk_input_idcard_no"));
            idCardNoLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }
        //身份證號碼須為9位或12位
        if (idCardNo.length() != 9 && idCardNo.length() != 12) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_idcard_no_error, "qc_sdk_idcard_no_error"));
            idCardNoLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }
        String birthday = selectBirthdayText.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_select_birthday, "qc_sdk_select_birthday"));
            selectBirthdayLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }
        String[] birthdays = birthday.split("-");
        // Fewer than three dash-separated parts fails here. Parts after the third are ignored by
        // the age check.
        if (birthdays.length < 3) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this,R.string.qc_sdk_select_birthday, "qc_sdk_select_birthday"));
            selectBirthdayLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }
        //須年滿18歲
        long birthdayTime = Long.parseLong(birthdays[0] + birthdays[1] + birthdays[2]);
        String currYear = CallbackDispatcher.formatCurrentTime("yyyy");
        String currMonth = CallbackDispatcher.formatCurrentTime("MM");
        String currDay = CallbackDispatcher.formatCurrentTime("dd");
        // Builds the same kind of number for today's month and day, with the year lowered by 18. A
        // birthday exactly 18 years before today gives an equal number and passes, because only a
        // strictly greater value is rejected.
        long verifyTime = Long.parseLong(String.valueOf(Integer.parseInt(currYear) - 18) + currMonth + currDay);
        if (birthdayTime > verifyTime) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this,R.string.qc_sdk_select_birthday_error, "qc_sdk_select_birthday_error"));
            selectBirthdayLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }

        String address = addressEdit.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_address, "qc_sdk_input_address"));
            addressLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_phone, "qc_sdk_input_phone"));
            phoneLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_android_input_email, "qc_sdk_android_input_email"));
            emailLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }

        String idcardDate = idCardDateEdit.getText().toString();
        if (TextUtils.isEmpty(idcardDate)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_date, "qc_sdk_input_idcard_date"));
            idCardDateLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }

        String idcardOrgan = idCardOrganEdit.getText().toString();
        if (TextUtils.isEmpty(idcardOrgan)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_idcard_organ, "qc_sdk_input_idcard_organ"));
            idCardOrganLayout.setBackgroundResource(R.drawable.qc_input_layout_red);
            lastAlertTime = 0;
            return;
        }

        // Result keys differ from the launch keys read in bindViews. A caller must read
        // id_card_no, idcard_date and idcard_organ from this result.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("id_card_no", idCardNo);
        intent.putExtra("birthday", birthday);
        intent.putExtra("address", address);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        intent.putExtra("idcard_date", idcardDate);
        intent.putExtra("idcard_organ", idcardOrgan);

        // The result is set before finishing so the caller receives RESULT_OK with these extras.
        // The birthday is returned as the label text, in the dash-separated form that was checked.
        setResult(Activity.RESULT_OK, intent);
        ActivityUtil.finish(this);
        // Reset on success as well, so no tap stays blocked after this screen closes.
        lastAlertTime = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is inflated again here, so views must be set up the same way onCreate does.
        super.onConfigurationChanged(newConfig);

        // Inflating the layout again replaces every view and red highlights are lost. What the
        // fields and the birthday label held is put back on the new views after bindViews.
        TextView[] oldFields = {nameEdit, idCardNoEdit, selectBirthdayText, addressEdit, phoneEdit, emailEdit, idCardDateEdit, idCardOrganEdit};
        setContentView(R.layout.qc_activity_real_name);
        // progressView and overlayView are looked up again, since the old ones belong to the
        // replaced layout.
        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);

        bindViews();
        bindListeners();
        // Index i in both arrays must refer to the same field, so the two lists must keep the same
        // order.
        TextView[] newFields = {nameEdit, idCardNoEdit, selectBirthdayText, addressEdit, phoneEdit, emailEdit, idCardDateEdit, idCardOrganEdit};
        for (int i = 0; i < newFields.length; i++) {
            // Copying runs after bindListeners, so each setText fires the new watchers. The copied
            // text also replaces any prefill that bindViews just read from the launch intent.
            newFields[i].setText(oldFields[i].getText());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before ActivityUtil.addActivity and setLogoBackground run, and
        // before any findViewById call.
        setContentView(R.layout.qc_activity_real_name);
        ActivityUtil.addActivity(this);
        setLogoBackground();

        progressView = findViewById(R.id.progress_rLayout);
        overlayView = findViewById(android.R.id.content);
        // Bound once here, so the launch extras fill the fields only when the screen opens.
        bindViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only if it is still showing. The field is cleared only in that
        // case, so a closed picker stays referenced.
        if (datePickerDialog != null) {
            Dialog dialog = datePickerDialog.dialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                datePickerDialog = null;
            }
        }
        // Closes any alert left open by AlertManager, such as one still up after the birthday row
        // was tapped.
        AlertManager.getInstance().dismissAlert();
    }
}
