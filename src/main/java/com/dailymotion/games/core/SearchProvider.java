package com.dailymotion.games.core;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dailymotion.games.core.api.ApiHelper;
import com.dailymotion.games.core.api.model.SearchResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;

/**
 * Search suggestions for the search view, from the completion API. A provider answers
 * synchronously, so the query waits for the API callback, which runs on a pool thread.
 */
public class SearchProvider extends ContentProvider {

    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY};

    /**
     * Set by SearchProvider_ before onCreate runs.
     */
    ApiHelper apiHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // The typed text is the selection argument when the searchable config sets a suggest
        // selection, else the last path segment of the uri.
        String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
        // With nothing typed there is no text, or the uri ends with the suggest path itself: no
        // suggestions, no request.
        if (TextUtils.isEmpty(query) || SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
            return cursor;
        }

        final List<SearchResults> suggestions = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
        apiHelper.getSearchApi().getSuggestions(country, query, new Callback<List<SearchResults>>() {
            @Override
            public void success(List<SearchResults> searchResults, Response response) {
                suggestions.addAll(searchResults);
                latch.countDown();
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.w(error, "getSuggestions failed");
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Each suggestion is an array whose first element is its text; the text is also the query
        // run when the suggestion is picked.
        int id = 0;
        for (SearchResults suggestion : suggestions) {
            String text = String.valueOf(suggestion.get(0));
            cursor.addRow(new Object[]{id++, text, text});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
