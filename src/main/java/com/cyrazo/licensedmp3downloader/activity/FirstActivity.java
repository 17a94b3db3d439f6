/*
 * Sets up the screen in onCreate and connects two click handlers. The search box reference is the
 * only state it keeps. Each tap starts a new activity with an explicit intent, and neither waits
 * for a result back.
 */
package com.cyrazo.licensedmp3downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.widget.CGEditText;

/**
 * Home screen that the splash opens: a search box that opens the results for its term, and a
 * button that opens the downloaded songs.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Kept as a field because the click handler runs later and has to read the box's text at that
     * moment.
     */
    CGEditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first);
        setSupportActionBar((Toolbar) findViewById(R.id.first_toolbar));

        searchBox = (CGEditText) findViewById(R.id.first_search_text);
        findViewById(R.id.first_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a term of only spaces counts as empty and "  harbour " is sent as
                // "harbour".
                String term = searchBox.getText().toString().trim();
                // An empty term opens nothing.
                if (!term.isEmpty()) {
                    Intent i = new Intent(FirstActivity.this, SearchResultsActivity.class);
                    // The results screen gets the term under the key constant that it declares
                    // itself.
                    i.putExtra(SearchResultsActivity.KEY_QUERY, term);
                    startActivity(i);
                }
            }
        });
        findViewById(R.id.first_downloaded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with no extras, because the downloaded list needs nothing from this
                // screen.
                startActivity(new Intent(FirstActivity.this, DownloadedActivity.class));
            }
        });
    }
}
