/*
 * A short hop that opens a link from its launch intent and then closes itself. The mode extra
 * chooses what data means. With market, data is a package name opened as a store page. With link,
 * data is a full URI. Any other mode, or empty data, opens nothing. finish is reached on every
 * path of onCreate, and no layout is ever set.
 */
package com.solmelin.flyff.api.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class AdBlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both start as empty strings, so the equals calls below still work when an extra is
        // absent.
        String strdata = "";
        String strmode = "";
        if(getIntent().hasExtra("mode"))
        {
            strmode = getIntent().getStringExtra("mode");
        }
        if(getIntent().hasExtra("data"))
        {
            strdata = getIntent().getStringExtra("data");
        }

        if(strmode.equals("market"))
        {
            if(!TextUtils.isEmpty(strdata))
            {
                try
                {
                    String addUri = "market://details?id=" + strdata;
                    Uri uri = Uri.parse(addUri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity( intent );
                }
                catch(Exception e)
                {
                    // If starting the activity fails, for example because no app handles the URI,
                    // the error is only printed and finish still runs.
                    e.printStackTrace();
                }
            }
        }
        else if(strmode.equals("link"))
        {
            if(!TextUtils.isEmpty(strdata))
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strdata));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity( intent );
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }
}
