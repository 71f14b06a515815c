/*
 * Lists countries with their area codes for an AdapterView, loading the list from CountryModel
 * once when the adapter is built. getView reuses row views through a ViewHolder kept in the view's
 * tag. It paints the row whose model is selectItem in the text_black color.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.CountryModel;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    /**
     * This is public so callers can read rows by position. getItem returns null, so lookups by
     * position go through this list.
     */
    public List<CountryModel> dataSourceList;
    /**
     * getView compares this by reference, so it must be the same instance held in dataSourceList
     * for its row to be highlighted. A null value highlights nothing.
     */
    public CountryModel selectItem;
    private final Context context;

    public CountryAdapter(Context context) {
        this.context = context;
        this.dataSourceList = CountryModel.getCountryList(this.context);
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_country, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CountryModel model = this.dataSourceList.get(position);
        holder.nameText.setText(model.name);
        holder.codeText.setText(model.areaCode);
        // The transparent branch matters for reused views: a row that was highlighted is cleared
        // when it is reused for another country.
        holder.view.setBackgroundColor(model == this.selectItem ? ContextCompat.getColor(this.context, R.color.text_black) : Color.TRANSPARENT);
        return convertView;
    }

    private static class ViewHolder {

        private final TextView nameText, codeText;
        private final View view;

        public ViewHolder(@NonNull View itemView) {
            this.view = itemView;
            this.nameText = itemView.findViewById(R.id.text_country);
            this.codeText = itemView.findViewById(R.id.text_code);
        }
    }
}
