/*
 * Shows a back button and a vertical list whose rows come from LanguageAdapter; the activity
 * itself keeps no selection state.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.LanguageAdapter;

public class SelectLanguageActivity extends AppCompatActivity {

    Context context;

    Button btnBack;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        context = this;

        //Back Button
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v) -> {
            onBackPressed();
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // The list's own size does not depend on its contents, so RecyclerView can skip relayout
        // of the container when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives this activity twice, once as a Context and once as the activity
        // itself.
        mAdapter = new LanguageAdapter(context, this);
        recyclerView.setAdapter(mAdapter);
    }
}
