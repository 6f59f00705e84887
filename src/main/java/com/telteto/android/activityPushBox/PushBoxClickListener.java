/*
 * Callbacks from push box rows: a tapped message and the footer's more button.
 */
package com.telteto.android.activityPushBox;

import com.telteto.android.dto.PushDto;

public interface PushBoxClickListener
{
    void itemClickListener(PushDto dto);

    void moreItemClickListener();
}
