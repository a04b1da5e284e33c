// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers: the button
// that brings back the last important popup (the client shows or hides it).
package com.samsung.carnival.sdk.views;

import android.content.Context;
import android.widget.Button;

public class BookmarkButton extends Button
{
    public BookmarkButton(Context context)
    {
        super(context);
    }
}
