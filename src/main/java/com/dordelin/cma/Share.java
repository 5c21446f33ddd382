package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.ShareGridAdapter;
import com.dordelin.values.AppUtils;

/**
 * Shares a receipt text: a grid of share options (SMS, e-mail, WhatsApp, other), each handing the
 * text to another app.
 */
public class Share {

    /**
     * Grid positions are read as 0 SMS, 1 e-mail and 2 WhatsApp, with any other position a
     * plain-text share, so the adapter's item order must match.
     */
    public static void shareItem(final Context context, final String text) {
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new ShareGridAdapter(context, new AppUtils(context).getLanguage()));
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.share_label).setView(grid).create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid dialog is closed before the chooser opens, so it is not left behind
                // when the user returns.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The rfc822 type narrows the chooser to e-mail apps.
                intent.setType(position == 1 ? "message/rfc822" : "text/plain");
                if (position == 0) {
                    // SMS replaces the intent, dropping the type set above; the subject and text
                    // extras below still go onto the new one.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", text);
                } else if (position == 2) {
                    // Only WhatsApp can take this share, and the chooser still wraps it.
                    intent.setPackage("com.whatsapp");
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_label)));
            }
        });
        dialog.show();
    }
}
