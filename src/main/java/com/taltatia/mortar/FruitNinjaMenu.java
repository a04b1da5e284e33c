/*
 * Lets the player toggle two native game settings, a driver fix and a ghost trail, through
 * checkboxes whose labels and starting states come from NativeGameLib. Nothing is written until
 * the accept button is pressed, so leaving the screen any other way keeps the old native values.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class FruitNinjaMenu extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fnmenu);

        final CheckBox cb = (CheckBox) findViewById(R.id.fixCheck);
        CheckBox ghostCheck = (CheckBox) findViewById(R.id.ghostCheck);

        TextView fixText = (TextView) findViewById(R.id.fixText);
        cb.setText(NativeGameLib.getSettingDescription("ANDROID_DRIVER_FIX"));
        fixText.setText(NativeGameLib.getSettingDescription("ANDROID_DRIVER_FIX_EX"));
        // A stored value above zero counts as on, so 0 or a negative value leaves the box
        // unchecked.
        cb.setChecked(NativeGameLib.getSettingValue("ANDROID_DRIVER_FIX") > 0);

        ghostCheck.setChecked(NativeGameLib.getSettingValue("ANDROID_GHOST_TRAIL") > 0);
        ghostCheck.setText(NativeGameLib.getSettingDescription("ANDROID_GHOST_TRAIL"));

        ImageButton accept = (ImageButton) findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent myIntent = new Intent();
                // Only the driver-fix state is echoed back to the caller in the result extra.
                myIntent.putExtra("com.taltatia.fruitninja.Checked", cb.isChecked());
                setResult(RESULT_OK, myIntent);

                // Each setting is written as 1 or 0. A failed write is only logged, and the screen
                // still closes.
                if (!NativeGameLib.setSettingValue("ANDROID_GHOST_TRAIL", ghostCheck.isChecked() ? 1 : 0))
                    Log.e("gamestudio.fruitninja", "Error setting value for GHOST_TRAIL in Java");

                if (!NativeGameLib.setSettingValue("ANDROID_DRIVER_FIX", cb.isChecked() ? 1 : 0))
                    Log.e("gamestudio.fruitninja", "Errror setting value for DRIVER_FIX in Java");

                finish();
            }
        });
        accept.setBackgroundDrawable(null);
    }
}
