/*
 * Builds light-themed MaterialDialog instances for alerts, confirms and JavaScript dialogs. Each
 * factory configures a Builder the same way: it is made non-cancelable, content is centered, title
 * and content are added only when non-empty, the positive label falls back to the OK string
 * resource, and button colors are set. After build() it sets the title to 17sp and the content to
 * 15sp and returns the dialog without showing it. Caller listeners run from a ButtonCallback after
 * the library's super call. The JavaScript variants also route cancel events, and two variants add
 * back-key handlers. The static centerTitle flag is read only by the eight-argument alert.
 */
package com.telteto.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.telteto.android.R;

public class MaterialDialogUtil {

	/**
	 * Global setting: changing it affects every later call to the eight-argument alert, but not
	 * dialogs already built.
	 */
	public static boolean centerTitle = false;

	/**
	 * Implementations receive the dialog whose button fired, except on the JavaScript cancel
	 * paths, which pass null.
	 */
	public interface OnPositiveListener {
		void onPositive(@NonNull MaterialDialog dialog);
	}

	public interface OnNegativeListener {
		void onNegative(@NonNull MaterialDialog dialog);
	}

	public interface OnSelectionListener {
		void onSelection(@NonNull MaterialDialog dialog, View view, int position, CharSequence charSequence);
	}

	public interface OnPositiveInputListener {
		void onPositive(@NonNull MaterialDialog dialog, @NonNull EditText et, CharSequence str);
	}

	public interface OnNegativeInputListener {
		void onNegative(@NonNull MaterialDialog dialog, @NonNull EditText et, CharSequence str);
	}

	//----------------------------------------------------------------------------//
	//--								Alert Dialog							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog alert(@NonNull Context context, String title, String content, String negativeLabel, String positiveLabel,
									   OnNegativeListener negativeListener, OnPositiveListener positiveListener) {
		// Delegates with cancelOnBack false, so no key listener is attached and a back press
		// reaches neither listener.
		return alert(context, title, content, negativeLabel, positiveLabel, false, negativeListener, positiveListener);

	}

	//----------------------------------------------------------------------------//
	//--								Alert Confirm Dialog							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog confirmAlert(@NonNull Context context, String title, String content, String positiveLabel, final OnPositiveListener positiveListener) {

		// Builds a single-button dialog: no negative text is set, so the onNegative override only
		// forwards to super.
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		// With cancelable(false), back presses and outside taps are meant not to dismiss it, which
		// leaves the positive button as the way out.
		builder.cancelable(false);

		builder.contentGravity(GravityEnum.CENTER);

		builder.theme(Theme.LIGHT);

		if (!TextUtils.isEmpty(title)) {
			builder.title(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.content(content);
		}

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.positiveText(positiveLabel);
		} else {
			// A null or empty label falls back to the OK string resource.
			builder.positiveText(R.string.ok);
		}

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				// super runs first, so the library's own handling happens before the caller's
				// listener; a null listener is skipped.
				super.onPositive(dialog);
				if (positiveListener != null)
					positiveListener.onPositive(dialog);
			}
		});


		builder.positiveColorRes(R.color.color_7B6E66)
				.negativeColorRes(R.color.color_666666);

		// The text sizes are applied to the built dialog's views, so they must come after build();
		// the values are in scaled pixels.
		MaterialDialog dialog = builder.build();
		dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return dialog;
	}


	//----------------------------------------------------------------------------//
	//--								Alert Confirm Dialog							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog confirmAlertNotCancel(@NonNull Context context, String title, String content, String positiveLabel, final OnPositiveListener positiveListener) {

		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.cancelable(false);

		builder.contentGravity(GravityEnum.CENTER);

		builder.theme(Theme.LIGHT);

		if (!TextUtils.isEmpty(title)) {
			builder.title(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.content(content);
		}

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.positiveText(positiveLabel);
		} else {
			builder.positiveText(R.string.ok);
		}

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (positiveListener != null)
					positiveListener.onPositive(dialog);
			}
		});


		builder.positiveColorRes(R.color.color_7B6E66)
				.negativeColorRes(R.color.color_666666);

		final MaterialDialog materialDialog = builder.build();
		// Outside taps are also turned off on the built dialog itself, on top of the builder
		// setting.
		materialDialog.setCanceledOnTouchOutside(false);
		materialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {


				// Only the key-up half of a back press triggers the listener, so one press calls
				// it once rather than once on down and once on up. Returning false leaves the
				// event unconsumed, and nothing here dismisses the dialog.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
					if (positiveListener != null)
						positiveListener.onPositive(materialDialog);
				}
				return false;
			}
		});

		materialDialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		materialDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return materialDialog;
	}


	//----------------------------------------------------------------------------//
	//--								Js Dialog | Alert							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog onJsAlert(@NonNull Context context, String title, String content, String positiveLabel, final OnPositiveListener positiveListener) {


		// Has the same layout as confirmAlert but adds a cancel listener that maps cancellation
		// onto the positive callback.
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.cancelable(false);

		builder.contentGravity(GravityEnum.CENTER);

		builder.theme(Theme.LIGHT);

		if (!TextUtils.isEmpty(title)) {
			builder.title(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.content(content);
		}

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.positiveText(positiveLabel);
		} else {
			builder.positiveText(R.string.ok);
		}

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (positiveListener != null)
					positiveListener.onPositive(dialog);
			}
		});

		/**
		 * Js 에 의해 열린 Alert 창은 Cancel 시에도 Confirm 콜백으로 넘긴다.
		 */
		builder.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The listener gets null here instead of the dialog, so OnPositiveListener
				// implementations used with this method must accept a null argument.
				if (positiveListener != null)
					positiveListener.onPositive(null);
			}
		});

		builder.positiveColorRes(R.color.color_7B6E66)
				.negativeColorRes(R.color.color_666666);

		MaterialDialog dialog = builder.build();
		dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return dialog;
	}

	//----------------------------------------------------------------------------//
	//--								Js Dialog | Confrim							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog onJsConfirm(@NonNull Context context, String title, String content, String negativeLabel, String positiveLabel, final OnNegativeListener negativeListener, final OnPositiveListener positiveListener) {


		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.cancelable(false);

		builder.contentGravity(GravityEnum.CENTER);

		builder.theme(Theme.LIGHT);

		if (!TextUtils.isEmpty(title)) {
			builder.title(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.content(content);
		}

		if (!TextUtils.isEmpty(negativeLabel)) {
			// A negative button appears only when a label is given or a listener exists; with an
			// empty label and a null listener the dialog has the positive button alone.
			builder.negativeText(negativeLabel);
		} else if (negativeListener != null) {
			builder.negativeText(R.string.cancel);
		}

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.positiveText(positiveLabel);
		} else {
			builder.positiveText(R.string.ok);
		}

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (positiveListener != null)
					positiveListener.onPositive(dialog);
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				if (negativeListener != null)
					negativeListener.onNegative(dialog);
			}
		});

		/**
		 * Js 에 의해 열린 confirm 창은 Cancel 시 Negative 콜백으로 넘긴다.
		 */
		builder.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancellation calls the negative listener with null rather than the dialog.
				if (negativeListener != null)
					negativeListener.onNegative(null);
			}
		});

		builder.positiveColorRes(R.color.color_7B6E66)
				.negativeColorRes(R.color.color_666666);

		MaterialDialog dialog = builder.build();
		dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return dialog;
	}




	//----------------------------------------------------------------------------//
	//--								Alert Dialog							  --//
	//----------------------------------------------------------------------------//

	public static MaterialDialog alert(@NonNull Context context, String title, String content, String negativeLabel, String positiveLabel, boolean cancelOnBack,
									   final OnNegativeListener negativeListener, final OnPositiveListener positiveListener) {


		// The main alert builder: the four-argument overload and callers both end up here, and
		// cancelOnBack decides whether a back press reports a negative choice.
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

		// 백버튼 및 외부터치 이벤트 막기
		builder.cancelable(false);

		// centerTitle is read at build time, so the value in effect when this runs is the one that
		// counts.
		if (centerTitle) {
			builder.titleGravity(GravityEnum.CENTER);
		}
		builder.contentGravity(GravityEnum.CENTER);

		builder.theme(Theme.LIGHT);

		if (!TextUtils.isEmpty(title)) {
			builder.title(title);
		}

		if (!TextUtils.isEmpty(content)) {
			builder.content(content);
		}

		if (!TextUtils.isEmpty(negativeLabel)) {
			builder.negativeText(negativeLabel);
		} else if (negativeListener != null) {
			builder.negativeText(R.string.cancel);
		}

		if (!TextUtils.isEmpty(positiveLabel)) {
			builder.positiveText(positiveLabel);
		} else {
			builder.positiveText(R.string.ok);
		}

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (positiveListener != null)
					positiveListener.onPositive(dialog);
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				if (negativeListener != null)
					negativeListener.onNegative(dialog);
			}
		});

		builder.positiveColorRes(R.color.color_7B6E66)
				.negativeColorRes(R.color.color_666666);

		final MaterialDialog dialog = builder.build();
		// 백버튼 및 외부터치 이벤트 막기
		dialog.setCanceledOnTouchOutside(false);
		// When cancelOnBack is set, a back key-up calls the negative listener with this dialog.
		// This lets callers treat back as a cancel choice, even if no negative button is shown.
		if (cancelOnBack) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {


					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						if (negativeListener != null)
							negativeListener.onNegative(dialog);
					}
					// Returning false lets the key continue to the dialog's default handling.
					return false;
				}
			});
		}

		// The sizes are set after the key listener, on the same built instance that is returned.
		dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return dialog;
	}



}
