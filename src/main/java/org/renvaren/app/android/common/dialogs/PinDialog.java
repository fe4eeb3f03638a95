/*
 * A numeric PIN pad that compares typed digits with the PIN in the app settings and reports the
 * result to the host activity. onAttach requires the activity to implement PinListener. Each press
 * in onClick edits enteredPin and redraws the masked display. Once the entry reaches the expected
 * PIN's length, it is either accepted, passing on the page number given to newInstance, or cleared
 * and counted as a failure.
 */
package org.renvaren.app.android.common.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.R;
import org.renvaren.app.lib.common.util.StringUtil;

public class PinDialog extends BaseDownloadFragment implements View.OnClickListener {
	private PinListener listener;
	private TextView pinDisplay;
	/**
	 * The digits typed so far; reset to empty in onCreate and after each wrong attempt.
	 */
	private String enteredPin;
	/**
	 * Counts wrong entries for the fragment's lifetime; a correct entry does not reset it.
	 */
	private int failedAttempts = 0;
	private int nextPage;

	public interface PinListener  {
		void onPinAccepted(int page);
		void onPinFailed();
	}

	private void bindButton(View view, int id) {
		Button button = (Button) view.findViewById(id);
		button.setOnClickListener(this);
	}

	public static PinDialog newInstance(int nextPageNumber) {
		PinDialog dialog = new PinDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("next-page", nextPageNumber);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * One slot per digit of the expected PIN, separated by three spaces; for example, a 4-digit
	 * PIN with one digit typed shows "*   _   _   _".
	 */
	private void updatePinDisplay() {
		String display = "";
		String filled = "*";
		String blank = "_";
		int length = getPinLength();

		for (int i = 1; i <= length; ++i) {
			if (i > 1) {
				display += "   ";
			}
			if (i <= enteredPin.length()) {
				display += filled;
			}
			else {
				display += blank;
			}
		}
		pinDisplay.setText(display);
	}

	private String getExpectedPin() {
		return getProject().getAppContext().getAppSettings().getPin();
	}

	/**
	 * The configured PIN's length decides when an entry gets compared.
	 */
	private int getPinLength() {
		return getExpectedPin().length();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (PinListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement mOnPinEnteredListener");
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonClear) {
			enteredPin = "";
		}
		else if (view.getId() == R.id.buttonBack) {
			if (StringUtil.isNotEmpty(enteredPin)) {
				int length = enteredPin.length() - 1;
				enteredPin = enteredPin.substring(0, length);
			}
		}
		else if (view instanceof Button) {
			Button button = (Button) view;
			String value = (String) button.getTag();
			if (StringUtil.isNotEmpty(value)) {
				enteredPin += value;
			}
		}

		updatePinDisplay();
		// Compared only at exact length, so a wrong PIN is rejected as soon as its last digit is
		// typed.
		if (enteredPin.length() == getPinLength()) {
			if (enteredPin.equals(getExpectedPin())) {
				listener.onPinAccepted(nextPage);
			}
			else {
				showActivityMessage(localize("Security_Incorrect_PIN"));
				enteredPin = "";
				updatePinDisplay();
				failedAttempts++;
				// onPinFailed fires on the fourth wrong attempt and on every one after it, because
				// the counter keeps rising.
				if (failedAttempts > 3) {
					listener.onPinFailed();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enteredPin = "";
		// Defaults to page 0 when no page was passed.
		nextPage = getArguments().getInt("next-page", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pin, container, false);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(localize("Security_Enter_PIN"));
		bindButton(view, R.id.button1);
		bindButton(view, R.id.button2);
		bindButton(view, R.id.button3);
		bindButton(view, R.id.button4);
		bindButton(view, R.id.button5);
		bindButton(view, R.id.button6);
		bindButton(view, R.id.button7);
		bindButton(view, R.id.button8);
		bindButton(view, R.id.button9);
		bindButton(view, R.id.button0);
		ImageButton buttonClear = (ImageButton) view.findViewById(R.id.buttonClear);
		ImageButton buttonBack = (ImageButton) view.findViewById(R.id.buttonBack);
		buttonClear.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		pinDisplay = (TextView) view.findViewById(R.id.pin);
		updatePinDisplay();
		return view;
	}

	public int getNextPage() {
		return nextPage;
	}
}
