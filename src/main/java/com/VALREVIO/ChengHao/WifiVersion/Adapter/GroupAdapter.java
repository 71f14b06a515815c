/*
 * The callback picks its action from the end of the request URL. After a create it asks for the
 * list again, using itself as the callback. After an edit or delete it changes the local list
 * using groupId and groupName, which the caller must set before sending. Any other reply rebuilds
 * the list from data. The context must be a BaseActivity, because the callback casts it to close
 * the loading dialog.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Group list of the home page; index 0 is the "all devices" entry. Its callback serves the list, create, edit and delete calls. */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    private final Context context;
    public ArrayList<GroupModel> dataSourceList = new ArrayList<>();
    public String groupId;
    public String groupName;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            ((BaseActivity) context).dismissLoading();
            BackDataModel body = response.body();
            if (body == null) return;
            if (body.code != 200) {
                Toast.makeText(context, body.message, Toast.LENGTH_LONG).show();
                return;
            }
            String url = call.request().url().toString();
            if (url.endsWith("group/create")) {
                // The refetch uses this same callback, so its reply takes the last branch and
                // rebuilds the whole list.
                NetworkManager.getInstance().requestApi.deviceGroup(new JSONObject(), Body.headerObject()).enqueue(this);
            } else if (url.endsWith("group/edit")) {
                for (GroupModel group : dataSourceList) {
                    if (group.roomId.equals(groupId)) group.name = groupName;
                }
            } else if (url.endsWith("group/delete")) {
                // The loop walks backwards so a removal does not shift entries not yet visited. It
                // stops before index 0, so the all-devices entry is never removed.
                for (int i = dataSourceList.size() - 1; i > 0; i--) {
                    if (dataSourceList.get(i).roomId.equals(groupId)) dataSourceList.remove(i);
                }
            } else {
                GroupModel all = new GroupModel();
                all.name = context.getString(R.string.group_all);
                dataSourceList.clear();
                dataSourceList.add(all);
                // Example: data [{"roomId":"7","name":"Kitchen"}] gives the list [all, Kitchen].
                // Null data is serialized as "null", which Gson parses to null, leaving only the
                // all entry.
                GroupModel[] groups = new Gson().fromJson(body.getJSONString(), GroupModel[].class);
                if (groups != null) dataSourceList.addAll(Arrays.asList(groups));
            }
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
            ((BaseActivity) context).dismissLoading();
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item_group layout's root must be a TextView, since it is cast to one and used as the
        // holder's text.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameText.setText(dataSourceList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ViewHolder(TextView itemView) {
            super(itemView);
            nameText = itemView;
        }
    }
}
