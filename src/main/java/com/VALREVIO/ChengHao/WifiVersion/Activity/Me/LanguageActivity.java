/*
 * Lists the supported languages and lets the user mark one. On confirm it saves the tag under
 * language in the appData preferences, applies its locale and rebuilds the page stack.
 * loadLanguage is a static entry that reads the saved tag back into Global. It then sets the
 * locale on both the given context's resources and the application's resources.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Language picker (country page pattern); the choice is saved in "appData" and put on the resources. */
public class LanguageActivity extends BaseActivity {
    /**
     * This order is the list order. Each tag is stored as iotName and compared with the saved
     * preference.
     */
    private static final String[] LANGUAGE_TAGS = {"en-US", "zh-CN"};
    /**
     * Built once per page. Rows are compared by identity, so selectItem must come from this list.
     */
    private final List<LanguageModel> dataSourceList = languageList();
    private LanguageModel selectItem;
    private BaseAdapter adapter;

    public static List<LanguageModel> languageList() {
        List<LanguageModel> list = new ArrayList<>();
        for (String tag : LANGUAGE_TAGS) {
            Locale locale = Locale.forLanguageTag(tag);
            LanguageModel model = new LanguageModel();
            String name = locale.getDisplayLanguage(locale);
            // Each name is shown in its own language, with the first letter upper-cased by that
            // locale. For example, en-US gives name English, fileName en and iotName en-US.
            model.name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            model.fileName = locale.getLanguage();
            model.iotName = tag;
            list.add(model);
        }
        return list;
    }

    /** Takes the saved language (if any) into Global and applies its locale to this page and the app. */
    public static void loadLanguage(Context context) {
        Global global = Global.getInstance();
        // With nothing saved, the empty default matches no tag and Global's current languageModel
        // is kept. If that is still null, nothing is applied.
        String tag = context.getSharedPreferences("appData", Context.MODE_PRIVATE).getString("language", "");
        for (LanguageModel model : languageList()) {
            if (model.iotName.equals(tag)) global.languageModel = model;
        }
        if (global.languageModel == null) return;
        // Both the given context's resources and the application's resources get the locale, so
        // text loaded through either one follows the choice.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(Locale.forLanguageTag(global.languageModel.iotName));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        titleView.setTitleText(R.string.language);
        titleView.setRightButtonText(R.string.confirm);
        for (LanguageModel model : dataSourceList) {
            // The current choice is found by language code, so Global's languageModel must be set
            // before this page opens. With no match, nothing is marked and confirm does nothing.
            if (model.fileName.equals(Global.getInstance().languageModel.fileName)) selectItem = model;
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dataSourceList.size();
            }

            @Override
            public Object getItem(int position) {
                return dataSourceList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are reused through convertView, so the background is set on every bind
                    // to clear an old highlight.
                    convertView = LayoutInflater.from(LanguageActivity.this).inflate(R.layout.item_country, parent, false);
                }
                LanguageModel model = dataSourceList.get(position);
                ((TextView) convertView.findViewById(R.id.text_country)).setText(model.name);
                ((TextView) convertView.findViewById(R.id.text_code)).setText(model.iotName);
                convertView.setBackgroundColor(model == selectItem ? ContextCompat.getColor(LanguageActivity.this, R.color.text_black) : Color.TRANSPARENT);
                return convertView;
            }
        };
        ListView listView = findViewById(R.id.list_view_language);
        listView.setAdapter(adapter);
        // Tapping only marks the row; confirm applies it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectItem = dataSourceList.get(position);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void rightButtonClick() {
        if (selectItem == null) return;
        Global.getInstance().languageModel = selectItem;
        // apply updates the stored values in memory at once, so loadLanguage below reads the new
        // tag even before the write reaches disk.
        getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("language", selectItem.iotName).apply();
        loadLanguage(this);
        // Pages are rebuilt so they show the new language: the start page, or home when opened from "my".
        Global.getInstance().removeForActivity(0);
        // The start extra picks where to restart: the start page when it is true, and home
        // otherwise.
        startActivity(new Intent(this, getIntent().getBooleanExtra("start", false) ? StartActivity.class : HomeActivity.class));
    }
}
