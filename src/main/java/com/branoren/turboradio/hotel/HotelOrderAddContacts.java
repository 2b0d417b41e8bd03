/*
 * Form for adding a guest contact: name, mobile number, birth date, optional email, adult/child
 * type, and an identity type with a number. Submitting validates the fields in order and stops at
 * the first failure, showing a toast and focusing the field at fault. If all checks pass, the
 * values go to HotelApi.addContact on a background CommitContact task, and success returns result
 * code 1 and closes the form. Fields carry the shared state between the click handler, the date
 * and identity dialogs, and the task, which reads the values copied into fields just before
 * execute.
 */
package com.branoren.turboradio.hotel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.ValidationUtil;
import com.branoren.turboradio.main.MainActivity;

import java.util.Calendar;

@SuppressWarnings({"deprecation"})
public class HotelOrderAddContacts extends HotelContentView {

    AlertDialog alertDialog;
    EditText etName, etEmail, etMobile, etCrentialsContent;
    ImageButton ibTypeAdult, ibTypeChild, ibIdentifyChoose;
    Button butPost;
    // Month is zero-based, as in Calendar. These start at today, are updated by the date picker,
    // and seed the next picker.
    int year = 0;
    int month = 0;
    int day = 0;

    TextView tvShowData = null;

    TextView tvShowIndentify;

    // The five identity labels; index i corresponds to intIdentifyType i+1.
    String[] strIndentifyDate;
    // Defaults to 1, the first label, matching the item the dialog preselects.
    int intIdentifyType = 1;

    // 1 means adult and 0 child, sent as text; isChooseChild records which button is highlighted
    // so that repeat taps skip the redraw.
    int guestType = 1;
    boolean isChooseChild = false;

    // Snapshot of the form taken on submit and read by CommitContact on its background thread.
    String name, telephone, birthDayDate, email, credentials;


    public HotelOrderAddContacts(MainActivity mainActivity, Intent intent) {
        super(mainActivity, intent);
    }


    @Override
    protected void initContent() {
        findViewById(R.id.hotel_order_ib_date_choose).setOnClickListener(this);
        tvShowData = (TextView) findViewById(R.id.hotel_order_tv_contacts_show_data);
        etName = (EditText) findViewById(R.id.hotel_order_add_contact_et_name);
        etEmail = (EditText) findViewById(R.id.hotel_order_add_contact_et_email);
        etMobile = (EditText) findViewById(R.id.hotel_order_add_contact_et_telephone);
        etCrentialsContent = (EditText) findViewById(R.id.hotel_order_add_contact_et_identity_content);
        ibTypeAdult = (ImageButton) findViewById(R.id.hotel_order_add_contact_ib_type_adult);
        ibTypeChild = (ImageButton) findViewById(R.id.hotel_order_add_contact_ib_type_child);
        butPost = (Button) findViewById(R.id.hotel_order_add_contacts_but_post);
        ibIdentifyChoose = (ImageButton) findViewById(R.id.hotel_order_ib_choose_identify);
        tvShowIndentify = (TextView) findViewById(R.id.hotel_order_tv_indentify_type);

        ibTypeAdult.setOnClickListener(this);
        ibTypeChild.setOnClickListener(this);
        butPost.setOnClickListener(this);
        ibIdentifyChoose.setOnClickListener(this);

        // Today's date is the default birth date, so the date text is never empty.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        setDateTime(year, month, day);

        // This order must match the intIdentifyType numbering and the label lengths that
        // showDialog shortens.
        strIndentifyDate = new String[5];
        strIndentifyDate[0] = getResources().getString(R.string.hotel_identify_mainland);
        strIndentifyDate[1] = getResources().getString(R.string.hotel_identify_hongkong);
        strIndentifyDate[2] = getResources().getString(R.string.hotel_identify_countryman);
        strIndentifyDate[3] = getResources().getString(R.string.hotel_identify_foreign);
        strIndentifyDate[4] = getResources().getString(R.string.hotel_identify_foreign_guest);
    }

    @Override
    protected int getContentView() {
        return R.layout.hotel_order_add_contacts;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.hotel_order_ib_date_choose:
                // Builds a new DatePickerDialog on each tap, opening on the currently stored year,
                // month and day.
                onCreateDialog(1).show();
                break;
            case R.id.hotel_order_add_contact_ib_type_adult:
                // Redraws only when switching away from child; the flag ends up false either way.
                if (isChooseChild) {
                    guestType = 1;
                    ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
                    ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
                }
                isChooseChild = false;
                break;

            case R.id.hotel_order_add_contact_ib_type_child:
                if (isChooseChild == false) {
                    isChooseChild = true;
                    guestType = 0;
                    ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
                    ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
                }
                break;

            case R.id.hotel_order_ib_choose_identify:
                showDialog(strIndentifyDate);
                break;

            case R.id.hotel_order_add_contacts_but_post:

                name = etName.getText().toString().trim();
                if ("".equals(name)) {
                    Toast.makeText(main, getResources().getString(R.string.hotel_input_name), Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                    break;
                }

                telephone = etMobile.getText().toString().trim();
                if ("".equals(telephone)) {
                    Toast.makeText(main, getResources().getString(R.string.hotel_input_mobile), Toast.LENGTH_SHORT).show();
                    etMobile.requestFocus();
                    break;

                }
                // The number must be non-empty and also pass ValidationUtil.isMobileNO.
                if (!ValidationUtil.isMobileNO(telephone)) {
                    Toast.makeText(main, getResources().getString(R.string.hotel_mobile_nocorrect), Toast.LENGTH_SHORT).show();
                    etMobile.requestFocus();
                    break;

                }
                // Read from the displayed text, which setDateTime formats as year-MM-dd.
                birthDayDate = tvShowData.getText().toString().trim();

                email = etEmail.getText().toString().trim();
                // An empty email is accepted; a non-empty one must pass isEmail.
                if (("".equals(email)) || (ValidationUtil.isEmail(email))) {

                } else {
                    Toast.makeText(main, getResources().getString(R.string.hotel_email_nocorrect), Toast.LENGTH_SHORT).show();
                    etEmail.requestFocus();
                    break;
                }

                // Format: "<identity type>:<identity number>"
                credentials = (intIdentifyType) + ":" + etCrentialsContent.getText().toString().trim();

                // A fresh task is created for each submit, because an AsyncTask instance can
                // execute only once.
                new CommitContact().execute(1000);

                break;
        }

    }

    // Adds 1 to the zero-based month and pads month and day to two digits; month 2 and day 5
    // append "-03-05" after the year.
    private void setDateTime(int year, int month, int day) {
        tvShowData.setText(new StringBuilder().append(year)
                .append(((month + 1) < 10) ? "-0" + (month + 1) : "-" + (month + 1))
                .append((day < 10) ? "-0" + day : "-" + day));
    }

    // Only id 1 yields a dialog; any other id returns null.
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        new AlertDialog.Builder(main).setTitle("");
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(main, mDateSetListener, year, month, day);
                break;
        }
        return dialog;
    }

    // Stores the picked values so that the next picker opens on them, then refreshes the displayed
    // date.
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            HotelOrderAddContacts.this.year = year;
            HotelOrderAddContacts.this.month = monthOfYear;
            HotelOrderAddContacts.this.day = dayOfMonth;
            setDateTime(year, month, day);
        }
    };

    // Choosing an item sets intIdentifyType to which+1 and shows a short label: 3 characters for
    // item 1 and 2 for the others. A label shorter than that makes substring throw.
    private void showDialog(String[] strs) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.main, R.style.AlertDialogCustom));
        alertDialog = alertDialogBuilder.setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // For example, the fourth item (which 3) sets type 4, giving credentials of "4:"
                // followed by the typed number.
                intIdentifyType = (which + 1);

                if (which == 1) {
                    tvShowIndentify.setText(strIndentifyDate[which].substring(0, 3));
                } else {

                    tvShowIndentify.setText(strIndentifyDate[which].substring(0, 2));
                }
                alertDialog.dismiss();
            }
        }).create();

        alertDialog.show();
    }

    // Returns the guest id from addContact, or null when it throws TRException.
    class CommitContact extends AsyncTask {

        protected Object doInBackground(Object... params) {
            String guestId = null;

            try {
                // guestType is sent as "1" or "0"; the other values come from the fields set in
                // onClick.
                guestId = HotelApi.addContact(name, telephone, birthDayDate, email, guestType + "", credentials);
            } catch (TRException e) {
                e.printStackTrace();
            }
            return guestId;
        }

        @Override
        protected void onPreExecute() {
            doShowLoading(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            doShowLoading(true);
            // A non-null result counts as success. With a null result, a pending
            // HotelApi.errorInfo is shown and cleared, or else the generic failure; either way the
            // form stays open for another try.
            if (result != null) {
                Toast.makeText(main, getResources().getString(R.string.hotel_operate_sucess), Toast.LENGTH_SHORT).show();
                setResult(1, getIntent());
                finish();
            } else if (HotelApi.errorInfo != null) {
                Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
                HotelApi.errorInfo = null;
            } else {
                Toast.makeText(main, getResources().getString(R.string.hotel_operate_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
