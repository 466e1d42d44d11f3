/*
 * Lets the user pick the app language from LanguageUtils' supported list and applies it on save.
 * onCreateActivity inflates the layout; onPostCreate runs after it, reads the started_from extra,
 * wires the save button and fills the list, so list setup relies on the binding already being set.
 * Item clicks update selectedIndex and selectedLanguage. On save, a signed-in user is first
 * updated on the server and the language is applied only after that call succeeds; without a user
 * it is applied at once.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.LanguageSelectionBinding;
import com.mingle.twine.utils.DimensionUtils;
import com.mingle.twine.utils.LanguageUtils;
import com.mingle.twine.utils.ListUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.BackpressureStrategy;

import org.reactivestreams.Subscription;

public class LanguageSelectionActivity extends BaseActivity
		implements View.OnClickListener {

	private LanguageSelectionBinding binding;
	private ArrayAdapter<String> adapter;

	private int selectedIndex;
	private String selectedLanguage;

	// The screen that started this screen
	private String startedFrom;

	private void setupList() {
		final String[] languages = LanguageUtils.getSupportedLanguages();

		// The adapter draws the checked state from the ListView's checked positions: the checked
		// row shows its check mark at full opacity, and the others hide it and fade to half
		// opacity.
		adapter = new ArrayAdapter<String>(this, R.layout.tw_checkable_language_item, languages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.tw_checkable_language_item, null);
					holder = new ViewHolder();
					holder.checkView = convertView.findViewById(R.id.imgCheck);
					holder.contentView = convertView.findViewById(R.id.tvContent);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String item = getItem(position);
				holder.contentView.setText(LanguageUtils.getDisplayName(item));

				if (binding.listLanguages.isItemChecked(position)) {
					holder.checkView.setVisibility(View.VISIBLE);
					holder.contentView.setAlpha(1.0f);
				} else {
					holder.checkView.setVisibility(View.INVISIBLE);
					holder.contentView.setAlpha(0.5f);
				}

				return convertView;
			}

			// Caches the two child views on the row, so findViewById runs only when a row is first
			// inflated, not when it is recycled.
			class ViewHolder {
				View checkView;
				TextView contentView;
			}
		};

		binding.listLanguages.setAdapter(adapter);
		binding.listLanguages.setOnItemClickListener((parent, view, position, id) -> onLanguageItemSelected(languages, parent, view, position, id));

		// If the current language is not in the list, selectedIndex stays 0 and nothing is
		// preselected.
		selectedLanguage = LanguageUtils.getCurrentLanguage(this);

		for (int i = 0; i < languages.length; i++) {
			// Preselect the current language in the list
			if (languages[i] != null && languages[i].equals(selectedLanguage)) {
				selectedIndex = i;

				// Posted to the list's queue so the check and scroll run after the list has taken
				// the adapter and laid out.
				binding.listLanguages.post(() -> {
					restoreSelection();
				});

				break;
			}
		}
	}

	private void onLanguageItemSelected(String[] languages, AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		selectedLanguage = languages[position];

		// Redraws the rows so the check marks follow the ListView's new checked position.
		adapter.notifyDataSetChanged();
	}

	private void restoreSelection() {
		binding.listLanguages.setItemChecked(selectedIndex, true);
		// Scrolls so the chosen row sits 30 dp below the list's top.
		binding.listLanguages.setSelectionFromTop(selectedIndex, DimensionUtils.dpToPx(this, 30));
	}

	/**
	 * Shown when the update subscribes; only onSaveError hides it again.
	 */
	private void onSaveStart(Subscription subscription) throws Exception {
		showLoading(false);
	}

	/**
	 * Runs only after the server accepted the update, so the local language changes only once it
	 * is saved.
	 */
	private void onSaveSuccess(User user) throws Exception {
		LanguageUtils.setLanguage(this, selectedLanguage);

		TwineApplication.getInstance().updateLanguage(selectedLanguage);

		ListUtils.reload(false);
	}

	private void onSaveError(Throwable throwable) throws Exception {
		hideLoading();
	}

	@Override
	protected boolean hasStartedFrom() {
		// True whenever the launching intent carried a started_from extra.
		return startedFrom != null;
	}

	@Override
	public AppCompatDelegate getDelegate() {
		// If the first call throws, the window callback is pointed back at this activity and the
		// call is retried once; a second failure propagates.
		try {
			return super.getDelegate();
		} catch (Throwable e) {
			// Reset the window callback and try again
			getWindow().setCallback(this);
			return super.getDelegate();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == binding.btnSave) {
			User user = UserDataManager.getInstance().getCurrentUser();
			if (user != null) {
				String deviceId = PreferenceStore.getInstance().getDeviceId(getApplicationContext());

				user.setDeviceId(deviceId);
				user.setLanguagePreference(selectedLanguage);

				// doOnError handles failures, and the empty error consumer stops RxJava from
				// raising its missing-handler error. AutoDispose drops the subscription on
				// ON_DESTROY.
				ApiRepository.getInstance()
						.updateUser(user.getId(), user)
						.toFlowable(BackpressureStrategy.LATEST)
						.doOnSubscribe(this::onSaveStart)
						.doOnError(this::onSaveError)
						.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
						.subscribe(this::onSaveSuccess, e -> {
						});
			} else {
				// Without a signed-in user, the language is only applied on the device, with no
				// server call.
				LanguageUtils.setLanguage(this, selectedLanguage);

				TwineApplication.getInstance().updateLanguage(selectedLanguage);

				ListUtils.reload(false);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			startedFrom = intent.getStringExtra("started_from");
		}

		binding.btnSave.setOnClickListener(this);
		setupList();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {

		try {
			// The drawable is loaded only to check that it resolves; the result is discarded.
			ContextCompat.getDrawable(this, R.drawable.tw_splash_screen_window_background);
		} catch (Resources.NotFoundException notFoundError) {
			// The splash drawable is missing from the installed package
			Toast.makeText(this, "You should install the app from Google Play Store.", Toast.LENGTH_LONG).show();
			finish();

			return;
		}

		binding = DataBindingUtil.setContentView(this, R.layout.activity_language_selection);
	}
}
