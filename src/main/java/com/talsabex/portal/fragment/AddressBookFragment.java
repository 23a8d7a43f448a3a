/*
 * Fetches the organisation tree for the organisations in the adminorgnos preference and flattens
 * it into the shared rows list: each Datum header followed directly by its Child rows. The adapter
 * draws both kinds from that list with two view types. Only Child rows are enabled, so the click
 * handler can always cast to Child and open DepartmentActivity. The search entry opens
 * SearchActivity. The request runs once per view creation and refills rows only on success.
 */
package com.talsabex.portal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.portal.DepartmentActivity;
import com.talsabex.portal.SearchActivity;
import com.talsabex.portal.model.Child;
import com.talsabex.portal.model.Datum;
import com.talsabex.portal.model.OrgTreeData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.NToast;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 通讯录: the organisation tree, each organisation followed by its departments and
 * sub-organisations; a tap on one of those opens it in DepartmentActivity.
 */
public class AddressBookFragment extends Fragment {

    /**
     * Datum rows (headers) and Child rows (tappable), in the order shown.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Created in onCreateView before request() runs, so the response callback always has an
     * adapter to notify.
     */
    private OrgAdapter orgAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_address_book, container, false);
        layout.findViewById(R.id.te_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        ListView orgListview = (ListView) layout.findViewById(R.id.org_listview);
        orgAdapter = new OrgAdapter();
        orgListview.setAdapter(orgAdapter);
        orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This cast holds because isEnabled lets only Child rows be clicked, so headers
                // never arrive here.
                Child child = (Child) rows.get(position);
                Intent intent = new Intent(getActivity(), DepartmentActivity.class);
                Bundle bundle = new Bundle();
                // The whole Child goes in the bundle as a Serializable, and its name also goes
                // separately as the title extra.
                bundle.putSerializable("child", child);
                intent.putExtra("listContantTitle", child.getCNAME());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        request();
        return layout;
    }

    private void request() {
        // When no adminorgnos value is stored, the parameter is sent empty, as "&orgno=".
        String params = "&orgno=" + SpUtils.getString("adminorgnos", "");
        // Network errors are dropped, and the rows stay as they were.
        OkHttpUtils.get().url(Constant.createUrl("ctc.org.tree") + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                OrgTreeData orgTreeData = GsonUtils.parseJSON(response, OrgTreeData.class);
                // Only code "1" rebuilds the list. Any other code shows the server's msg as a
                // toast, and only while the fragment is still attached to an activity.
                if (orgTreeData.getCode().equals("1")) {
                    // Clearing first makes a repeated response replace the rows instead of
                    // appending. Example: datum A with children a1 and a2, plus datum B with child
                    // b1, gives rows A, a1, a2, B, b1.
                    rows.clear();
                    for (Datum datum : orgTreeData.getBody().getData()) {
                        rows.add(datum);
                        rows.addAll(datum.getCHILDREN());
                    }
                    orgAdapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    NToast.shortToast(getActivity(), orgTreeData.getMsg());
                }
            }
        });
    }

    class OrgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle header views only for headers and child views
            // only for children. This matters because getView styles a view only when it inflates
            // it.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a Child row and type 0 is a Datum header.
            return rows.get(position) instanceof Child ? 1 : 0;
        }

        /**
         * Only the Child rows can be tapped.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.address_book_item, parent, false);
                boolean isChild = getItemViewType(position) == 1;
                // Colours and indent are set once, at inflation. Recycling by view type keeps them
                // right for later rows of the same kind.
                text.setBackgroundColor(ContextCompat.getColor(parent.getContext(), isChild ? R.color.row_bg : R.color.page_bg));
                text.setTextColor(ContextCompat.getColor(parent.getContext(), isChild ? R.color.text_main : R.color.text_hint));
                // Child rows get twice the layout's left padding, so they sit indented under their
                // header. Top, right and bottom padding become zero for both kinds.
                text.setPadding(text.getPaddingLeft() * (isChild ? 2 : 1), 0, 0, 0);
            }
            Object row = rows.get(position);
            // Both row kinds expose a CNAME, which is read through the matching cast.
            text.setText(row instanceof Child ? ((Child) row).getCNAME() : ((Datum) row).getCNAME());
            return text;
        }
    }
}
