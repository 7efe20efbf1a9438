/*
 * create() builds a new bar on each call and wires it straight to the callback; the SearchBar
 * object itself holds no state.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officeautomation.R;

/**
 * A search field with a cancel button. Each change of the key searches; an empty key clears the
 * results; cancel empties the field and stops the search.
 */
public class SearchBar {

	public interface SearchBarCallBack {
		void stopSearch();

		void search(String key);

		void clearResult();
	}

	public View create(Context context, final SearchBarCallBack callBack) {
		// Inflated with no parent; the caller adds the view to its own layout.
		View view = LayoutInflater.from(context).inflate(R.layout.widget_search_bar, null);
		final EditText keyEdit = (EditText) view.findViewById(R.id.widget_search_bar_et);
		keyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed first, so a key of only spaces counts as empty and clears the results
				// instead of searching.
				String key = s.toString().trim();
				if (key.length() == 0) {
					callBack.clearResult();
				} else {
					callBack.search(key);
				}
			}
		});
		view.findViewById(R.id.widget_search_bar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs afterTextChanged at once, so the callback hears
				// clearResult before stopSearch.
				keyEdit.setText("");
				callBack.stopSearch();
			}
		});
		return view;
	}
}
