/*
 * Loads the IM client's conversation list each time the fragment resumes. Each row shows the
 * conversation's title and, when the latest message is a text message, its text. Titles come from
 * titleOf, which asks the IM's user or group cache. An observer registered with the view and
 * removed in onDestroyView redraws the rows when that cache changes. A tap opens a group or a
 * private chat depending on the conversation type.
 */
package com.talsabex.portal.fragment;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.xmglportal.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The "消息" tab: the IM conversations (top ones first, shaded), each titled with the name of its
 * user or group; a tap opens the chat.
 */
public class ConListFragment extends Fragment {

    /**
     * Filled only by the onResume callback, and indexed by position in both the adapter and the
     * click handler.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;
    /** Redraws the rows when the IM learns a user's info, so names replace ids at once. */
    private final DataSetObserver userInfoObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The adapter is created in onCreateView before this observer is registered, so it is
            // set whenever this runs.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_con_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.con_list);
        listView.setEmptyView(rootView.findViewById(R.id.con_list_empty));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        // Registered once per view and unregistered in onDestroyView, so the two calls must stay
        // paired.
        RongIM.getInstance().registerUserInfoObserver(userInfoObserver);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    // Both chat calls pass titleOf as the chat title, which is the same text the
                    // row shows.
                    RongIM.getInstance().startGroupChat(getActivity(), conversation.getTargetId(), titleOf(conversation));
                } else {
                    RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), titleOf(conversation));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIM.getInstance().unregisterUserInfoObserver(userInfoObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a chat reloads the list, for example with a
        // newer latest message.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                // The list is replaced whole, so conversations that the IM no longer returns
                // disappear.
                conversations.clear();
                conversations.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // the list shown so far stays
            }
        });
    }

    /** The user's or group's name, else the title the chat was opened with, else the id. */
    private String titleOf(Conversation conversation) {
        String name = null;
        // Group conversations are looked up in the group cache and every other type in the user
        // cache, both by target id.
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null) {
                name = group.getName();
            }
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }
        // Example: a private conversation whose user is not cached and that has no stored title
        // shows its target id.
        if (TextUtils.isEmpty(name)) {
            name = conversation.getConversationTitle();
        }
        return TextUtils.isEmpty(name) ? conversation.getTargetId() : name;
    }

    class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. The row is the platform's two-line item,
            // with text1 for the title and text2 for the message.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            Conversation conversation = conversations.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(titleOf(conversation));
            ((TextView) view.findViewById(android.R.id.text2)).setText(conversation.getLatestMessage() instanceof TextMessage
                    ? ((TextMessage) conversation.getLatestMessage()).getContent() : "");
            // The background is set on every bind, transparent included, because a recycled row
            // may have shown a top conversation before.
            view.setBackgroundColor(conversation.isTop() ? Color.parseColor("#E3F2FD") : Color.TRANSPARENT);
            return view;
        }
    }
}
