/*
 * Screen that searches one conversation's messages and lists the text of the matches. onCreate
 * reads a SealSearchConversationResult and an optional filter string from the intent. With no
 * filter it shows the messages handed over in the intent; otherwise it searches at once, and every
 * later edit of the box searches again. search asks the RongCloud client for matches and passes
 * them to showMessages. showMessages refills the texts list shared with the adapter.
 */
package com.talsabex.portal.rongcloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsabex.portal.BaseOneActivity;
import com.talsabex.portal.model.SealSearchConversationResult;
import com.talsabex.xmglportal.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the text messages of one conversation for the word typed in the search box, newest first.
 */
public class SealSearchChattingDetailActivity extends BaseOneActivity {

    /**
     * Size of the single request made per keyword. Hits beyond 50 are never fetched or shown.
     */
    private static final int SEARCH_COUNT = 50;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and never replaced, so the
     * adapter keeps reading the same object.
     */
    private final List<String> texts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private Conversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_search_chatting);
        Intent intent = getIntent();
        // The intent must carry this extra. Without it, result is null and the next line throws.
        SealSearchConversationResult result = intent.getParcelableExtra("searchConversationResult");
        conversation = result.getConversation();
        TextView title = (TextView) findViewById(R.id.seal_search_title);
        title.setText(TextUtils.isEmpty(result.getTitle()) ? result.getId() : result.getTitle());
        findViewById(R.id.seal_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.seal_search_empty);
        ListView listView = (ListView) findViewById(R.id.seal_search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts);
        listView.setAdapter(adapter);

        EditText editText = (EditText) findViewById(R.id.seal_search_edit);
        String filterString = intent.getStringExtra("filterString");
        // The text is set before the watcher is added, so filling the box here does not trigger a
        // search by itself.
        editText.setText(filterString);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // An empty filter shows the messages passed in the intent instead of searching. A null
        // list there simply shows nothing.
        if (TextUtils.isEmpty(filterString)) {
            List<Message> filterMessages = intent.getParcelableArrayListExtra("filterMessages");
            showMessages(filterMessages);
        } else {
            search(filterString);
        }
    }

    private void search(String keyword) {
        // An empty box clears the list and hides the empty notice without sending any request.
        if (TextUtils.isEmpty(keyword)) {
            showMessages(null);
            emptyView.setVisibility(View.GONE);
            return;
        }
        RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(),
                keyword, SEARCH_COUNT, 0, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // Every match is handed on, but showMessages keeps only text messages. The
                        // notice follows the count of all matches.
                        showMessages(messages);
                        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A failed search clears the list and shows the empty notice, the same as
                        // no matches.
                        showMessages(null);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showMessages(List<Message> messages) {
        texts.clear();
        if (messages != null) {
            for (Message message : messages) {
                // Only TextMessage content is listed. Other message kinds in the results are
                // skipped.
                if (message.getContent() instanceof TextMessage) {
                    texts.add(((TextMessage) message.getContent()).getContent());
                }
            }
        }
        // This must run after every change to texts, including clearing it, so the list view
        // redraws.
        adapter.notifyDataSetChanged();
    }
}
