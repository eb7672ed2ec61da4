/*
 * A LinearLayout holding a circular loader and two text lines: it shows a loading animation while
 * title and body streams emit, then ends with a success or error symbol. While attached to a
 * window it follows the branding stream for its user id and recolors the loader from the
 * branding's primary color. loadData pairs the latest title and body, releases them at most one
 * per second through a replayed connectable stream, writes them to the texts, and returns an
 * Observable that reports true or false once the symbol animation has had time to run.
 * Subscriptions are kept in fields and cancelled on detach or when loadData is called again.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.widget.CircleImageViewLoader.SymbolType;

import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import org.javatuples.Pair;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.ConnectableObservable;

import timber.log.Timber;

/**
 * A simple widget which contains a loader view, and two TextViews.
 */
public class IconLoaderView extends LinearLayout
{
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; subscribeToBranding does
     * nothing while it is false.
     */
    private boolean mAttached;

    @Bind(R.id.text1)
    TextView mTextOne;
    @Bind(android.R.id.text2)
    TextView mTextTwo;
    @Bind(android.R.id.icon)
    CircleImageViewLoader mIconLoader;
    @Bind(R.id.root_container)
    LinearLayout mRootC;

    /**
     * Cancelled before each new branding subscription, so at most one is live.
     */
    private Subscription mBrandingSubscription;
    /**
     * The main-thread subscriber to loadData's replayed stream; mConnectSubscription is the
     * connection that drives that stream's upstream.
     */
    private Subscription mSubscription;
    private Subscription mHeaderSubscription;
    private Subscription mConnectSubscription;

    /**
     * Set by the constructor or subscribeToUserBranding. onAttachedToWindow subscribes with it
     * only when it is non-empty, so an id given while detached takes effect on attach.
     */
    private String mBrandingUserId;

    /**
     * These five colors are 0 until the first branding arrives and setColor fills them. loadData's
     * success symbol reads mSymbolColor and mSymbolBgColor.
     */
    private int mBackgroundColor;
    private int mLoaderColor;
    private int mSymbolColor;
    private int mSymbolBgColor;
    private int mBorderColor;

    public IconLoaderView(final Context context, final String userBrandingId)
    {
        super(context);
        mAttached = false;
        // Inflating with attachToRoot true makes the layout's views children of this one, which
        // the bind on the next line needs in order to find them.
        LayoutInflater.from(context).inflate(R.layout.view_icon_loader, this, true);
        ButterKnife.bind(this, this);
        mBrandingUserId = userBrandingId;
    }

    /**
     * The primary color fills the circle, the loader arc and the symbol background, and the
     * secondary color becomes the loading background track. The branding subscriber passes -1 as
     * the secondary color.
     */
    private void setColor(final int primaryColor, final int secondaryColor)
    {
        mBackgroundColor = primaryColor;
        mBorderColor = secondaryColor;
        mLoaderColor = primaryColor;
        // Fixed at -1 whatever the branding supplies.
        mSymbolColor = -1;
        mSymbolBgColor = primaryColor;

        mIconLoader.setCircleBgColor(mBackgroundColor);

        mIconLoader.setLoadingBackgroundColor(mBorderColor);
        mIconLoader.setLoadingColor(mLoaderColor);

        final Context context = getContext();
        // Colors are always applied, but stroke widths only when a context is available to read
        // the dimension resources.
        if (context != null)
        {
            final int symStroke = context.getResources().getDimensionPixelSize(R.dimen.icon_loader_symbol_stroke_width);
            final int loaderStroke =
                    context.getResources().getDimensionPixelSize(R.dimen.icon_loader_border_width);

            mIconLoader.setSymbolStrokeWidth(symStroke);
            mIconLoader.setLoadingBackgroundWidth(loaderStroke);
            mIconLoader.setLoadingForgroundWidth(loaderStroke);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mAttached = true;

        // isEmpty is true for both null and "", so a view built without an id never subscribes.
        if (!TextUtils.isEmpty(mBrandingUserId))
        {
            subscribeToUserBranding(mBrandingUserId);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Branding, display and connection subscriptions are all released here, which stops the
        // upstream title and body streams as well.
        cancelBrandingSubscription();

        if ((mSubscription != null) && !mSubscription.isUnsubscribed())
        {
            mSubscription.unsubscribe();
        }
        if ((mConnectSubscription != null) && !mConnectSubscription.isUnsubscribed())
        {
            mConnectSubscription.unsubscribe();
        }
        mAttached = false;
    }

    public void subscribeToUserBranding(final String userBrandingId)
    {
        // The id is stored even if the subscription below is skipped because the view is detached,
        // so the next attach uses it.
        mBrandingUserId = userBrandingId;
        final Observable<Branding> brandingObservable = Core.data().getUserBranding(userBrandingId).valueStream();
        subscribeToBranding(brandingObservable);
    }

    private void subscribeToBranding(final Observable<Branding> brandingObservable)
    {
        // Branding must not be followed while detached, because nothing would cancel the
        // subscription; onAttachedToWindow makes the call again later.
        if (mAttached)
        {
            cancelBrandingSubscription();

            // distinctUntilChanged skips a Branding equal to the previous one, so setColor does
            // not rerun needlessly. observeOn moves setColor to the main thread because it touches
            // views. Errors are only logged, and the current colors remain.
            mBrandingSubscription = brandingObservable.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(branding -> setColor(branding.getColor("PRIMARY"), -1),
                            throwable -> Timber.e(throwable, "Failure in mBrandingSubscription")
                    );
        }


    }

    private void cancelBrandingSubscription()
    {
        if (mBrandingSubscription != null && !mBrandingSubscription.isUnsubscribed())
        {
            mBrandingSubscription.unsubscribe();
        }
    }


    public void setImageResource(final int imageRes)
    {
        // Skips the load when the binding has not set the loader.
        if (mIconLoader != null)
        {
            Picasso.with(getContext()).load(imageRes).into(mIconLoader);
        }
    }

    /**
     * Subscribe to provided observable, and respond to load events.
     * @param resImage The drawable resource of the image to show behind the loading circle.
     * @param titleStream The title of the view.
     * @param bodyStream The body of the view.
     * @param successSymbol The icon to display upon success.
     * @param errorSymbol The icon to display upon failure.
     * @param symbolAnimationLength The duration of the symbol animation, in milliseconds.
     * @return Observable which will say true or false, when finished.
     */
    public Observable<Boolean> loadData(final int resImage, final Observable<CharSequence> titleStream,
            final Observable<CharSequence> bodyStream, final SymbolType successSymbol, final SymbolType errorSymbol,
            final int symbolAnimationLength)
    {
        // A symbol left from an earlier run fades out over 300 ms before the loading animation
        // restarts.
        if (mIconLoader.isSymbolShowing())
        {
            mIconLoader.startHideSymbolAnimation(300);
        }
        mIconLoader.startLoadingAnimation();
        Picasso.with(getContext()).load(resImage).into(mIconLoader);

        // Cancels the previous run so its streams stop writing into the texts and symbol.
        if (mSubscription != null && !mSubscription.isUnsubscribed())
        {
            mSubscription.unsubscribe();
        }
        if (mConnectSubscription != null && !mConnectSubscription.isUnsubscribed())
        {
            mConnectSubscription.unsubscribe();
        }

        // combineLatest emits a pair only after both title and body have emitted, then on every
        // later emission from either. Zipping with a one-second interval releases at most one pair
        // per second. For example, title "A" then body "B" and "C" at once give (A,B) near 1 s and
        // (A,C) near 2 s. replay() lets the returned last() subscribe after connect and still see
        // every pair; onBackpressureDrop drops pairs the display subscriber cannot keep up with.
        final ConnectableObservable<Pair<CharSequence, CharSequence>> obs =
                Observable.combineLatest(titleStream, bodyStream, (o, o2) -> new Pair<>((CharSequence) o,
                        (CharSequence) o2)).zipWith(Observable.interval(1, TimeUnit.SECONDS), (objects, aLong)-> objects)
                        .replay();
        // The replayed streams would give the same error on every resubscribe, so an error goes
        // straight to the error callback below.
        mSubscription = obs.onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(
                strings -> {
                    // An empty title is cleared and set to GONE so the layout collapses its line;
                    // the body below follows the same rule.
                    if (!TextUtils.isEmpty(strings.getValue0()))
                    {
                        mTextOne.setText(strings.getValue0());
                        mTextOne.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mTextOne.setText("");
                        mTextOne.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(strings.getValue1()))
                    {
                        mTextTwo.setText(strings.getValue1());
                        mTextTwo.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mTextTwo.setText("");
                        mTextTwo.setVisibility(View.GONE);
                    }
                },
                throwable -> {
                    // An error from either input stream ends the run and shows the error state
                    // instead of the success symbol.
                    showError(throwable, errorSymbol, symbolAnimationLength);
                },
                () -> {
                    // Completion comes after both input streams finish; the loader stops, and the
                    // success symbol is drawn with the branding colors.
                    mIconLoader.cancelLoadingAnimation();
                    mIconLoader.startSymbolAnimation(successSymbol, symbolAnimationLength, mSymbolColor, mSymbolBgColor);
                });
        // Connecting after the display subscriber exists means no pair is emitted before it is
        // listening.
        mConnectSubscription = obs.connect();
        // last() emits the final pair, which is mapped to true; an error, including a run that
        // completes with no pair, becomes false. The delay holds the result for
        // symbolAnimationLength ms, so with 500 it arrives about half a second after the stream
        // ends.
        return obs.last().flatMap(objects -> Observable.just(true)).onErrorReturn(throwable -> false)
                .delay(symbolAnimationLength, TimeUnit.MILLISECONDS);
    }


    /**
     * Show a plain error to the user, with the error symbol on a red background.
     * @param throwable The exception which was hit.
     * @param errorSymbol The symbol to show.
     * @param symbolAnimationLength The duration of the symbol animation, in milliseconds.
     */
    public void showError(final Throwable throwable, final SymbolType errorSymbol, final int symbolAnimationLength)
    {
        // Any exception here is logged and swallowed, so a failure while showing the error does
        // not escape the Rx error callback that calls this.
        try
        {
            Timber.e(throwable, "showError");
            // The ServiceError's localized message becomes the second text line.
            final ServiceError serviceError = ServerUtils.serviceErrorForThrowable(throwable);
            final Context context = getContext();
            mIconLoader.cancelLoadingAnimation();
            // The generic error title needs a context for the string resource; the body and the
            // symbol are shown regardless.
            if (context != null)
            {
                mTextOne.setVisibility(View.VISIBLE);
                mTextOne.setText(context.getString(R.string.S_Patient_Error));
            }
            mTextTwo.setVisibility(View.VISIBLE);
            mTextTwo.setText(serviceError.getLocalizedMessage());

            // Red replaces the branding symbol background, so errors look the same under any
            // branding.
            mIconLoader.startSymbolAnimation(errorSymbol, symbolAnimationLength, mSymbolColor, Color.RED);
        }
        catch (Exception e)
        {
            Timber.e(e, "Critical fail in showError");
        }
    }
}
