/*
 * Shows a scrolling list of country codes from CountryCodeAdapter, which receives both the context
 * and this activity; the back button uses the standard back handling.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.CountryCodeAdapter;

public class CountryCodeActivity extends AppCompatActivity {
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    Button btnBack;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        context = this;

        //btnBack
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> onBackPressed());

        //recycleview
        recyclerView = findViewById(R.id.recycleView);
        // Tells RecyclerView that changes to the adapter's contents don't change the list's own
        // size, so it can skip a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new CountryCodeAdapter(context, this);
        recyclerView.setAdapter(mAdapter);
    }
}
