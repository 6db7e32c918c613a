/*
 * Lets the user edit a filter for social account requests, received in the "filter" extra and
 * returned with RESULT_OK when Done is pressed. Beyond the country, language, gender and age rows,
 * it adds a request direction (type 1 received, 2 sent, 3 all), a status choice and a sort order.
 * Every click handler writes into the single filter object and then calls initData. initData sets
 * the radio icons, shows the detailed filter panel only for received requests, and refreshes every
 * label. Country and language come back later through onActivityResult, under request codes 1 and
 * 2.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.SocialAccountRequestFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterSocialAccountRequestActivity extends AppCompatActivity {

    /**
     * Filter being edited; stays null when the intent has no extras, and initData then draws
     * nothing.
     */
    private SocialAccountRequestFilter filter = null;
    /**
     * Used only to pick which ages are offered: a user under 18 sees 13 to 17, anyone else 18 to
     * 99.
     */
    private Profile myProfile;

    /**
     * Container of the detailed filter rows; initData shows it only for type 1 (received) and
     * hides it for types 2 and 3.
     */
    LinearLayout linearLayoutFilterViews;
    LinearLayout linearLayoutRequestAll;
    LinearLayout linearLayoutRequestReceived;
    LinearLayout linearLayoutRequestSent;
    LinearLayout linearLayoutCountry;
    LinearLayout linearLayoutLanguage;
    LinearLayout linearLayoutGender;
    LinearLayout linearLayoutAge;
    LinearLayout linearLayoutStatus;
    LinearLayout linearLayoutOrder;

    /**
     * Radio icons for the three direction rows; initData swaps their drawables according to the
     * filter type.
     */
    ImageView imgRequestAll;
    ImageView imgRequestReceived;
    ImageView imgRequestSent;
    TextView txtCountry;
    TextView txtLanguage;
    TextView txtGender;
    TextView txtAge;
    TextView txtStatus;
    TextView txtOrder;

    Button btnBack;
    Button btnDone;

    /**
     * Shared dialog helper with one list-selection listener, replaced before each showList so the
     * active handler matches the list just opened.
     */
    ADAlert alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_requests);

        // Profile
        myProfile = Prefs.getInstance().getProfile(getApplicationContext());

        // Alert
        alert = new ADAlert(this);

        // Filters
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The caller must put a SocialAccountRequestFilter under this key, or the cast fails.
            filter = (SocialAccountRequestFilter)extras.get("filter");
        }

        this.initViews();
    }

    private void initViews() {
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            this.onBackPressed();
        });

        // Done
        btnDone = (Button)findViewById(R.id.btn_done);
        btnDone.setOnClickListener(v -> {
            Intent intent = new Intent();
            // The result carries the edited filter under the same "filter" key it arrived with.
            intent.putExtra("filter", filter);
            setResult(RESULT_OK, intent);
            finish();
        });

        linearLayoutFilterViews = (LinearLayout)findViewById(R.id.linearLayout_filter_views);

        imgRequestAll = (ImageView)findViewById(R.id.img_all_request);
        imgRequestReceived = (ImageView)findViewById(R.id.img_received_request);
        imgRequestSent = (ImageView)findViewById(R.id.img_sent_request);

        linearLayoutRequestAll = (LinearLayout)findViewById(R.id.linearLayout_all_request);
        linearLayoutRequestAll.setOnClickListener(v -> {
            // Type 3 means all requests; these numbers must match the cases in initData's switch.
            filter.setType(3);
            this.initData();
        });

        linearLayoutRequestReceived = (LinearLayout)findViewById(R.id.linearLayout_received_request);
        linearLayoutRequestReceived.setOnClickListener(v -> {
            // Type 1 means received, the only type that keeps the detailed filter panel visible.
            filter.setType(1);
            this.initData();
        });

        linearLayoutRequestSent = (LinearLayout)findViewById(R.id.linearLayout_sent_request);
        linearLayoutRequestSent.setOnClickListener(v -> {
            // Type 2 means sent, which hides the detailed filter panel.
            filter.setType(2);
            this.initData();
        });

        linearLayoutCountry = (LinearLayout)findViewById(R.id.linearLayout_country);
        linearLayoutCountry.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SelectCountryActivity.class);
            intent.putExtra("forFilter", true);
            // Request code 1 is matched in onActivityResult to update the country.
            startActivityForResult(intent, 1);
        });

        linearLayoutLanguage = (LinearLayout)findViewById(R.id.linearLayout_language);
        linearLayoutLanguage.setOnClickListener(v -> {
            // Request code 2 is matched in onActivityResult to update the language.
            startActivityForResult(new Intent(getApplicationContext(), SelectLanguageActivity.class), 2);
        });

        linearLayoutGender = (LinearLayout)findViewById(R.id.linearLayout_gender);
        linearLayoutGender.setOnClickListener(v -> {
            this.toggleGender();
        });

        linearLayoutAge = (LinearLayout)findViewById(R.id.linearLayout_age);
        linearLayoutAge.setOnClickListener(v -> {
            // Age is chosen in two steps: this handler takes the "from" pick, then installs a
            // second handler and opens the "to" list.
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                if (!selectedItem.equals("Default")) {
                    filter.setAgeFrom(selectedItem);
                    // Replaces the "from" handler, so the next pick on the same alert sets the
                    // upper bound.
                    alert.setOnListItemSelected(item -> runOnUiThread(() -> {
                        if (!item.equals("Default")) {
                            filter.setAgeTo(item);
                        } else {
                            filter.setAgeTo("");
                        }
                        this.initData();
                    }));
                    // Without a profile the "to" list never opens, though ageFrom is already
                    // stored.
                    if (myProfile == null) {
                        return;
                    }
                    if (ADDate.getInstance().milliSecondToAge(myProfile.getBirthday()) < 18) {
                        // The upper list starts one above the lower bound and excludes its end: a
                        // minor who picks "15" is offered Default, 16 and 17.
                        alert.showList("Age to", this.getAgeArray(Integer.valueOf(selectedItem) + 1, 18));
                    } else {
                        // For an adult who picks "30", the list is Default, then 31 up to 99.
                        alert.showList("Age to", this.getAgeArray(Integer.valueOf(selectedItem) + 1, 100));
                    }
                } else {
                    // Choosing Default for "from" clears both bounds, and no "to" step follows.
                    filter.setAgeFrom("");
                    filter.setAgeTo("");
                }
                // Runs right after showList returns, so the new lower bound is drawn while the
                // "to" list is still open.
                this.initData();
            }));
            // The listener is already installed here, but no list opens without a profile.
            if (myProfile == null) {
                return;
            }
            if(ADDate.getInstance().milliSecondToAge(myProfile.getBirthday()) < 18) {
                alert.showList("Age from", this.getAgeArray(13, 18));
            } else {
                alert.showList("Age from", this.getAgeArray(18, 100));
            }
        });

        linearLayoutStatus = (LinearLayout)findViewById(R.id.linearLayout_status);
        linearLayoutStatus.setOnClickListener(v -> {
            // Stores the chosen label itself; Default becomes the empty string, which the row
            // shows as its gray "Status" placeholder.
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                if (!selectedItem.equals("Default")) {
                    filter.setStatus(selectedItem);
                } else {
                    filter.setStatus("");
                }
                this.initData();
            }));
            alert.showList("", new String[] {"Default", "Accepted", "Declined", "Pending"});
        });

        linearLayoutOrder = (LinearLayout)findViewById(R.id.linearLayout_order);
        linearLayoutOrder.setOnClickListener(v -> {
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                // Only "Newest" maps to 1; any other pick, here "Oldest", maps to 2, and initData
                // reads 1 back as Newest and any other value as Oldest.
                if (selectedItem.equals("Newest")) {
                    filter.setOrder(1);
                } else {
                    filter.setOrder(2);
                }
                this.initData();
            }));
            alert.showList("", new String[] {"Newest", "Oldest"});
        });

        txtCountry = (TextView)findViewById(R.id.txt_country);
        txtLanguage = (TextView)findViewById(R.id.txt_language);
        txtGender = (TextView)findViewById(R.id.txt_gender);
        txtAge = (TextView)findViewById(R.id.txt_age);
        txtStatus = (TextView)findViewById(R.id.txt_status);
        txtOrder = (TextView)findViewById(R.id.txt_order);

        this.initData();
    }

    private void toggleGender() {
        // Cycles no filter (empty string) to Male, then Female, then back to empty; any other
        // value stays unchanged but the views still refresh.
        switch (filter.getGender()) {
            case "":
                filter.setGender("Male");
                break;
            case "Male":
                filter.setGender("Female");
                break;
            case "Female":
                filter.setGender("");
                break;
        }
        this.initData();
    }

    /**
     * Returns "Default" followed by from up to to minus one: (18, 100) gives Default, 18 through
     * 99; if from is not below to, only Default remains.
     */
    private String[] getAgeArray(int from, int to) {
        List<String> ages = new ArrayList<>();
        ages.add("Default");
        for (int i = from; i < to; i++) {
            ages.add(i + "");
        }
        return ages.toArray(new String[ages.size()]);
    }

    /**
     * Redraws the direction icons, the panel visibility and every label from the filter; each
     * handler calls it after a change.
     */
    private void initData() {
        if (filter == null) {
            return;
        }

        switch (filter.getType()) {
            // Type 0 leaves the icons and the panel as they already are; only the labels below are
            // refreshed.
            case 0:
                break;
            case 1: // Received
                imgRequestAll.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_off));
                imgRequestReceived.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
                imgRequestSent.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_off));
                this.hideFilterViews(false);
                break;
            case 2: // Sent
                imgRequestAll.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_off));
                imgRequestReceived.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_off));
                imgRequestSent.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
                this.hideFilterViews(true);
                break;
            case 3: // All
                imgRequestAll.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
                imgRequestReceived.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
                imgRequestSent.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
                this.hideFilterViews(true);
                break;
        }

        this.updateFilterViews(filter.getCountry(), txtCountry, "Country");
        this.updateFilterViews(filter.getLanguage(), txtLanguage, "Language");
        this.updateFilterViews(filter.getGender(), txtGender, "Gender");
        this.updateFilterViews(filter.getAgeDisplay(), txtAge, "Age");
        this.updateFilterViews(filter.getStatus(), txtStatus, "Status");

        // An order of 0 or any value other than 1 is displayed as Oldest.
        if (filter.getOrder() == 1) {
            txtOrder.setText("Newest");
        } else {
            txtOrder.setText("Oldest");
        }
    }

    private void updateFilterViews(String filterString, TextView txtFilter, String text) {
        // An empty value shows the row's gray placeholder label; any other value is shown as is in
        // black.
        if (filterString.equals("")) {
            txtFilter.setText(text);
            txtFilter.setTextColor(getResources().getColor(R.color.colorGray));
        } else {
            txtFilter.setText(filterString);
            txtFilter.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    private void hideFilterViews(boolean hide) {
        if (hide) {
            // GONE also removes the panel's space from the layout, so the rows below move up.
            linearLayoutFilterViews.setVisibility(View.GONE);
        } else {
            linearLayoutFilterViews.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Select Country
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The picker reports "Default" for no choice; it is stored as an empty string so
                // the row shows its placeholder.
                if (!extras.getString("country").equals("Default")) {
                    filter.setCountry(extras.getString("country"));
                } else {
                    filter.setCountry("");
                }
                this.initData();
            }
        }

        // Select Language
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The same "Default" to empty mapping applies to the language result.
                if (!extras.getString("language").equals("Default")) {
                    filter.setLanguage(extras.getString("language"));
                } else {
                    filter.setLanguage("");
                }
                this.initData();
            }
        }
    }
}
