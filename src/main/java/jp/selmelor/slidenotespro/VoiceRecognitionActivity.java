/*
 * Starts the platform speech recognizer for a free-form result and, when it returns, hands the
 * heard phrases to ListDialogs together with the running service's memo list; the activity
 * finishes on every path, so it never stays on screen.
 */
package jp.selmelor.slidenotespro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.dialogs.ListDialogs;

/**
 * Runs the speech recognizer and offers what it heard for insertion into the focused memo.
 */
public class VoiceRecognitionActivity extends Activity {

	private static final int REQUEST_SPEECH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// A device with nothing to handle the recognition intent throws ActivityNotFoundException
		// here, and the activity just closes with no dialog.
		try {
			startActivityForResult(intent, REQUEST_SPEECH);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SPEECH) {
			// A cancelled or empty result becomes an empty list rather than null, and
			// showVoiceSelection still runs, told by its first argument whether recognition
			// succeeded.
			final List<String> results = resultCode == RESULT_OK && data != null
					? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
			ListDialogs.showVoiceSelection(resultCode == RESULT_OK, results != null ? results : new ArrayList<String>(),
					((SlideNotesProService) AppState.getContext()).notesManager);
		}
		finish();
	}
}
