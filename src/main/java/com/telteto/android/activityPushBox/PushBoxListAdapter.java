/*
 * Binds push messages to RecyclerView rows and adds one footer row holding a more button when
 * there are more than ten messages. PushBoxActivity supplies the list through setItems, the number
 * of message rows through setVisibleCount and the footer's hidden flag through footerviewhidden.
 * getItemCount and getItemViewType together place the footer at position visibleCount, and
 * onBindViewHolder fills message rows with title, text, date, tag and an optional image. Taps go
 * to the PushBoxClickListener set by setOnClicklisitener.
 */
package com.telteto.android.activityPushBox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telteto.android.R;
import com.telteto.android.dto.PushDto;
import com.telteto.android.utils.DateFormatUtil;

import java.util.List;

public class PushBoxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View types; getItemViewType picks the footer only at position visibleCount.
     */
    private static final int ITEM_TYPE_DEFAULT = 1;
    private static final int ITEM_TYPE_FOOTER  = 2;

    public List<PushDto> items;
    /**
     * Decides whether the footer's button layout is shown when the footer binds.
     */
    public boolean footerviewhidden;

    public final LayoutInflater inflater;
    /**
     * Message rows to show; when there is a footer it sits at this position.
     */
    public int visibleCount;
    public PushBoxClickListener clickListener;
    public Context context;

    public PushBoxListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The first list is kept by reference; every later call appends the given items to that list
     * instead of replacing it.
     */
    public void setItems(List<PushDto> items)
    {
        if (this.items == null)
        {
            this.items = items;
        }
        else
        {
            this.items.addAll(items);
        }
    }

    public void setVisibleCount(int visibleCount)
    {
        this.visibleCount = visibleCount;
        // Forces a full rebind so new rows and the footer's hidden flag show together.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // Example: 15 items with visibleCount 10 give 11 rows, the last one the footer; 7 items
        // with visibleCount 7 give 7 rows and no footer.
        return items != null ?
                items.size() > PushBoxActivity.PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE ?
                        visibleCount + 1 : visibleCount :0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With ten or fewer items getItemCount equals visibleCount, so no position reaches the
        // footer type.
        return position == visibleCount ? ITEM_TYPE_FOOTER : ITEM_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_TYPE_DEFAULT)
        {
            View root = inflater.inflate(R.layout.recyclerview_pushbox_item, parent, false);
            return new PushViewHolder(root);
        }
        else if (viewType == ITEM_TYPE_FOOTER)
        {
            View root = inflater.inflate(R.layout.recyclerview_pushbox_footer, parent, false);
            return new PushFooterViewHolder(root);
        }

        // getItemViewType returns only the two types above, so this line is not reached by the
        // adapter itself.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof PushViewHolder)
        {
            PushViewHolder pushViewHolder = (PushViewHolder) holder;
            // Message positions are below visibleCount, which the activity caps at the list size,
            // so this index stays inside items.
            PushDto dto = items.get(position);

            String dateString = DateFormatUtil.getStringToFormatSpecifiedDate(dto.getDate());

            // Empty titles and messages fall back to fixed placeholder text.
            String title = TextUtils.isEmpty(dto.getTitle()) ? "제목없음" : dto.getTitle();
            String message = TextUtils.isEmpty(dto.getMessage()) ? "내용없음" : dto.getMessage();

            // A row without a known tag type (P1, P2, P3) hides the tag image, so a recycled row
            // never keeps an old tag.
            if (TextUtils.isEmpty(dto.getPushType()))
            {
                pushViewHolder.tagImage.setVisibility(View.GONE);
            }
            else
            {
                // Stays 0 for types other than P1, P2 and P3, and the check below hides the tag.
                int pushTagImageResource = 0;

                switch (dto.getPushType())
                {
                    case "P2":     // 뉴스
                        pushTagImageResource = R.drawable.push_tag_news;
                        break;

                    case "P1":   // 업데이트
                        pushTagImageResource = R.drawable.push_tag_update;
                        break;

                    case "P3":   // 쿠폰
                        pushTagImageResource = R.drawable.push_tag_coupon;
                        break;
                }

                if (pushTagImageResource > 0)
                {
                    pushViewHolder.tagImage.setVisibility(View.VISIBLE);
                    pushViewHolder.tagImage.setImageResource(pushTagImageResource);
                }
                else
                {
                    pushViewHolder.tagImage.setVisibility(View.GONE);
                }
            }

            // The image view is hidden when there is no URL, so a recycled row never keeps an
            // earlier picture; otherwise Picasso loads the image into it asynchronously.
            if (TextUtils.isEmpty(dto.getImageUrl()) == false)
            {
                pushViewHolder.contentImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(dto.getImageUrl()).into(pushViewHolder.contentImage);
            }
            else
            {
                pushViewHolder.contentImage.setVisibility(View.GONE);
            }

            pushViewHolder.titleText.setText(title);
            pushViewHolder.messageText.setText(message);
            pushViewHolder.dateText.setText(dateString);

            // A new listener is set on each bind and captures this row's dto, so a recycled row
            // reports the message it now shows.
            pushViewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickListener != null)
                    {
                        clickListener.itemClickListener(dto);
                    }
                }
            });

        }
        else if (holder instanceof PushFooterViewHolder)
        {
            PushFooterViewHolder pushFooterViewHolder = (PushFooterViewHolder) holder;

            // A hidden footer keeps its row but collapses the button layout, as after every
            // message is shown.
            pushFooterViewHolder.detailLayout.setVisibility(footerviewhidden ? View.GONE : View.VISIBLE);

            // The more button only notifies the listener; the activity changes the count and
            // rebinds.
            pushFooterViewHolder.detailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clickListener != null)
                    {
                        clickListener.moreItemClickListener();
                    }
                }
            });
        }
    }

    /**
     * Caches the message row's views once per inflated row so binding avoids repeated lookups.
     */
    public class PushViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView tagImage;
        public TextView titleText;
        public TextView messageText;
        public TextView dateText;
        public ImageView contentImage;

        public PushViewHolder(View itemView)
        {
            super(itemView);
            tagImage = (ImageView) itemView.findViewById(R.id.imageview_push_tag);
            titleText = (TextView) itemView.findViewById(R.id.text_push_title);
            messageText = (TextView) itemView.findViewById(R.id.text_push_message);
            dateText = (TextView) itemView.findViewById(R.id.text_push_date);
            contentImage = (ImageView) itemView.findViewById(R.id.imageview_push_contents);
        }
    }

    /**
     * Caches the footer's more button and the layout whose visibility follows footerviewhidden.
     */
    public class PushFooterViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout detailLayout;
        public Button detailButton;

        public PushFooterViewHolder(View itemView)
        {
            super(itemView);
            detailButton = (Button) itemView.findViewById(R.id.button_pushbox_detail_open);
            detailLayout = (RelativeLayout) itemView.findViewById(R.id.layout_button_push_detail_open);
        }
    }

    /**
     * Without a listener, taps on rows and the more button do nothing.
     */
    public void setOnClicklisitener(PushBoxClickListener listener)
    {
        clickListener = listener;
    }
}
