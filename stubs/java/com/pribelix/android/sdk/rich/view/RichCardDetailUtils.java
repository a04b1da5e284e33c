// Replacement for a missing class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;

/** Builds one rich card in full: its image, subject, content and its button. */
public class RichCardDetailUtils
{
    private static int colour(String colour, int otherwise)
    {
        try
        {
            return Color.parseColor(colour);
        }
        catch (RuntimeException e)
        {
            return otherwise;
        }
    }

    public LinearLayout buildGridCardView(final Activity activity, final RichMessage message)
    {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(colour(message.getCardBackgroundColour(), Color.WHITE));
        int padding = ScalingUtilities.dpToPx(12, activity);
        card.setPadding(padding, padding, padding, padding);

        Bitmap image = new RichMessageUtility(activity).getImageForMessage(message);
        if (image != null)
        {
            ImageView picture = new ImageView(activity);
            picture.setImageBitmap(image);
            card.addView(picture);
        }

        TextView subject = new TextView(activity);
        subject.setText(message.getSubjectLine());
        subject.setTextColor(colour(message.getCardForegroundColour(), Color.BLACK));
        subject.setTextSize(RichCardGridOptions.cardTextFontSize + 4);
        card.addView(subject);

        WebView content = new WebView(activity);
        content.loadDataWithBaseURL(null, message.getContentHtml(), "text/html", "utf-8", null);
        card.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (message.getCtaButtonText() != null && !message.getCtaButtonText().isEmpty())
        {
            Button action = new Button(activity);
            action.setText(message.getCtaButtonText());
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    OlAndroidLibrary.getInstance(activity).registerAppEvent("Click", message.getCtaButtonUrl(), message.getPhash());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getCtaButtonUrl())));
                }
            });
            card.addView(action);
        }
        return card;
    }
}
