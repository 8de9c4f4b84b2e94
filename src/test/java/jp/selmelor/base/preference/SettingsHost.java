package jp.selmelor.base.preference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import jp.selmelor.slidenotespro.AppHarness;
import jp.selmelor.slidenotespro.MainActivity;
import jp.selmelor.slidenotespro.settings.MemoSettingsFragment;

/**
 * Hosts the settings fragment in the launcher's place, since the launcher's onCreate ends on its
 * signing check: the fragment's calls to its host, and the permission results sent to the host, go
 * on to a launcher that is attached but never created.
 */
public class SettingsHost extends Activity implements SettingsCallback {
	/**
	 * get() without setup() never runs onCreate. The instance only receives the calls forwarded to
	 * it.
	 */
	public final MainActivity launcher = Robolectric.buildActivity(MainActivity.class).get();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment goes in android.R.id.content, which is where find() looks it up.
		getFragmentManager().beginTransaction().add(android.R.id.content, new MemoSettingsFragment()).commit();
	}

	/**
	 * Each callback is passed on unchanged, so its effects (finishing, started activities) show up
	 * on the launcher.
	 */
	public void pickRestoreFile(int requestCode) { launcher.pickRestoreFile(requestCode); }
	public void onSettingsChanged() { launcher.onSettingsChanged(); }
	public void requestImport(int requestCode) { launcher.requestImport(requestCode); }
	public void onSettingsRefresh() { launcher.onSettingsRefresh(); }
	public boolean checkStoragePermission() { return launcher.checkStoragePermission(); }

	/** The settings screen, shown and resumed, in a fresh process. */
	public static SettingsHost show() {
		AppHarness.freshProcess();
		// setup() runs create, start and resume. The idle then runs the fragment transaction,
		// which commit() only schedules.
		final SettingsHost host = Robolectric.buildActivity(SettingsHost.class).setup().get();
		shadowOf(host.getMainLooper()).idle();
		return host;
	}

	public Preference find(String key) {
		// Returns null when no preference has the key.
		return ((PreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
	}

	/** Taps the preference's row on the list, as the user does. */
	public void click(Preference preference) {
		final ListView list = (ListView) findViewById(android.R.id.list);
		final ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity. If none matches, nothing is clicked and no error is
			// raised.
			if (adapter.getItem(i) == preference) list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
		}
		// Lets the dialog or screen opened by the click appear before the caller inspects it.
		shadowOf(getMainLooper()).idle();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The permission request is made through this activity, so its result arrives here and is
		// handed to the launcher.
		launcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
