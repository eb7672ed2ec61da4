/*
 * Shows a signature pad in landscape, lets the user draw or clear a signature, and hands it to a
 * parent confirm listener as a Base64 string. newInstance stores the optional title, message,
 * button label and extra bundle as arguments, and onCreateView applies them and wires the buttons.
 * The shared state is mLastDataBase64: each paint change resets it, getData fills it lazily by
 * rendering the drawing, and onSaveInstanceState carries it across recreation. updateViewState
 * turns hasValidData into view visibility and the enabled state, and it refreshes the options
 * menu, whose delete item runs the same clear action.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.BaseActivity;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.interfaces.IConfirmListener;
import co.dorsania.patientio.util.EncodingUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.widget.FingerPaintView;

public class SignatureConfirmationFragment extends Fragment implements FingerPaintView.IFingerPaintViewListener {

    /**
     * Argument keys read back by the getArg helpers; keys for empty values are never stored.
     */
    private static final String ARG_CONFIRM_BUTTON_TEXT = "ARG_CONFIRM_BUTTON_TEXT";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DATA = "ARG_DATA";

    /**
     * Holds the cached Base64 signature across recreation.
     */
    private static final String STATE_SIGNATURE_DATA = "STATE_SIGNATURE_DATA";

    /**
     * Key under which the Done handler puts the signature string into the bundle passed to
     * onConfirm.
     */
    public static final String RETURN_SIGNATURE_DATA = "RETURN_SIGNATURE_DATA";

    /**
     * Looked up in onAttach and called only from the Done click handler.
     */
    private IConfirmListener mConfirmListener;
    /**
     * Cached encoded signature; null or empty means it must be rendered again from the paint view.
     */
    private String mLastDataBase64;

    @Bind(R.id.finger_paint_view)
    FingerPaintView mFingerPaintView;

    @Bind(R.id.imageview_lastvalue)
    ImageView mLastValueImageView;

    @Bind(R.id.current_value_iv)
    ImageView mCurrentValueImageView;

    @Bind(R.id.clear_signature_btn)
    View mClearBtn;

    @Bind(R.id.signature_hint)
    TextView mSignatureHintTv;

    @Bind(R.id.loading_view)
    View mLoadingView;

    @Bind(R.id.signature_heading)
    TextView mSignatureHeading;

    @Bind(R.id.signature_message)
    TextView mSignatureMessage;

    @Bind(R.id.btn2)
    BrandingButton mBackButton;

    @Bind(R.id.btn1)
    BrandingButton mDoneBtn;

    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;

    /**
     *
     * @param message optional message to be displayed. a default confirmation message is used if this is empty.
     * @param confirmButtonText optional confirm button label. a default label will be used if empty.
     * @param data optional bundle of extras to be passed back to the confirm listener.
     */
    public static SignatureConfirmationFragment newInstance(String message, String confirmButtonText, Bundle data) {
        // Passing a null title stores no title argument, so the heading keeps its layout text.
        return newInstance(null, message, confirmButtonText, data);
    }

    /**
     *
     * @param title optional title text of the view.
     * @param message optional message to be displayed. a default confirmation message is used if this is empty.
     * @param confirmButtonText optional confirm button label. a default label will be used if empty.
     * @param data optional bundle of extras to be passed back to the confirm listener.
     */
    public static SignatureConfirmationFragment newInstance(String title, String message, String confirmButtonText, Bundle data) {
        SignatureConfirmationFragment fragment = new SignatureConfirmationFragment();
        Bundle extras = new Bundle();

        // Skipping empty values makes the getters fall back to their defaults instead of showing
        // blank text.
        if (!TextUtils.isEmpty(title)) {
            extras.putString(ARG_TITLE, title);
        }
        if (!TextUtils.isEmpty(message)) {
            extras.putString(ARG_MESSAGE, message);
        }
        if (!TextUtils.isEmpty(confirmButtonText)) {
            extras.putString(ARG_CONFIRM_BUTTON_TEXT, confirmButtonText);
        }
        if (data != null) {
            extras.putBundle(ARG_DATA, data);
        }

        fragment.setArguments(extras);
        return fragment;
    }

    public SignatureConfirmationFragment() {
        // required default no-argument
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved on attach so it is available before any button can be tapped.
        mConfirmListener = ListenerUtils.findParentListener(IConfirmListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_signature_confirmation, container, false);
        // Binding must happen before any of the @Bind fields below are used.
        ButterKnife.bind(this, v);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (!TextUtils.isEmpty(getArgTitle())) {
            mSignatureHeading.setText(getArgTitle());
        }

        // Because newInstance always sets arguments, a missing message still yields the S_Confirm
        // string here, which replaces the layout text.
        if (!TextUtils.isEmpty(getArgMessage())) {
            mSignatureMessage.setText(getArgMessage());
        }

        if (!TextUtils.isEmpty(getArgConfirmButtonText())) {
            mDoneBtn.setText(getArgConfirmButtonText());
        }

        // Restores the cached signature; onResume then calls updateViewState, which shows it in
        // the current-value preview.
        if (savedInstance != null) {
            if (savedInstance.containsKey(STATE_SIGNATURE_DATA)) {
                mLastDataBase64 = savedInstance.getString(STATE_SIGNATURE_DATA);
            }
        }

        mFingerPaintView.setListener(this);

        mClearBtn.setOnClickListener(clickedView -> actionClearData());

        mButtonBar.setVisibility(View.VISIBLE);
        // Acts only when hasValidData holds, adds the signature under RETURN_SIGNATURE_DATA to the
        // caller's extra bundle or to a new one, and passes it to the listener.
        mDoneBtn.setOnClickListener(clickedView -> {
            if (hasValidData()) {
                Bundle bundle = getArgData();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString(RETURN_SIGNATURE_DATA, getData());
                mConfirmListener.onConfirm(this, bundle);
            }
        });

        mBackButton.setVisibility(View.GONE);

        return v;
    }

    /**
     * Clears the drawing, both previews and the cache, so hasValidData then rests only on what the
     * paint view reports.
     */
    private void actionClearData() {
        mFingerPaintView.clear();
        mFingerPaintView.setVisibility(View.VISIBLE);
        mLastValueImageView.setVisibility(View.GONE);
        mLastValueImageView.setImageDrawable(null);
        mCurrentValueImageView.setImageDrawable(null);
        mLastDataBase64 = null;
        updateViewState();
    }

    private boolean hasValidData() {
        // && binds tighter than ||, so this is true when the paint view exists and has data, or
        // when a cached string exists even with no paint view.
        return (mFingerPaintView != null) && mFingerPaintView.hasData() || !TextUtils.isEmpty(mLastDataBase64);
    }

    /**
     * Encodes once and reuses the result until a stroke or a clear resets the cache; it returns
     * null when there is no valid data.
     */
    private String getData() {
        if (TextUtils.isEmpty(mLastDataBase64)) {
            mLastDataBase64 = generateData();
        }
        return mLastDataBase64;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calling getData here encodes a drawing that has not been encoded yet, so it survives
        // recreation; nothing is stored when there is no signature.
        String data = getData();
        if (!TextUtils.isEmpty(data)) {
            outState.putString(STATE_SIGNATURE_DATA, data);
        }
    }

    private void updateViewState() {
        // Both branches hide the loading view and the clear button; clearing is then reached only
        // through the menu.
        if (hasValidData()) {
            mLoadingView.setVisibility(View.GONE);
            mFingerPaintView.setVisibility(View.VISIBLE);
            mSignatureHintTv.setVisibility(View.GONE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setVisibility(View.VISIBLE);
            // mLastDataBase64 is null right after a stroke, so the preview is only replaced when
            // an encoded value exists and otherwise keeps the earlier value.
            if (!TextUtils.isEmpty(mLastDataBase64)) {
                mCurrentValueImageView.setImageBitmap(EncodingUtils.decodeBase64(mLastDataBase64));
            }
            mClearBtn.setVisibility(View.GONE);
            mDoneBtn.setEnabled(true);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mFingerPaintView.setVisibility(View.VISIBLE);
            mSignatureHintTv.setVisibility(View.VISIBLE);
            mLastValueImageView.setVisibility(View.GONE);
            mLastValueImageView.setImageDrawable(null);
            mCurrentValueImageView.setVisibility(View.GONE);
            mCurrentValueImageView.setImageDrawable(null);
            mClearBtn.setVisibility(View.GONE);
            mDoneBtn.setEnabled(false);
        }

        // Re-evaluates onPrepareOptionsMenu so the delete item follows hasValidData.
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViewState();
    }

    /**
     * Draws the current-value preview first and the strokes on top, so a restored signature and
     * new strokes merge into one image the size of the paint bitmap; for example, an 800×400
     * drawing gives an 800×400 ARGB_8888 result.
     */
    private String generateData() {
        String data = null;
        if (hasValidData()) {
            Bitmap paintBmap = mFingerPaintView.asBitmap();
            Bitmap currentValueBmap = Bitmap.createBitmap(paintBmap.getWidth(), paintBmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(currentValueBmap);
            mCurrentValueImageView.draw(canvas);
            canvas.drawBitmap(paintBmap, 0, 0, null);
            // Both bitmaps are recycled as soon as they have been drawn or encoded, since neither
            // is used again.
            paintBmap.recycle();
            data = EncodingUtils.base64Encode(currentValueBmap);
            currentValueBmap.recycle();
        }
        return data;
    }

    @Override
    public void onFingerPaintChanged(boolean hasData, boolean midEdit) {
        // Any change makes the cached string stale, so the next getData renders it again.
        mLastDataBase64 = null;
        updateViewState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_signature, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Guards against a menu that lacks the delete item.
        MenuItem clearItem = menu.findItem(R.id.menu_delete);
        if (clearItem != null) {
            clearItem.setEnabled(hasValidData());
            clearItem.setVisible(hasValidData());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item != null) {
            // noinspection SimplifiableIfStatement
            if (item.getItemId() == R.id.menu_delete) {
                actionClearData();
                handled = true;
            }
        }

        // Other items go to the default handling.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Unlike the message and button helpers, this has no default and returns null for a missing or
     * empty title.
     */
    private String getArgTitle() {
        if (getArguments() != null) {
            String title = getArguments().getString(ARG_TITLE, "");
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return null;
    }

    private String getArgMessage() {
        // With arguments but no ARG_MESSAGE key, this returns the S_Confirm string; it returns
        // null only when the fragment has no arguments at all.
        return getArguments() != null ? getArguments().getString(ARG_MESSAGE, getString(R.string.S_Confirm)) : null;
    }

    private String getArgConfirmButtonText() {
        return getArguments() != null ? getArguments().getString(ARG_CONFIRM_BUTTON_TEXT, getString(R.string.S_OK)) : null;
    }

    private Bundle getArgData() {
        // Returns null when there are no arguments or when newInstance was given a null data
        // bundle.
        return getArguments() != null && getArguments().containsKey(ARG_DATA) ? getArguments().getBundle(ARG_DATA) : null;
    }

}
