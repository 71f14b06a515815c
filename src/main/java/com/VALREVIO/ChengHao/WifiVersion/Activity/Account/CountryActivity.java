/*
 * Shows a country list from CountryAdapter, where tapping a row only marks it as selected. Confirm
 * stores the selected area code and ISO code in Global and in the "appData" preferences, calls
 * NetworkManager.initRequest, then calls Global.removeForActivity(0) and opens LoginActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.CountryAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

public class CountryActivity extends BaseActivity {

    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        adapter = new CountryAdapter(this);
        ListView listView = findViewById(R.id.list_view_country);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is held only in the adapter, and notifyDataSetChanged redraws the
                // list. Nothing is saved until confirm.
                adapter.selectItem = adapter.dataSourceList.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void initializeDataSource (){

        titleView.setTitleText(R.string.country);
        titleView.setRightButtonText(R.string.confirm);
    }

    @Override
    public void rightButtonClick() {

        // With no country selected, confirm does nothing.
        if (adapter.selectItem != null) {
            Global global = Global.getInstance();
            global.areaCode = adapter.selectItem.areaCode;
            global.country = adapter.selectItem.isoCode;
            // Called only after Global already holds the new area code and country.
            NetworkManager.getInstance().initRequest();

            // The same values are saved under "AreaCode" and "isoCode". apply() writes to disk
            // asynchronously.
            SharedPreferences.Editor editor = getSharedPreferences("appData", Context.MODE_PRIVATE).edit();
            editor.putString("AreaCode", global.areaCode);
            editor.putString("isoCode", global.country);
            editor.apply();


            global.removeForActivity(0);
            startActivity(new Intent(CountryActivity.this, LoginActivity.class));

        }

    }
}
