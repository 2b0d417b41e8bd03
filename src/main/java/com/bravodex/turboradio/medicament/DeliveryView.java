/*
 * Content screen that gathers delivery details: address, delivery time, booking name and mobile.
 * loadUserAddress either takes the address from the intent or fetches the list on a background
 * thread. Either way MSG_GET_ADDRESS reaches onHandleMessage, which builds the four rows with
 * initDatas and attaches a new DeliveryAdapter. Tapping a row dispatches on item.editor to an
 * editor activity, and onContentResult feeds the result to doUpdate. doNextStep checks the address
 * id, the name and an 11-character mobile before forwarding the rows and the address to
 * OrderConfirmView on the same intent.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.user.UserAddressActivity;
import com.bravodex.turboradio.setting.user.UserInfoEdit1Activity;
import com.bravodex.turboradio.setting.user.UserInfoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeliveryView extends MainContentView {

    /**
     * Extra key sent to UserAddressActivity with the value 1.
     */
    public static final String GET_ADDRESS="GET_ADDRESS";
    protected static final String NEEDSESSION = "NEEDSESSION";
    protected static final int BACKGROUND = 0;
    protected static final int REQ_EDITOR = 1;
    public static final int MSG_CLEAN = 101;
    public static final int MSG_GET_ADDRESS = 102;
    /**
     * Key under which the id of the address marked default is cached in LOADED_CATEGORIES.
     */
    public static String USER_DEFAULT_ADDRESS_ID="USER_DEFAULT_ADDRESS_ID";
    private Icon icon;
    private ListView lvMenu;
    /**
     * Rows in order: address (id 0), time (1), name (2), mobile (3). Later code indexes them by id
     * and by size-2 and size-1.
     */
    List<UserInfoItem> datas = null;

    private MainActivity mainActivity = null;
    private Intent intent = null;
    private DeliveryAdapter adapter = null;
    private UserAddress userAddress = null;
    private List<UserAddress> list = null;

    public DeliveryView(MainActivity context, Intent intent) {
        super(context, intent);
        mainActivity = context;
        this.intent = intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.shopping_cart_detail;
    }

    @Override
    protected void initContent() {
        this.icon = (Icon) this.getIntent().getSerializableExtra("icon");

        lvMenu = (ListView) findViewById(R.id.menu);
        datas = new ArrayList<UserInfoItem>();
        // The rows and the adapter do not exist yet at this point; they are built when
        // MSG_GET_ADDRESS is handled.
        loadUserAddress();
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the row's index in datas.
                doEditor(datas.get(position));
            }
        });
        TextView title = (TextView) content.findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.medicament_delivery_info));

        findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    /**
     * load user address from intent or get list from web api
     */
    private void loadUserAddress(){
        // A default address passed in the intent skips the network fetch.
        userAddress = (UserAddress)this.getIntent().getSerializableExtra("defaultAddress");
        if(userAddress == null){
            // Paired with doShowLoading(true) when MSG_GET_ADDRESS is handled.
            doShowLoading(false);
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // Runs off the UI thread. list and userAddress are written here and read
                        // on the handler after the message is posted.
                        list = EndUserApi.getAddressList();
                        if(list.size()>0){
                            // The first entry becomes the address even when a later one is marked
                            // default; the default's id is only cached. For [A, B(default)],
                            // userAddress is A and the cache holds B.id. If several are marked
                            // default, the last one wins.
                            userAddress = list.get(0);
                            for(UserAddress u : list){
                                if(u.is_default!=null && u.is_default.equals("true")){
                                    TRCacheManager.manager.LOADED_CATEGORIES.put(USER_DEFAULT_ADDRESS_ID, u.id);
                                }
                            }
                        }
                        // Also sent for an empty list, which leaves userAddress null for initDatas
                        // to replace. On TRException it is sent too, so the rows are still built.
                        handler.sendEmptyMessage(MSG_GET_ADDRESS);
                    } catch (TRException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_GET_ADDRESS);
                    }
                }
            }).start();
        }else{
            // post refresh
            handler.sendEmptyMessage(MSG_GET_ADDRESS);
        }
    }

    protected void doEditor(UserInfoItem item) {
        // Only editor codes 1 and 6 open an editor; any other code makes a tap do nothing.
        switch (item.editor) {
            case 1:
                doEditor1(item);
                break;
            case 6:
                doEditor6(item);
                break;
        }
    }

    protected void doEditor1(UserInfoItem item) {
        Intent intent = new Intent();
        intent.setClass(mainActivity, UserInfoEdit1Activity.class);
        intent.putExtra("data", item);
        main.startActivityForResult(intent, REQ_EDITOR);
    }

    protected void doEditor2(UserInfoItem item) {
        Intent intent = new Intent();
        intent.setClass(mainActivity, TurboSpinner.class);
        List<String> datas = new ArrayList<String>();
        datas.add(getResources().getString(R.string.medicament_delivery_weekend));
        datas.add(getResources().getString(R.string.medicament_delivery_workday));
        datas.add(getResources().getString(R.string.medicament_delivery_any));

        intent.putExtra(TurboSpinner.SHOW_ITEMS_KEY, (Serializable) datas);
        intent.putExtra("data", item);
        main.startActivityForResult(intent, REQ_EDITOR);
    }

    protected void doEditor6(UserInfoItem item) {
        // Reuses the screen's own intent, so the GET_ADDRESS extra is still on it when doNextStep
        // passes that intent to OrderConfirmView.
        intent.setClass(mainActivity, UserAddressActivity.class);
        intent.putExtra(GET_ADDRESS, 1);
        intent.putExtra("data", item);
        main.startActivityForResult(intent, REQ_EDITOR);
    }

    @Override
    protected void onContentResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode is handled, as long as a data intent came back.
        if (requestCode == REQ_EDITOR && data != null) {
            UserInfoItem item = (UserInfoItem) data.getSerializableExtra("data");
            doUpdate(item,data);
        }
        super.onContentResult(requestCode, resultCode, data);
    }

    protected void doUpdate(UserInfoItem item,Intent data) {
        // item.id is used as the index into datas, which relies on row ids matching positions 0 to
        // 3.
        UserInfoItem d = datas.get(item.id);
        d.value = item.value;
        if (d.id==0) {
            // Keeps the current address when the result has no "userAddress" extra.
            userAddress = (UserAddress) data.getExtras().get("userAddress") == null
                    ?userAddress
                    :(UserAddress) data.getExtras().get("userAddress");
            try {
                // Asks the server for the address. If it is missing or has no id, the address
                // becomes a new UserAddress, and the row text is built from that object's fields.
                if(EndUserApi.getAddress(userAddress.id)==null||EndUserApi.getAddress(userAddress.id).id==null){
                    userAddress = new UserAddress();
                }
                // Concatenates state, city, district and address with no separators.
                d.value = userAddress.state+
                        userAddress.city+
                        userAddress.district+
                        userAddress.address;
            } catch (TRException e) {
                e.printStackTrace();
                userAddress = new UserAddress();
                d.value = userAddress.address;
            }
        }
        // A change to the name row is sent to the server right away.
        if(d.id==2){
            updateUserRealName(d.value);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateUserRealName(final String value){
        try {
            // Parallel arrays of field names and values in the same order. Mobile and username are
            // resent unchanged from the session.
            EndUserApi.doUpdate(
                    new String[]{
                            "real_name",
                            "mobile",
                            "username"
                    },
                    new String[]{
                            value,
                            TRCacheManager.manager.session.mobile,
                            TRCacheManager.manager.session.username}
            );
            TRCacheManager.manager.session.real_name = value;
        } catch (TRException e) {
            e.printStackTrace();
            String realName = TRCacheManager.manager.session.real_name;
            // On failure the row goes back to the cached name, and the text "null" is shown as
            // empty.
            datas.get(2).value = (realName == null || realName.equals("null")) ? "" : realName;
            handleServerError(e);
        }
    }


    /**
     * Appends the four rows to the given list. It does not clear the list first.
     */
    private void initDatas(List<UserInfoItem> datas) {
        if(userAddress == null){
            userAddress = new UserAddress();
        }
        UserInfoItem data0 = new UserInfoItem(0, 0, getResources().getString(R.string.postAddress), userAddress.state+
                userAddress.city+
                userAddress.district+
                userAddress.address, 6, 1, false);
        datas.add(data0);

        UserInfoItem data1 = new UserInfoItem(1, 0, getResources().getString(R.string.postTime), getResources().getString(R.string.medicament_delivery_workday),
                2, 1, false);
        datas.add(data1);
        //booking name
        String realName;
        if(TRCacheManager.manager.session.real_name == null){
            realName = "";
        }else if(TRCacheManager.manager.session.real_name.equals("null")){
            realName = "";
        }else{
            realName = TRCacheManager.manager.session.real_name;
        }
        // The two branches differ only in the argument after the value: 1 when the name is blank
        // and 3 when it is set.
        if (realName == null || realName.trim().equals("")) {
            UserInfoItem data2 = new UserInfoItem(2, 0, getResources().getString(R.string.medicament_booking_name), realName,
                    1, 1, false);
            datas.add(data2);
        } else {
            UserInfoItem data2 = new UserInfoItem(2, 0, getResources().getString(R.string.medicament_booking_name), realName,
                    3, 1, false);
            datas.add(data2);
        }
        // The mobile comes from Global.session, while the name above comes from TRCacheManager's
        // session.
        UserInfoItem data3 = new UserInfoItem(3, 0, getResources().getString(R.string.medicament_booking_mobile), Global.session.mobile,
                3, 1, false);
        datas.add(data3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null until MSG_GET_ADDRESS is handled. After that, the name and mobile rows
        // are refreshed from Global.session on every resume.
        if (adapter != null) {
            String realName = Global.session.real_name==null?
                    ""
                    :
                    Global.session.real_name.equals("null")?"":Global.session.real_name;
            UserInfoItem item1 = datas.get(datas.size() - 2);
            item1.value = realName;
            UserInfoItem item2 = datas.get(datas.size() - 1);
            item2.value = Global.session.mobile;
            adapter.notifyDataSetChanged();
        }
    }

    protected void doNextStep(View v) {
        // Pulls the on-screen text of the last three rows into datas before validating, so those
        // rows must have been rendered.
        adapter.getEditTextValue(datas);
        // The checks run in order: address id, name, mobile present, mobile length. Only the first
        // failure shows a toast. A 10-character mobile such as "1380013800" gets
        // hotel_mobile_nocorrect.
        if (userAddress == null||userAddress.id == null || userAddress.id.equals("")) {
            ActivityHelper.getToastLinearSmall(mainActivity, R.string.medicament_please_address);
        } else {
            if (datas.get(datas.size() - 2).value == null || datas.get(datas.size() - 2).value.length() == 0) {
                ActivityHelper.getToastLinearSmall(mainActivity, R.string.ticket_bookName);
            } else {
                if (datas.get(datas.size() - 1).value == null || datas.get(datas.size() - 1).value.length() == 0) {
                    ActivityHelper.getToastLinearSmall(mainActivity, R.string.hotel_input_mobile);
                } else {
                    if (datas.get(datas.size() - 1).value.length() != 11) {
                        ActivityHelper.getToastLinearSmall(mainActivity, R.string.hotel_mobile_nocorrect);
                    }else{
                        // datas is an ArrayList, which is why the Serializable cast holds.
                        intent.putExtra("data", (Serializable) datas);
                        intent.putExtra("userAddress", userAddress);
                        main.startContentView(OrderConfirmView.class, intent);
                    }
                }
            }
        }

    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == MSG_CLEAN) {
            main.doShowInfo(R.string.setting_msg_clean);
            doUpdateIcons();
        }else if(msg.what == MSG_GET_ADDRESS){
            doShowLoading(true);
            // Rows and adapter are built here on the UI thread, once the address is settled.
            initDatas(datas);
            adapter = new DeliveryAdapter(datas, mainActivity);
            lvMenu.setAdapter(adapter);
        }
        super.onHandleMessage(msg);
    }
}
