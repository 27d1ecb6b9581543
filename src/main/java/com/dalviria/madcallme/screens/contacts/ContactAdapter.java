/*
 * Feeds ContactInfo rows to a ListView and switches between the full list and a filtered search
 * result. search builds that result from lowercased names and cleaned phone numbers, and
 * cancelSearch shows the full list again. getView recycles row views, marks the matched text in
 * the name or the phone number, and shows a rounded contact photo. Photos are loaded from the
 * Contacts provider on first use and kept per contact id for the adapter's lifetime. A row with no
 * photo gets the default icon.
 */
package com.dalviria.madcallme.screens.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviria.madcallme.R;
import com.dalviria.madcallme.utils.MaskedImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {
	Bitmap defaultIcon;
    /**
     * Photo cache keyed by contact id. It also stores null for contacts without a photo, so those
     * are not queried again.
     */
    Map<Long, Bitmap> imageMap = new HashMap<>();
	private List<ContactInfo> contacts = new ArrayList<>();
	/**
	 * Reused across searches: search clears and refills this same list.
	 */
	private List<ContactInfo> searchResult = new ArrayList<>();
	private String selectedPhone;
	private Context context;
	private LayoutInflater inflater;
	private ContentResolver contentResolver;
	private boolean searching = false;
	private String searchString;

	public ContactAdapter(Context context, List<ContactInfo> contacts) {
		this.contacts = contacts;
		this.context = context;
		inflater = LayoutInflater.from(context);
		contentResolver = context.getContentResolver();
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact);
	}

	@Override
	public int getCount() {
		// While searching, positions refer to searchResult, so count, getItem and the click
		// handler in ContactsScreen all index the same list.
		return searching ? searchResult.size() : contacts.size();
	}

	@Override
	public ContactInfo getItem(int i) {
		return searching ? searchResult.get(i) : contacts.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the row position, not the contact id, so it changes when a search filters
		// the list.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only freshly inflated rows look up their child views; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.image = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactInfo contactInfo = getItem(position);

		SpannableString nameString = new SpannableString(contactInfo.getName());
		SpannableString phoneString = new SpannableString(contactInfo.getPhone());

		if (searching) {
            // Both sides are lowercase, so the match ignores case. Example: name "Anna" with
            // search "nn" gives index 1, and the span covers characters 1 to 3 of the displayed
            // name.
            int index = contactInfo.getLowerCaseName().indexOf(searchString);
            if (index != -1) {
                nameString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_select)), index, index + searchString.length(), 0);
            } else {
                // Highlight the matched characters of the phone number one by one
                ArrayList<Integer> spans = new ArrayList<>();
                // Matches search characters in order, skipping non-digits; e.g. "12" against
                // "+1 (23)" highlights positions 1 and 4. A digit that breaks the run starts it over.
                for (int i=0, j=0; j < contactInfo.getPhone().length();j++) {
                    char currentChar = contactInfo.getPhone().charAt(j);
                    // This needs a non-empty searchString. ContactsScreen only calls search with
                    // text of length above zero.
                    if (currentChar == searchString.charAt(i)) {
                        i++;
                        spans.add(j);
                    } else if (currentChar >= '0' && currentChar <= '9' && i < searchString.length()) {
                        spans.clear();
                        i = 0;
                    }

                    // Stop once every search character is matched, so later digits in the number
                    // stay unmarked.
                    if(i==searchString.length()) {
                        break;
                    }
                }

                for(int spanIndex : spans) {
                    // Each matched character gets its own one-character span, because the matches
                    // need not be contiguous in the formatted number.
                    phoneString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_select)), spanIndex, spanIndex + 1, 0);
                }
            }
		}

		holder.name.setText(nameString);
		holder.type.setText(contactInfo.getType());
		holder.number.setText(phoneString);
        Bitmap bitmap;
        long id = contactInfo.getId();
        // containsKey rather than a null check, so a cached "no photo" result is not fetched
        // again.
        if(imageMap.containsKey(id)) {
            bitmap = imageMap.get(id);
        } else {
            bitmap = getPhoto(contentResolver, contactInfo.getId());
            imageMap.put(id, bitmap);
        }

		if (bitmap != null) {
			// The cached bitmap is re-rounded to 200 by 200 each time a row is bound.
			holder.image.setImageBitmap(MaskedImage.getRoundedBitmap(bitmap, context, 200, 200));
		} else {
			holder.image.setImageBitmap(MaskedImage.getRoundedBitmap(defaultIcon, context, 200, 200));
		}

		return convertView;
	}

	class ViewHolder {
		TextView name, type, number;
		ImageView image;
	}

	public void search(String searchString) {
		// The search text is lowercased once here. getView reuses this stored value for its
		// highlighting.
		this.searchString = searchString.toLowerCase();
		searching = true;
		searchResult.clear();
		for (ContactInfo ci : contacts) {
			if (ci.getLowerCaseName().contains(this.searchString) || ci.getClearPhone().contains(this.searchString)) {
				searchResult.add(ci);
			}
		}
		// Makes the ListView call getCount and getView again against searchResult.
		notifyDataSetChanged();
	}
	
	public void cancelSearch() {
		// searchResult is left as it is but ignored until the next search.
		searching = false;
		notifyDataSetChanged();
	}

	public Bitmap getPhoto(ContentResolver contentResolver, Long contactId) {

		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		// When the contact has no photo, no stream is returned, so photo ends up null and getView
		// falls back to defaultIcon.
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
		Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
		if (photoDataStream != null) {
			try {
				// A failure while closing is ignored, because the bitmap has already been decoded
				// by this point.
				photoDataStream.close();
			} catch (IOException e) {
			}
		}

		return photo;
	}

	public String getSelectedPhone() {
		return selectedPhone;
	}
}
