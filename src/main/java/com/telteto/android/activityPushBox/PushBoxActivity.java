/*
 * Shows stored push messages a page at a time and returns a tapped message's landing URL to the
 * caller. onCreate loads every message from PushBoxManager, sets how many rows are visible, hands
 * list and count to PushBoxListAdapter, then marks all messages read. The adapter reports taps
 * through PushBoxClickListener: a message tap sets the result and finishes, and the footer's more
 * button grows displayCount by ten and refreshes the adapter.
 */
package com.telteto.android.activityPushBox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.android.R;
import com.telteto.android.base.BaseActivity;
import com.telteto.android.database.PushBoxManager;
import com.telteto.android.dto.PushDto;

import java.util.List;

/**
 * 기능 : 푸시박스 기능 제공
 */

public class PushBoxActivity extends BaseActivity implements View.OnClickListener, PushBoxClickListener {

    /**
     * Intent extra key under which the landing URL is returned to the caller.
     */
    public static final String EXECUTE_INTENT_PUSHBOX_URL = "EXECUTE_INTENT_PUSHBOX_URL";

    /**
     * Page size: the first view shows up to ten rows, and each more-button press adds ten.
     */
    public static final int PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE = 10;

    // View
    public PushBoxListAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;

    // Data
    public List<PushDto> pushList;
    /**
     * Rows shown; starts at the smaller of ten and the list size and grows by ten up to the list
     * size.
     */
    public int displayCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_box);

        // Order matters: setupList needs recyclerView, and initDisplayCount reads pushList.size(),
        // so messages must be loaded first.
        bindViews();

        // 푸시 메시지 로딩
        loadPushMessages();

        // 초기 표시 개수값 계산 및 추가 요청 가능여부 설정
        initDisplayCount();

        // 초기 데이터 세팅
        setupList();

        // 데이터 읽음여부 업데이트
        PushBoxManager.getInstance().updateAllPushStatus();
    }

    @Override
    public void loadLaunchParam(Intent intent)
    {

    }

    public static Intent getLocalIntent(Context context)
    {
        Intent openIntent = new Intent(context, PushBoxActivity.class);

        // Reuses an existing push box on top of the back stack instead of stacking a second one.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return openIntent;
    }

    @Override
    public void itemClickListener(PushDto dto)
    {
        // Messages without a landing URL do nothing when tapped.
        if (TextUtils.isEmpty(dto.getLandingUrl()))
        {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXECUTE_INTENT_PUSHBOX_URL, dto.getLandingUrl());
        // The URL goes back to the caller under EXECUTE_INTENT_PUSHBOX_URL and the box closes.
        setResult(RESULT_CODE_EXECUTE_PUSH_BOX_URL, intent);
        finish();
    }

    @Override
    public void moreItemClickListener()
    {
        loadMoreItems();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imagebutton_back:
                finish();
                break;
        }
    }

    public final void bindViews()
    {
        // 뒤로가기 버튼
        findViewById(R.id.imagebutton_back).setOnClickListener(this);

        // 푸시 메시지 리사이클러뷰
        recyclerView = (RecyclerView) findViewById(R.id.pushbox_recyclerview);

        // 푸시 없음 TextView
        emptyView = (TextView) findViewById(R.id.empty_view);

        // 제목
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.string_pushbox));
    }

    public final void setupList()
    {
        adapter = new PushBoxListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnClicklisitener(this);

        adapter.setItems(pushList);
        adapter.setVisibleCount(displayCount);

        // 푸시 메시지가 없으면 안내 메시지 표시
        updateEmptyState(pushList == null || pushList.isEmpty());
    }

    /**
     * Only stores the flag; the footer reads it the next time it is bound, and nothing happens
     * while adapter is still null, as it is when initDisplayCount runs from onCreate.
     */
    public final void setFooterHidden(Boolean footerViewHidden)
    {
        if (adapter == null)
        {
            return;
        }

        adapter.footerviewhidden = footerViewHidden;
    }

    public final void loadMoreItems()
    {
        // Example with 25 messages: 10 becomes 20 with the footer kept; the next press gives
        // addCount 30, so displayCount is capped at 25 and the footer is hidden.
        int addCount = displayCount + PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE;
        displayCount = addCount >= pushList.size() ? pushList.size() : addCount;
        if (addCount >= pushList.size())
        {
            setFooterHidden(Boolean.TRUE);
        }
        refreshList();
    }

    public final void refreshList()
    {
        // Reloads from PushBoxManager before passing the list on; setVisibleCount then redraws the
        // list.
        loadPushMessages();

        adapter.setItems(pushList);
        adapter.setVisibleCount(displayCount);
    }

    public final void loadPushMessages()
    {
        pushList = PushBoxManager.getInstance().getAllPushMessage();
    }

    public final void initDisplayCount()
    {
        // Example: 15 messages give 10 rows with the footer shown, and 7 messages give 7 rows with
        // the footer hidden.
        if (pushList.size() > PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE)
        {
            displayCount = PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE;
            setFooterHidden(Boolean.FALSE);
        }
        else
        {
            displayCount = pushList.size();
            setFooterHidden(Boolean.TRUE);
        }
    }

    /**
     * Exactly one of the list and the empty text is visible; the null checks let this run before
     * bindViews.
     */
    public final void updateEmptyState(Boolean isEmpty)
    {
        if (recyclerView != null)
        {
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }

        if (emptyView != null)
        {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
