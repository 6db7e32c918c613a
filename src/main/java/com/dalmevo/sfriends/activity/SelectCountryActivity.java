/*
 * Shows a back button and a vertical list whose rows come from CountryAdapter, which is told
 * through the forFilter flag from the launching intent which of two uses this screen serves.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.CountryAdapter;

public class SelectCountryActivity extends AppCompatActivity {

    Context context;
    /**
     * Stays false when the intent carries no extras or no "forFilter" key, since getBoolean
     * returns false for a missing key.
     */
    boolean forFilter = false;
    Button btnBack;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forFilter = extras.getBoolean("forFilter");
        }

        // Only the non-filter use replaces the title; for filtering the layout's own title text is
        // kept.
        if (!forFilter) {
            TextView txtTitle = (TextView) findViewById(R.id.txt_title);
            txtTitle.setText("Select Your Country");
        }

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v) -> {
            onBackPressed();
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Built after forFilter has been read, so the adapter gets the final flag along with this
        // activity.
        mAdapter = new CountryAdapter(context, this, forFilter);
        recyclerView.setAdapter(mAdapter);
    }
}
