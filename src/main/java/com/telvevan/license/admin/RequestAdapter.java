/*
 * Binds a list of LicenseEntry requests to rows that show a shortened encrypted key next to the
 * license, with a reissue button and a delete button on each row. The adapter holds the same list
 * object it passes to ArrayAdapter, so the base class and the click handlers both see changes to
 * that list. A button click shows the activity's loading layout and hands the entry's plain key to
 * a new LicenseKeyManager, which performs the reissue lookup or the removal.
 */
package com.telvevan.license.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telvevan.license.R;
import com.telvevan.license.TNTKeyAdminActivity;
import com.telvevan.license.util.CipherUtil;

import java.util.ArrayList;

public class RequestAdapter extends ArrayAdapter<LicenseEntry> {
    private TNTKeyAdminActivity activity;
    /**
     * Same list object that was passed to super; getView and the click handlers read it directly,
     * so its size is checked again when a click happens.
     */
    private ArrayList<LicenseEntry> items;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls.
     */
    public static class ItemViewHolder {
        Button reissueButton;
        Button deleteButton;
        TextView requestText;
    }

    public RequestAdapter(TNTKeyAdminActivity context, int textViewResourceId, ArrayList<LicenseEntry> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items fall back to ArrayAdapter's default row instead of the
        // custom layout.
        if (position > this.items.size() - 1) {
            return super.getView(position, convertView, parent);
        }

        ItemViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; storing the holder as the tag lets a later recycled
            // convertView reuse these lookups.
            convertView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.waitingrequestitem, null);
            holder = new ItemViewHolder();
            holder.requestText = convertView.findViewById(R.id.textviewCaplaim);
            holder.reissueButton = convertView.findViewById(R.id.btCaplaima);
            holder.deleteButton = convertView.findViewById(R.id.btnXoayeucau);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (position >= 0 && position < this.items.size()) {
            LicenseEntry license = this.items.get(position);
            if (license != null) {
                try {
                    // Only the last 8 characters of the encrypted key are shown
                    String enckey = CipherUtil.encrypt(license.getKey());
                    // Shortens the key, e.g. a 32-character hex ciphertext keeps only characters
                    // 24 to 31; an empty key encrypts to "", so the row reads ", " followed by the
                    // license.
                    if (enckey.length() > 8) {
                        enckey = enckey.substring(enckey.length() - 8);
                    }
                    holder.requestText.setText(enckey + ", " + license.getLicense());
                } catch (Exception ignored) {
                }
            }
        }

        // Listeners are attached again on every bind because a recycled view would otherwise keep
        // the listener, and so the position, of an earlier row.
        holder.reissueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list may have shrunk since this row was bound, so the index is checked again
                // before get.
                if (position >= 0 && position < RequestAdapter.this.items.size()) {
                    LicenseEntry license = RequestAdapter.this.items.get(position);
                    if (license != null) {
                        RequestAdapter.this.activity.loadingRequestKeyLayout.setVisibility(View.VISIBLE);
                        LicenseKeyManager keyManager = new LicenseKeyManager(RequestAdapter.this.activity);
                        keyManager.lookupReissueIfSafe(license.getKey());
                    }
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && position < RequestAdapter.this.items.size()) {
                    LicenseEntry license = RequestAdapter.this.items.get(position);
                    if (license != null) {
                        RequestAdapter.this.activity.loadingRequestKeyLayout.setVisibility(View.VISIBLE);
                        LicenseKeyManager keyManager = new LicenseKeyManager(RequestAdapter.this.activity);
                        keyManager.removeImeEntryIfSafe(license.getKey(), true);
                    }
                }
            }
        });

        return convertView;
    }
}
