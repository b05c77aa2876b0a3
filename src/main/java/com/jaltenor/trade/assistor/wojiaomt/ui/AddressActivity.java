/*
 * Shows and edits a single mailing address that is loaded from the server and saved or deleted
 * back to it. Each onResume starts a fresh load; its result either shows the add button (result
 * code 304) or fills the form and shows the update area, and in both cases records the returned id
 * in addressId. The add and save buttons share one validation path that ends in a save request,
 * which carries that id when one was loaded. Every request hides the loading bar when it completes
 * and, on success, opens ProfileActivity.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.AddressTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private Context      mContext;
    private View         rootView;
    private EditText     et_A_name, et_A_province, et_A_city, et_A_county, et_A_street,
            et_A_post, et_A_phone;
    private Button       bt_A_add, bt_A_save, bt_A_del;
    private LinearLayout bt_A_updataArea;

    /**
     * Stays -1 until a load succeeds; afterwards it holds the id from the response, so a save made
     * before the load finishes is sent without an "id" field.
     */
    protected int        addressId = -1;

    @Override
    protected View getMainViewInOnCreateMethod() {
        // rootView must be inflated before initView looks up the child views, and initView must
        // run before setEvent because setEvent attaches listeners to the buttons it finds.
        mContext = this;
        rootView = View.inflate(mContext, R.layout.address_activity, null);
        initView();
        setEvent();
        return rootView;
    }

    private void setEvent() {
        bt_A_add.setOnClickListener(this);
        bt_A_del.setOnClickListener(this);
        bt_A_save.setOnClickListener(this);
    }

    private void initView() {
        et_A_name = (EditText) rootView.findViewById(R.id.et_A_name);
        et_A_province = (EditText) rootView.findViewById(R.id.et_A_province);
        et_A_city = (EditText) rootView.findViewById(R.id.et_A_city);
        et_A_county = (EditText) rootView.findViewById(R.id.et_A_county);
        et_A_street = (EditText) rootView.findViewById(R.id.et_A_street);
        et_A_post = (EditText) rootView.findViewById(R.id.et_A_post);
        et_A_phone = (EditText) rootView.findViewById(R.id.et_A_phone);
        bt_A_add = (Button) rootView.findViewById(R.id.bt_A_add);
        bt_A_save = (Button) rootView.findViewById(R.id.bt_A_save);
        bt_A_del = (Button) rootView.findViewById(R.id.bt_A_del);
        bt_A_updataArea = (LinearLayout) rootView.findViewById(R.id.bt_A_updataArea);
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so each return to this screen issues a new request
        // and overwrites the form with the server's values.
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("增加邮寄地址", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        final DetailModel<AddressTO> dm = new DetailModel<AddressTO>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getAddressUri(),
                JaltenorApp.get().getApiContext(), null);
        dm.addChangedListener(new ChangedListener() {

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "邮寄地址信息获取失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onChanged() {
                try {
                    AddressTO aTo = dm.getData();
                    // A 304 result leaves the fields empty and only reveals the add button; any
                    // other code is treated as an existing address, filled into the form.
                    if (aTo.resultCode == 304) {
                        bt_A_add.setVisibility(View.VISIBLE);
                    } else {
                        initData(aTo);
                        bt_A_updataArea.setVisibility(View.VISIBLE);
                    }
                    // Recorded in both branches, so whatever id the 304 response carries is also
                    // sent with a later save.
                    addressId = aTo.id;
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingBarVisibility(View.GONE);
                    Toast.makeText(mContext, "邮寄地址信息获取失败", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // Runs on every path, including after the early return in the catch block, so
                    // the loading bar never stays visible once the response has been handled.
                    setLoadingBarVisibility(View.GONE);
                }
            }
        });
        dm.startLoad();
    }

    /**
     * The county field is filled from the response's district value, matching the "district" key
     * used when saving.
     */
    protected void initData(AddressTO aTo) {// 填充已经添加的数据
        et_A_name.setText(aTo.name);
        et_A_province.setText(aTo.province);
        et_A_city.setText(aTo.city);
        et_A_county.setText(aTo.district);
        et_A_street.setText(aTo.street);
        et_A_post.setText(aTo.postcode);
        et_A_phone.setText(aTo.phone);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Add and save run the same code; whether the request creates or updates depends only on
        // addressId.
        case R.id.bt_A_add:
            AddUpdateAddress();
            break;
        case R.id.bt_A_save:
            AddUpdateAddress();
            break;
        case R.id.bt_A_del:
            delAddress();
            break;
        }
    }

    /**
     * Fields are checked top to bottom and the first failure shows its toast and returns, so only
     * one message appears per tap. Text is taken untrimmed, so spaces count toward every length
     * limit.
     */
    private void AddUpdateAddress() {
        String name = et_A_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        } else if (name.length() < 2 || name.length() > 5) {
            Toast.makeText(mContext, "姓名2-5个字", Toast.LENGTH_SHORT).show();
            return;
        }

        String province = et_A_province.getText().toString();
        if (TextUtils.isEmpty(province)) {
            Toast.makeText(mContext, "请输入省", Toast.LENGTH_SHORT).show();
            return;
        }

        String city = et_A_city.getText().toString();
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(mContext, "请输入市", Toast.LENGTH_SHORT).show();
            return;
        }

        String district = et_A_county.getText().toString();
        if (TextUtils.isEmpty(district)) {
            Toast.makeText(mContext, "请输入区县", Toast.LENGTH_SHORT).show();
            return;
        }

        String street = et_A_street.getText().toString();
        if (TextUtils.isEmpty(street)) {
            Toast.makeText(mContext, "请输入街道", Toast.LENGTH_SHORT).show();
            return;
        } else if (street.length() > 50) {
            Toast.makeText(mContext, "街道50字以内", Toast.LENGTH_SHORT).show();
            return;
        }

        String postcode = et_A_post.getText().toString();
        if (TextUtils.isEmpty(postcode)) {
            Toast.makeText(mContext, "请输入邮编", Toast.LENGTH_SHORT).show();
            return;
        } else if (postcode.length() != 6) {
            Toast.makeText(mContext, "请输入6位邮编", Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = et_A_phone.getText().toString();
        // The phone number gets only an emptiness check, with no length or format rule.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // City is passed before province because addAddress declares its parameters in that order.
        addAddress(name, city, province, district, street, postcode, phone);
    }

    private void delAddress() {
        final DetailModel<JSONObject> dm = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getDeleteAddressUri(), JaltenorApp.get().getApiContext(), null);
        dm.addChangedListener(new ChangedListener() {

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onChanged() {
                try {
                    JSONObject jObj = dm.getData();
                    // A response without a "resultCode" field reads as -1 and is reported as a
                    // failed delete.
                    int resultCode = jObj.optInt("resultCode", -1);
                    if (resultCode != 200) {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingBarVisibility(View.GONE);
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    setLoadingBarVisibility(View.GONE);
                }
            }
        });
        dm.startLoad();
    }

    private void addAddress(String name, String city, String province, String district,
            String street, String postcode, String phone) {
        Map<String, String> map = new HashMap<String, String>();
        // The session token comes from the static JaltenorApp.token field and is sent with each
        // save.
        map.put("token", JaltenorApp.token);
        map.put("name", name);
        map.put("city", city);
        map.put("province", province);
        map.put("district", district);
        map.put("street", street);
        map.put("postcode", postcode);
        map.put("phone", phone);
        // The id is included only once a load has set addressId; otherwise the map contains no
        // "id" key at all.
        if (addressId != -1) {
            map.put("id", String.valueOf(addressId));
        }
        final DetailModel<AddressTO> dm = new DetailModel<AddressTO>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getSetAddressUri(), JaltenorApp.get().getApiContext(), map);
        dm.addChangedListener(new ChangedListener() {

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onChanged() {
                try {
                    AddressTO addressTO = dm.getData();
                    if (addressTO.resultCode != 200) {
                        // On a non-200 code the server's own resultMsg is shown instead of a fixed
                        // message.
                        Toast.makeText(mContext, addressTO.resultMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingBarVisibility(View.GONE);
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    setLoadingBarVisibility(View.GONE);
                }
            }
        });
        dm.startLoad();
    }

}
