/*
 * Lets the user edit a member-search filter passed in by the launching screen and hand it back as
 * the result. onCreate loads the stored profile and takes the filter from the "filter" extra, then
 * initViews wires up each row. The country and language rows open picker screens, and their
 * answers come back through onActivityResult. Gender cycles in place, and age is chosen in a
 * two-step list dialog. Every change writes into the one filter object and calls initData to
 * redraw the labels; Done returns that object with RESULT_OK, while Back leaves without setting a
 * result.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.ProfileFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterMembersActivity extends AppCompatActivity {

    /**
     * Filter being edited; stays null when the intent has no extras, and initData then draws
     * nothing.
     */
    private ProfileFilter filter = null;
    /**
     * Used only to pick which ages are offered: a user under 18 sees 13 to 17, anyone else 18 to
     * 99.
     */
    private Profile myProfile;

    LinearLayout linearLayoutCountry;
    LinearLayout linearLayoutLanguage;
    LinearLayout linearLayoutGender;
    LinearLayout linearLayoutAge;

    TextView txtCountry;
    TextView txtLanguage;
    TextView txtGender;
    TextView txtAge;

    Button btnBack;
    Button btnDone;

    /**
     * Shared dialog helper with a single list-selection listener, which is replaced before each
     * showList so the active handler always belongs to the latest list opened.
     */
    ADAlert alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_members);

        // Profile
        myProfile = Prefs.getInstance().getProfile(getApplicationContext());

        // Alert
        alert = new ADAlert(this);

        // Filters
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The caller must put a ProfileFilter under this key, or the cast fails.
            filter = (ProfileFilter)extras.get("filter");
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
            // The result carries the edited filter under the same "filter" key it arrived with, so
            // the caller reads it back the same way.
            Intent intent = new Intent();
            intent.putExtra("filter", filter);
            setResult(RESULT_OK, intent);
            finish();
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
            // Age is chosen in two steps: this first handler receives the "from" pick, then
            // installs a second handler before opening the "to" list.
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                if (!selectedItem.equals("Default")) {
                    filter.setAgeFrom(selectedItem);
                    // Replaces the "from" handler, so the next pick on the same alert sets the
                    // upper bound instead.
                    alert.setOnListItemSelected(item -> runOnUiThread(() -> {
                        if (!item.equals("Default")) {
                            filter.setAgeTo(item);
                        } else {
                            filter.setAgeTo("");
                        }
                        this.initData();
                    }));
                    // Without a profile the "to" list never opens, but ageFrom has already been
                    // stored.
                    if (myProfile == null) {
                        return;
                    }
                    if (ADDate.getInstance().milliSecondToAge(myProfile.getBirthday()) < 18) {
                        // The "to" list starts one above the chosen lower bound, so the range
                        // cannot be inverted: a minor who picks "15" is offered Default, 16 and
                        // 17.
                        alert.showList("Age to", this.getAgeArray(Integer.valueOf(selectedItem) + 1, 18));
                    } else {
                        alert.showList("Age to", this.getAgeArray(Integer.valueOf(selectedItem) + 1, 100));
                    }
                } else {
                    // Choosing Default for "from" clears both bounds, and no "to" step follows.
                    filter.setAgeFrom("");
                    filter.setAgeTo("");
                }
                // Runs right after showList returns, so the new lower bound is already drawn while
                // the "to" list is open.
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

        txtCountry = (TextView)findViewById(R.id.txt_country);
        txtLanguage = (TextView)findViewById(R.id.txt_language);
        txtGender = (TextView)findViewById(R.id.txt_gender);
        txtAge = (TextView)findViewById(R.id.txt_age);

        this.initData();
    }

    private void toggleGender() {
        // Cycles no filter (empty string) to Male, then Female, then back to empty; any other
        // stored value matches no case and stays as it is.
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
     * Returns "Default" followed by from up to to minus one: (13, 18) gives Default, 13, 14, 15,
     * 16, 17; if from is not below to, only Default remains.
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
     * Redraws all four rows from the filter; every handler calls it after changing a field.
     */
    private void initData() {
        if (filter == null) {
            return;
        }

        this.updateFilterViews(filter.getCountry(), txtCountry, "Country");
        this.updateFilterViews(filter.getLanguage(), txtLanguage, "Language");
        this.updateFilterViews(filter.getGender(), txtGender, "Gender");
        this.updateFilterViews(filter.getAgeDisplay(), txtAge, "Age");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Select Country
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The picker reports "Default" for no choice; it is stored as an empty string so
                // the row falls back to its placeholder.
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
