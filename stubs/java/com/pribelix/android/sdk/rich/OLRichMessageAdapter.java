// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.rich;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The inbox's list of messages, for a list view. */
public class OLRichMessageAdapter extends ArrayAdapter<RichMessage>
{
    public OLRichMessageAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    public void refresh(List<RichMessage> messages)
    {
        setNotifyOnChange(false);
        clear();
        addAll(messages);
    }
}
