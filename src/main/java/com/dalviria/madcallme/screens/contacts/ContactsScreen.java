/*
 * Screen that lists the device's phone numbers in an Android ListView placed over the game view,
 * below the navigator panel and the banner when shown. show takes the mode from the listener, then
 * builds the view on the UI thread. setupContactList queries the Phone table and attaches a new
 * ContactAdapter. Typing in the search field drives the adapter's search and cancelSearch. A
 * tapped row is wrapped in an AndroidContact and passed to the listener. hide, removeAndroidUi and
 * the banner callbacks all work on views created in initContactsView, so show must run first.
 */
package com.dalviria.madcallme.screens.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.AbstractBaseScreen;

import java.util.ArrayList;

public class ContactsScreen extends AbstractBaseScreen {
	public static final int MODE_ANDROID = 0;
	public static final int MODE_FACEBOOK = 1;

	private static final String UNSPECIFIED_CONTACT_HEADER_LIST = " ,.#@&:;()-=+&!";
	private static final String OTHERS_SYMBOL = "#";

	private final MainActivity mActivity;

    /**
     * Receives back presses and contact clicks, and supplies the mode when the screen is shown.
     * Every use is guarded against null.
     */
    public ContactsListener mListener;
	private int mMode;
	ContactAdapter mContactAdapter;
	private ListView mContactsListView;
	private EditText mSearchEditText;
	private RelativeLayout mContactsView;
	/**
	 * Makes sure the search analytics event is logged only once per showing of the screen.
	 */
	private boolean noSearch = true;
	/**
	 * The same list object is filled by setupContactList and handed to the adapter. It also serves
	 * as the lock in removeAndroidUi.
	 */
	private ArrayList<ContactInfo> contacts = new ArrayList<>();

	public ContactsScreen(MainActivity activity) {
		mActivity = activity;
	}

	public void setListener(ContactsListener listener) {
		mListener = listener;
	}

	@Override
	public boolean backKeyPressed() {
        // The event is logged and true is returned even without a listener, so the back press
        // always counts as handled.
        FlurryAgent.logEvent("contacts_screen_close_no_other");
        if (mListener != null) {
			mListener.onBackPressed();
		}
		return true;
	}

	@Override
	protected String getSpentFlurryId() {
		return "contacts_screen_spent_time";
	}

	@Override
	public void show() {
		super.show();

		if (mListener != null) {
			// Without a listener, the mode from the previous showing is kept.
			mMode = mListener.getMode();
		}

		// Reset so that the first search after each show is logged again.
		noSearch = true;

        // Android views may only be touched on the UI thread, so the view is built there rather
        // than in the caller's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initContactsView();
            }
        });
	}

	@Override
	public void hide() {
		super.hide();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mSearchEditText must already exist, which means initContactsView has run after
                // an earlier show.
                InputMethodManager keyboard=(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                mSearchEditText.clearFocus();
            }
        });
	}

	@Override
	public String getNavigatorLabel() {
		return mActivity.getResources().getString(R.string.choose_contact);
	}

	@Override
	public void removeAndroidUi() {
		// The lock covers only posting the removal. The removal itself runs later on the UI
		// thread.
		synchronized (contacts) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.removeView(mContactsView);
				}
			});
		}
	}

    public void updateContacts() {
    }

    public void initContactsView() {
		// Inflated without a parent, so the frame layout params are built and set by hand just
		// below.
		mContactsView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.contacts, null, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The view starts below the navigator panel, scaled to the screen. Example: a height of
        // 100 with mScaleY 1.5 gives a top margin of 150.
        params.topMargin = (int)(getNavigatorPanelHeight() * mScaleY);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		mContactsView.setLayoutParams(params);
		mActivity.addView(mContactsView);
		mContactsListView = (ListView) mContactsView.findViewById(R.id.contacts_header_list);
		mSearchEditText = (EditText) mContactsView.findViewById(R.id.contacts_search_edit_text);
		mSearchEditText.setTypeface(GLFonts.getInstance().getHelveticaTypeFace(mActivity));
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Clearing the field cancels the search instead of searching for an empty string.
				// The adapter's highlighting loop relies on this.
				if (str.length() > 0) {
					if (noSearch) {
                        FlurryAgent.logEvent("contacts_screen_search");
						noSearch = false;
					}
					mContactAdapter.search(str);
				} else {
					mContactAdapter.cancelSearch();
				}
			}
		});

		mSearchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Check if have default drawables.
					Drawable drawableRight = mSearchEditText.getCompoundDrawables()[2];
					if (drawableRight != null) {
						// Get drawable bounds.
						Rect bounds = drawableRight.getBounds();
						// Getting touch position.
						int x = (int) event.getX();
						int y = (int) event.getY();
						// Checking that user tapped on a drawable area.
						if (x >= (mSearchEditText.getRight() - bounds.width() - mSearchEditText.getPaddingRight()) && x <= (mSearchEditText.getRight() - mSearchEditText.getPaddingRight()) && y >= mSearchEditText.getPaddingTop() && y <= (mSearchEditText.getHeight() - mSearchEditText.getPaddingBottom())) {
							// Clear the search text.
							mSearchEditText.setText("");
						}
					}
				}
				// Returns false so the EditText still handles the touch itself, for focus, cursor
				// placement and the keyboard.
				return false;
			}
		});
		// An empty mask turns into LIKE '%%', which matches every row with a display name.
		setupContactList("");
		updateUIAccordingBanner();
	}

	@Override
	public void bannerHidden() {
		super.bannerHidden();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Banner events can arrive before the view has been built, so a missing view is
				// skipped.
				if (mContactsView != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mContactsView.getLayoutParams();
                    // With the banner hidden, only the scaled navigator height stays above the
                    // list.
                    params.setMargins(0, (int)(getNavigatorPanelHeight() * mScaleY), 0, 0);
					mContactsView.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public void bannerShown() {
		super.bannerShown();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mContactsView != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mContactsView.getLayoutParams();
					// The banner height is added unscaled. Example: a scaled navigator of 150 and
					// a banner of 50 give a top margin of 200.
					params.setMargins(0, (int)(getNavigatorPanelHeight() * mScaleY + getBannerHeight()), 0, 0);
					mContactsView.setLayoutParams(params);
				}
			}
		});
	}

	public interface ContactsListener {
		void onBackPressed();

		void onContactClick(Contact contact);

		int getMode();
	}

	/**
	 * Logs the click even when no listener is set, then forwards it if one is.
	 */
	private void onContactClick(Contact contact) {
        FlurryAgent.logEvent("contacts_screen_contact_click");
        if (mListener != null) {
			mListener.onContactClick(contact);
		}
	}

	/**
	 * Adds up getLeft of the view and each ancestor until the parent is the root view. Example:
	 * left 10 inside a parent at left 20 whose parent is the root gives 30.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk as getRelativeLeft, but adding up top offsets.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	public void onActivityBackPressed() {
        // The back handling is not run directly; it is queued through VoiceChangerGame's queue.
        VoiceChangerGame.getInstance().addToQueue(new Runnable() {
            @Override
            public void run() {
                backKeyPressed();
            }
        });
	}

	/**
	 * Maps a Phone type to a localized label. Work mobile shares the work label, and work pager
	 * shares the pager label. Any other type, custom types included, gives an empty string.
	 */
	private String getType(int type) {
		int typeStr = -1;

		switch (type) {
			case Phone.TYPE_HOME:
				typeStr = R.string.phone_home;
				break;
			case Phone.TYPE_MOBILE:
				typeStr = R.string.phone_mobile;
				break;
			case Phone.TYPE_WORK:
				typeStr = R.string.phone_work;
				break;
			case Phone.TYPE_PAGER:
				typeStr = R.string.phone_pager;
				break;
			case Phone.TYPE_OTHER:
				typeStr = R.string.phone_other;
				break;
			case Phone.TYPE_WORK_MOBILE:
				typeStr = R.string.phone_work;
				break;
			case Phone.TYPE_WORK_PAGER:
				typeStr = R.string.phone_pager;
				break;
			default:
				break;
		}
		return typeStr != -1 ? mActivity.getResources().getString(typeStr) : "";
	}

	private void setupContactList(String mask) {
		// Reloads into the same list instance, dropping the entries from the previous call.
		contacts.clear();

		ContentResolver cr = mActivity.getContentResolver();
		// COLLATE LOCALIZED sorts the names by the device locale's ordering rather than by raw
		// character codes.
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		// The query is on the Phone table, so a contact with two numbers gives two rows that share
		// one contact id and therefore one cached photo. The mask is wrapped in % for a substring
		// match.
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[] {"%" + mask + "%"}, sortOrder);

		// A null cursor or an empty result leaves the list empty, which gives an empty ListView.
		if (cur != null && cur.moveToFirst()) {
			do {
				ContactInfo ci = new ContactInfo();
				ci.setId(cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
				ci.setPhone(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				ci.setName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				ci.setType(getType(cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
				contacts.add(ci);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// A new adapter is created on each call, so its photo cache starts empty every time.
		mContactAdapter = new ContactAdapter(mActivity, contacts);
		mContactsListView.setAdapter(mContactAdapter);
		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the current adapter view, so while searching it picks
                // from the search result.
                ContactInfo contactInfo = mContactAdapter.getItem(position);
                // Only the name and the number are passed on; the id and the type label are
                // dropped.
                onContactClick(new AndroidContact(contactInfo.getName(), contactInfo.getPhone()));
			}

		});
	}

}
