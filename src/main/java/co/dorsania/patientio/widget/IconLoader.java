/*
 * Shows a round icon loader with a text label and follows an Observable of messages. Each emitted
 * text replaces the label. On completion the loader shows a checkmark in the inner ring color; on
 * error it shows a red X and the error's localized message. Both end states cancel the loading
 * animation. A new subscribe replaces any earlier one, and detaching from the window unsubscribes.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class IconLoader extends LinearLayout {

	@Bind(android.R.id.icon)  CircleImageViewLoader         mLoader;
	@Bind(R.id.text1)         TextView                      mTextView;

	private Subscription mSubscription;
	/**
	 * Set when attached to a window and cleared when detached.
	 */
	private boolean mAttached;

	public IconLoader(Context context, int iconResource, int backgroundColor) {
		this(context, R.layout.widget_icon_loader, iconResource, backgroundColor);
	}

	/**
	 * Inflates into this layout before ButterKnife.bind, so both bound views must exist in that
	 * layout before the loader is configured.
	 */
	private IconLoader(Context context, int layoutToInflate, int iconResource, int backgroundColor) {
		super(context);

		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(layoutToInflate, this);

		ButterKnife.bind(this, this);

		mLoader.setCircleBgColor(backgroundColor);
		mLoader.setImageResource(iconResource);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
		unsubscribe();
	}

	public void subscribe(Observable<CharSequence> messageObservable,
	                      int symbolOuterRingColor,
	                      final int symbolInnerRingColor) {

		// Starts the loading animation at once, before the first message arrives.
		mLoader.setCircleBorderWidth(8);
		mLoader.setSymbolStrokeWidth(8);
		mLoader.setCircleBorderColor(symbolOuterRingColor);
		mLoader.setLoadingColor(symbolInnerRingColor);
		mLoader.startLoadingAnimation();

		// Callbacks are moved to the main thread because they update the views. A second subscribe
		// unsubscribes the previous one before replacing mSubscription.
		unsubscribe();
		mSubscription = messageObservable
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				new Action1<CharSequence>() {
					@Override
					public void call(CharSequence text) {
						mTextView.setText(text);
					}
				},
				new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// The label shows the message of the ServiceError that ServerUtils builds
						// from the throwable.
						final ServiceError serviceError = ServerUtils.serviceErrorForThrowable(throwable);
						mTextView.setText(serviceError.getLocalizedMessage());

						mLoader.startSymbolAnimation(CircleImageViewLoader.SymbolType.X,
						                             300,
						                             -1,
						                             Color.RED);

						mLoader.cancelLoadingAnimation();
					}
				},
				new Action0() {
					@Override
					public void call() {
						mLoader.startSymbolAnimation(CircleImageViewLoader.SymbolType.CHECKMARK,
							300,
							-1,
							symbolInnerRingColor);

						mLoader.cancelLoadingAnimation();
					}
				}
			);
	}

	private void unsubscribe() {
		// Does nothing when no subscription exists or it has already ended.
		if (mSubscription != null && !mSubscription.isUnsubscribed()) {
			mSubscription.unsubscribe();
		}
	}
}
